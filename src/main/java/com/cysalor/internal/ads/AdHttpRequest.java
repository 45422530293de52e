/*
 * Builds the POST body for an ad request as URL-encoded key=value pairs joined by '&'. The pairs
 * come in this order: test-mode flag, shared params, device feature support, consent states,
 * hashed device identifiers, optional location, device and app details, and last the subclass's
 * own pairs from addParams. The headers ask for gzip, and decodeBody gunzips the response, while
 * encodeBody returns the request bytes unchanged.
 */
package com.cysalor.internal.ads;

import android.content.Context;
import android.location.Location;
import android.util.Log;

import androidx.annotation.NonNull;

import com.cysalor.AirnowSdk;
import com.cysalor.internal.ui.GzipUtils;
import com.cysalor.internal.device.DeviceInfo;
import com.cysalor.internal.device.NetworkHelper;
import com.cysalor.internal.device.DeviceInfoBuilder;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;

public abstract class AdHttpRequest implements AdRequestSpec {

    private final Context context;
    private final String apiKey;
    private final String appId;
    /**
     * Kept across calls, so a second getBody on the same object starts with every pair from the
     * first. A key not written the second time, such as the location keys, keeps its old value.
     */
    private final HashMap<String, String> params = new HashMap<>();
    /**
     * Static, so every request shares it. This class only reads it: when it is null or empty, no
     * shared pairs are added.
     */
    private static HashMap<String, String> sharedParams = null;

    public AdHttpRequest(Context context, String apiKey, String appId) {
        this.context = context;
        this.apiKey = apiKey;
        this.appId = appId;
    }

    @NonNull
    @Override
    public final String getHttpMethod() {
        return "POST";
    }

    protected abstract void addParams(HashMap<String, String> params);

