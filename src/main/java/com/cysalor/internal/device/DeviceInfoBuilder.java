/*
 * Builds a small JSON string, for example {"email":0,"imei":0,"loc":1}. email and imei are fixed
 * at 0, and loc is 1 when either fine or coarse location permission is granted, else 0. Returns
 * null if building throws.
 */
package com.cysalor.internal.device;

import android.content.Context;

import org.json.JSONObject;

public final class DeviceInfoBuilder {
    public static String buildDeviceInfoJson(Context context) {
        try {
            JSONObject deviceInfo = new JSONObject();
            deviceInfo.put("email", 0);
            deviceInfo.put("imei", 0);

            boolean fine = DeviceInfo.hasPermission(context, "android.permission.ACCESS_FINE_LOCATION");
            boolean coarse = DeviceInfo.hasPermission(context, "android.permission.ACCESS_COARSE_LOCATION");

            if (fine || coarse) {
                deviceInfo.put("loc", 1);
            } else {
                deviceInfo.put("loc", 0);
            }
            return deviceInfo.toString();
        } catch (Exception e) {
            return null;
        }
    }
}
