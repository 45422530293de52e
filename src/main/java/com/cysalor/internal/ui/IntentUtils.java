/*
 * Turns an ad payload's URL into an Intent and starts it from the given context. buildViewIntent
 * chooses the target. An http or https link becomes a plain view intent. An intent: URI is parsed
 * with its explicit component and selector removed, and falls back to a market details page for
 * its package. Anything else becomes a view intent in a new task. openLink starts the result and
 * swallows any launch failure.
 */
package com.cysalor.internal.ui;

import android.annotation.SuppressLint;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import androidx.annotation.Nullable;

import com.cysalor.internal.ads.payload.AdPayload;
import com.cysalor.internal.ads.payload.StringPayload;

import java.net.URISyntaxException;

public final class IntentUtils {
    @Nullable
    private static Intent buildViewIntent(Context context, String url) {
        // A null or empty URL gives no intent, so openLink does nothing.
        if (url == null || url.isEmpty()) {
            return null;
        }
        String scheme = Uri.parse(url).getScheme();
        if ("http".equals(scheme) || (scheme != null && scheme.startsWith("https"))) {
            try {
                return new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            } catch (Exception e) {
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    // Used only when building the plain intent throws: it targets a fixed browser
                    // component.
                    intent.setComponent(ComponentName.unflattenFromString("com.android.chrome/com.google.android.apps.chrome.Main"));
                    intent.setData(Uri.parse(url));
                    return intent;
                } catch (Exception ex) {
                }
            }
        }

        PackageManager pm = context.getPackageManager();
        // Deeplink
        if ("intent".equals(scheme)) {
            try {
                Intent intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
                // The link may choose a target package, but not an explicit component
                intent.setComponent(null);
                intent.setSelector(null);
                // The parsed intent is returned only when some installed activity can handle it.
                if (intent.resolveActivity(pm) != null) {
                    return intent;
                }
                Intent marketIntent = new Intent(Intent.ACTION_VIEW).setData(Uri.parse("market://details?id=" + intent.getPackage()));
                if (intent.getPackage() != null && marketIntent.resolveActivity(pm) != null) {
                    return marketIntent;
                }
            } catch (URISyntaxException e) {
            }
        }

        // Reached for other schemes, and for intent: links that resolve nowhere or fail to parse.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        return intent;
    }

    public static void openLink(Context context, AdPayload payload) {
        final Intent intent = buildLinkIntent(context, payload);
        if (intent != null) {
            // setFlags replaces any flags the intent already had before adding
            // exclude-from-recents.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
            try {
                context.startActivity(intent);
            } catch (Exception e) {
            }
        }
    }

    @SuppressLint("SwitchIntDef")
    @Nullable
    private static Intent buildLinkIntent(Context context, AdPayload payload) {
        // The payload must be a StringPayload; any other type throws ClassCastException here.
        String url = ((StringPayload) payload).value;
        return buildViewIntent(context, url);
    }
}
