/*
 * Inspects the host app's own manifest and returns readable problem messages, an empty list when
 * every check passes. checkManifest runs the checks in order. First it checks the AirnowActivity
 * entry, whose theme is checked only when the activity is found and enabled. Then it checks the
 * INTERNET and ACCESS_NETWORK_STATE permissions. Last, it checks whether Creative can still find
 * the banner parser class.
 */
package com.cysalor.internal.ui;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.cysalor.AirnowActivity;
import com.cysalor.internal.ads.types.banner.BannerAd;
import com.cysalor.internal.ads.Creative;

import java.util.ArrayList;

public final class ManifestChecker {
    protected Context context;

    public ManifestChecker(Context context) {
        // The application context is kept so that a checker held for a long time does not retain
        // an Activity.
        this.context = context.getApplicationContext();
    }

    public final ArrayList<String> checkManifest() {
        final ArrayList<String> messages = new ArrayList<>();
        // Else-if: a missing or disabled activity yields one message and skips the theme check.
        if (!isActivityEnabled()) {
            messages.add("AnActivity not exists in AndroidManifest.xml");
        } else if (!hasValidTheme()) {
            messages.add("AnActivity have not valid theme");
        }

        // Fetched once and shared by both permission checks.
        String[] requestedPermissions = getRequestedPermissions(context);

        String s = "android.permission.INTERNET";
        if (!hasPermission(requestedPermissions, s)) {
            messages.add("Required " + s + " not exists in AndroidManifest.xml");
        }

        s = "android.permission.ACCESS_NETWORK_STATE";
        if (!hasPermission(requestedPermissions, s)) {
            messages.add("Required " + s + " not exists in AndroidManifest.xml");
        }

        // A null parser class means the lookup failed, and it adds the configuration message.
        final Class<?> c = Creative.findCreativeParserClass(BannerAd.class);
        final boolean ok = c != null;
        if (!ok) {
            messages.add("SDK was corrupted after obfuscation. You need to add \"-keep class com.cysalor.** {*;}\" and \"-keepattributes Signature\" to your proguard-rules.pro");
        }
        return messages;
    }

    /**
     * Lists the permissions the app requests; a failed lookup gives an empty array, which makes
     * every permission check fail.
     */
    private static String[] getRequestedPermissions(Context context) {
        try {
            PackageInfo pakageinfo = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_PERMISSIONS);
            // null when the app requests no permissions at all
            return pakageinfo.requestedPermissions != null ? pakageinfo.requestedPermissions : new String[0];
        } catch (PackageManager.NameNotFoundException e) {
            return new String[0];
        }
    }

    private static boolean hasPermission(String[] permissions, String permissionName) {
        for (String name : permissions) {
            // Exact, case-sensitive match against each requested name.
            if (name.equals(permissionName)) return true;
        }
        return false;
    }

    /**
     * Passes only when the declared theme is Theme.Translucent.NoTitleBar itself; a theme that
     * merely inherits from it fails.
     */
    private boolean hasValidTheme() {
        // A missing manifest entry counts as an invalid theme.
        final ComponentName cn = new ComponentName(context, AirnowActivity.class);
        try {
            final ActivityInfo info = context.getPackageManager().getActivityInfo(cn, PackageManager.MATCH_DEFAULT_ONLY);
            return info.theme == android.R.style.Theme_Translucent_NoTitleBar;
        } catch (PackageManager.NameNotFoundException unhandled) {

        }
        return false;
    }

    private boolean isActivityEnabled() {
        // Reads the manifest's enabled attribute; a missing entry counts as not enabled.
        final ComponentName cn = new ComponentName(context, AirnowActivity.class);
        try {
            final ActivityInfo info = context.getPackageManager().getActivityInfo(cn, PackageManager.MATCH_DEFAULT_ONLY);
            return info.enabled;
        } catch (PackageManager.NameNotFoundException unhandled) {

        }
        return false;
    }
}