    @NonNull
    @Override
    public final byte[] getBody() {
        if (AirnowSdk.isTestModeEnabled()) {
            params.put("verification", "true");
        }
        // Shared pairs go in before the device pairs and addParams, so those later pairs replace
        // any shared pair with the same key.
        if (sharedParams != null && !sharedParams.isEmpty()) {
            params.putAll(sharedParams);
        }
        JSONObject supportState = DeviceInfo.getDeviceFeatures(context);
        if (supportState != null) {
            params.put("supports", supportState.toString());
        }
        // An exception anywhere in this block loses every device pair, because they reach params
        // only through the putAll at its end. The body is still built from whatever params already
        // holds.
        try {
            HashMap<String, String> deviceParams = new HashMap<>();
            // The token hashes appId joined with the current timestamp string.
            String token = DeviceInfo.md5(appId + DeviceInfo.getTimestampString());
            String advertisingId = DeviceInfo.getAdvertisingId(context);
            deviceParams.put("gdprStatus", AirnowSdk.getGdprConsentState());
            Boolean ccpaConsentState = AirnowSdk.getCcpaConsentState();
            if (ccpaConsentState != null) {
                // do_not_sell is the inverse of the CCPA consent state: consent true is sent as
                // "false". A null state leaves the key out.
                deviceParams.put("do_not_sell", String.valueOf(!ccpaConsentState));
            }
            Boolean childDirectedState = AirnowSdk.getChildDirectedState();
            if (childDirectedState != null) {
                deviceParams.put("is_child_directed", String.valueOf(childDirectedState));
            }
            deviceParams.put("imei", DeviceInfo.md5(advertisingId));
            deviceParams.put("imei_sha", DeviceInfo.sha1(advertisingId));
            deviceParams.put("deviceUniqueness", "ADV");
            deviceParams.put("android_id", DeviceInfo.getAndroidIdMd5(context));
            deviceParams.put("android_id_sha", DeviceInfo.getAndroidIdSha1(context));
            deviceParams.put("APIKEY", apiKey);
            deviceParams.put("appId", appId);
            boolean optedOut = DeviceInfo.isOptedOut(context);
            deviceParams.put("optout", String.valueOf(optedOut));
            // Location and country are sent only when limited ad tracking is off and the user has
            // not opted out. With no last known location, the coordinates are sent as "0" and the
            // accuracy as "0.0", while provider and type stay null.
            if (!DeviceInfo.isLimitAdTrackingEnabled(context) && !optedOut) {
                Location location = DeviceInfo.getLastKnownLocation(context);
                String longitude = "0";
                String latitude = "0";
                String provider = null;
                String locType = null;
                String accuracy = "0.0";
                if (location != null) {
                    longitude = String.valueOf(location.getLongitude());
                    latitude = String.valueOf(location.getLatitude());
                    provider = location.getProvider();
                    // locType is "1" only when a location exists.
                    locType = "1";
                    accuracy = String.valueOf(location.getAccuracy());
                    deviceParams.put("loc_hacc", String.valueOf(location.getAccuracy()));
                    deviceParams.put("loc_att", String.valueOf(location.getAltitude()));
                    deviceParams.put("loc_spd", String.valueOf(location.getSpeed()));
                    deviceParams.put("loc_bearing", String.valueOf(location.getBearing()));
                }
                deviceParams.put("longitude", longitude);
                deviceParams.put("latitude", latitude);
                deviceParams.put("locProvider", provider);
                deviceParams.put("locType", locType);
                deviceParams.put("locAccuracy", accuracy);
                deviceParams.put("country", DeviceInfo.getCountry(context));
            }
            deviceParams.put("token", token);
            deviceParams.put("request_timestamp", DeviceInfo.getTimestampString());
            String packageName = context.getApplicationContext().getPackageName();
            Log.w("AirnowSDK", "Package name in request: ".concat(String.valueOf(packageName)));
            deviceParams.put("packageName", packageName);
            deviceParams.put("version", DeviceInfo.getOsVersion());
            deviceParams.put("carrier", DeviceInfo.getSimOperatorName(context));
            deviceParams.put("networkOperator", DeviceInfo.getNetworkOperatorName(context));
            deviceParams.put("phoneModel", DeviceInfo.getDeviceModel());
            deviceParams.put("manufacturer", DeviceInfo.getManufacturer());
            deviceParams.put("sdkversion", DeviceInfo.getSdkVersion());
            deviceParams.put("wifi", String.valueOf(DeviceInfo.isWifi(context)));
            deviceParams.put("useragent", NetworkHelper.getUserAgent(context));
            deviceParams.put("screenSize", DeviceInfo.getScreenSize(context));
            deviceParams.put("networkSubType", DeviceInfo.getMobileSubtype(context));
            deviceParams.put("isTablet", String.valueOf(DeviceInfo.isTablet(context)));
            deviceParams.put("SD", DeviceInfo.getDensity(context));
            deviceParams.put("isConnectionFast", String.valueOf(DeviceInfo.isConnectedFast(context)));
            deviceParams.put("unknownsource", String.valueOf(DeviceInfo.getUnknownSourcesSetting(context)));
            deviceParams.put("appName", DeviceInfo.getAppName(context));
            deviceParams.put("dpi", DeviceInfo.getDensityDpi(context));
            deviceParams.put("sessionId", DeviceInfo.getSessionId());
            deviceParams.put("language", DeviceInfo.getLanguage());
            deviceParams.put("locale", String.valueOf(Locale.getDefault()));
            deviceParams.put("adv_id", DeviceInfo.getAdvertisingId(context));
            deviceParams.put("adOpt", String.valueOf(DeviceInfo.isLimitAdTrackingEnabled(context)));
            deviceParams.put("orientation",
                    String.valueOf(context.getResources().getConfiguration().orientation));
            deviceParams.put("permissions", DeviceInfoBuilder.buildDeviceInfoJson(context));
            params.putAll(deviceParams);
        } catch (Exception exception) {
        }
        // addParams runs last, so a subclass value replaces any earlier pair with the same key.
        this.addParams(params);
        StringBuilder paramsBuilder = new StringBuilder();
        // HashMap iteration order is not defined, so the order of pairs in the body can change
        // between runs.
        for (Map.Entry<String, String> stringStringEntry : params.entrySet()) {
            try {
                if (paramsBuilder.length() != 0) {
                    paramsBuilder.append('&');
                }
                paramsBuilder.append(URLEncoder.encode(stringStringEntry.getKey(), "UTF-8"));
                paramsBuilder.append('=');
                // String.valueOf turns a null value into the text "null". For example, with no
                // location, locProvider is sent as locProvider=null.
                paramsBuilder.append(URLEncoder.encode(String.valueOf(stringStringEntry.getValue()), "UTF-8"));
            } catch (Exception exception) {
            }
        }
        // URLEncoder output is plain ASCII, so the platform default charset used by getBytes gives
        // the same bytes as UTF-8.
        return paramsBuilder.toString().getBytes();
    }

    @NonNull
    @Override
    public final HashMap<String, String> getHeaders() {
        HashMap<String, String> headers = new HashMap<>();
        headers.put("User-Agent", NetworkHelper.getUserAgent(context));
        headers.put("Charset-Agent", "UTF-8");
        headers.put("connection-Agent", "close");
        headers.put("Accept-Encoding", "gzip");
        return headers;
    }

    @NonNull
    @Override
    public final byte[] encodeBody(@NonNull byte[] body) {
        return body;
    }

    @NonNull
    @Override
    public final byte[] decodeBody(byte[] body) {
        // Every response body is treated as gzip data, in line with the Accept-Encoding header
        // above.
        return GzipUtils.gunzip(body);
    }
}
