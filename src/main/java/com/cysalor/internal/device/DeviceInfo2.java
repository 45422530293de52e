package com.cysalor.internal.device;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Point;
import android.os.Environment;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Surface;
import android.view.WindowManager;

import java.util.List;

import org.json.JSONObject;

/**
 * Static helpers reading device capabilities and screen geometry from the platform services of the
 * given Context.
 */
public final class DeviceInfo2 {

    /**
     * Builds the capability flags as JSON. Any exception while querying services or building the
     * object yields null, never a partial result.
     */
    public static JSONObject getDeviceFeatures(Context context) {
        try {
            boolean sms = false;
            boolean tel = false;
            // sms and tel share one condition: both are true only when a TelephonyManager exists
            // and the SIM reports SIM_STATE_READY. A missing or locked SIM leaves both false.
            final TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            if (telephonyManager != null) {
                final int simState = telephonyManager.getSimState();
                if (simState == TelephonyManager.SIM_STATE_READY) {
                    sms = tel = true;
                }
            }

            // The calendar flag is true when at least one activity can insert a calendar event
            // under MATCH_DEFAULT_ONLY.
            final Intent intent = new Intent(Intent.ACTION_INSERT).setType("vnd.android.cursor.item/event");
            final List<ResolveInfo> resolveInfos = context.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
            final boolean calendar = resolveInfos.size() > 0;

            // storePictures needs both the write permission and mounted external storage; either
            // one alone leaves it false.
            final boolean hasPermission = context.checkCallingOrSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
            final String state = Environment.getExternalStorageState();
            boolean storePictures = false;
            if (hasPermission && state.equals(Environment.MEDIA_MOUNTED)) {
                storePictures = true;
            }

            final JSONObject deviceInfoJSONObject = new JSONObject();
            deviceInfoJSONObject.put("sms", sms);
            deviceInfoJSONObject.put("tel", tel);
            deviceInfoJSONObject.put("calendar", calendar);
            deviceInfoJSONObject.put("storePictures", storePictures);
            // inlineVideo is reported true on every device.
            deviceInfoJSONObject.put("inlineVideo", true);
            return deviceInfoJSONObject;
        } catch (final Exception e) {
            return null;
        }
    }

    /**
     * Returns -1 when no WindowManager is available. Otherwise the pixel width is divided by
     * ViewUtils.dpToPx(context, 1) and truncated, e.g. 1080 over 2.625 gives 411.
     */
    public static int getScreenWidthDp(Context context) {
        int screenWidthDp = -1;
        final WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        if (windowManager != null) {
            screenWidthDp = (int) (getDisplayWidth(windowManager) / ViewUtils.dpToPx(context, 1));
        }
        return screenWidthDp;
    }

    public static int getScreenHeightDp(Context context) {
        int screenHeightDp = -1;
        final WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        if (windowManager != null) {
            screenHeightDp = (int) (getDisplayHeight(windowManager) / ViewUtils.dpToPx(context, 1));
        }
        return screenHeightDp;
    }

    /**
     * Height of the default display in pixels, as Display.getSize reports it.
     */
    public static int getDisplayHeight(WindowManager windowManager) {
        final Display display = windowManager.getDefaultDisplay();
        final Point size = new Point();
        display.getSize(size);
        return size.y;
    }

    public static int getDisplayWidth(WindowManager windowManager) {
        final Display display = windowManager.getDefaultDisplay();
        final Point size = new Point();
        display.getSize(size);
        return size.x;
    }

    /**
     * Combines rotation with the current pixel shape, so devices whose natural orientation is
     * landscape still map correctly.
     */
    public static int getScreenOrientation(WindowManager windowManager) {

        int orientation;
        final int rotation = windowManager.getDefaultDisplay().getRotation();
        final DisplayMetrics dm = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(dm);
        final int width = dm.widthPixels;
        final int height = dm.heightPixels;
        // True when the natural orientation is portrait: taller than wide at 0 or 180 degrees, or
        // wider than tall at 90 or 270. A square screen never passes and takes the landscape
        // mapping.
        if (((rotation == Surface.ROTATION_0 || rotation == Surface.ROTATION_180) && height > width ||
                (rotation == Surface.ROTATION_90 || rotation == Surface.ROTATION_270) && width > height)) {
            switch (rotation) {
                case Surface.ROTATION_0:
                    orientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
                    break;
                case Surface.ROTATION_90:
                    orientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
                    break;
                case Surface.ROTATION_180:
                    orientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT;
                    break;
                case Surface.ROTATION_270:
                    orientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
                    break;
                default:
                    orientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
                    break;
            }
        } else {
            // Natural-landscape device: every rotation shifts by a quarter turn, so ROTATION_0 is
            // landscape and ROTATION_90 is portrait.
            switch (rotation) {
                case Surface.ROTATION_0:
                    orientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
                    break;
                case Surface.ROTATION_90:
                    orientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
                    break;
                case Surface.ROTATION_180:
                    orientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
                    break;
                case Surface.ROTATION_270:
                    orientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT;
                    break;
                default:
                    orientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
                    break;
            }
        }

        return orientation;
    }

}
