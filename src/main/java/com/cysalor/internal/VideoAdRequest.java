/*
 * Builds the HTTP request for a VideoAdType, adding src and placement_name only when non-empty;
 * unlike the banner and inline requests it sends no size, and unlike the rewarded request no
 * rewarded flag.
 */
package com.cysalor.internal;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.cysalor.internal.device.ViewUtils;
import com.cysalor.internal.http.HttpClient;
import com.cysalor.internal.ads.AdHttpRequest;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;

final class VideoAdRequest extends AdHttpRequest {
    final VideoAdType adType;

    VideoAdRequest(VideoAdType loader, Context context,
                   String apiKey, String appId) {
        super(context, apiKey, appId);
        this.adType = loader;
    }

    @Override
    public final void addParams(HashMap<String, String> params) {
        // add custom params to the request
        if (!TextUtils.isEmpty(adType.src))
            params.put("src", adType.src);
        if (!TextUtils.isEmpty(adType.placementName)) {
            params.put("placement_name", adType.placementName);
        }
    }

    @NonNull
    @Override
    public final URL getUrl() throws MalformedURLException {
        // The encoded path literal is identical to RewardedAdRequest's, so video and rewarded
        // requests reach the same endpoint and differ only in their parameters.
        return new URL(HttpClient.getBaseUrl()
                + ViewUtils.decodeBase64String("L3NlcnZlL2ludGVyc3RpdGlhbA=="));
    }
}
