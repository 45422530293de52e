/*
 * Builds the HTTP request for a RewardedAdType: it always marks the request as rewarded and adds
 * src, placement_name and rewarded_user_id only when each is non-empty, with no size parameters.
 * getUrl uses the same encoded path literal as VideoAdRequest.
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

final class RewardedAdRequest extends AdHttpRequest {
    final RewardedAdType adType;

    RewardedAdRequest(RewardedAdType loader, Context context,
                      String apiKey, String appId) {
        super(context, apiKey, appId);
        this.adType = loader;
    }

    @Override
    public final void addParams(HashMap<String, String> params) {
        // add custom params to the request
        if (!TextUtils.isEmpty(adType.src))
            params.put("src", adType.src);
        // The map is a HashMap, so insertion order here does not fix the order of the parameters.
        params.put("rewarded", "true");
        if (!TextUtils.isEmpty(adType.placementName)) {
            params.put("placement_name", adType.placementName);
        }
        // A null or empty rewardedUserId leaves the key out rather than sending an empty value.
        if (!TextUtils.isEmpty(adType.rewardedUserId)) {
            params.put("rewarded_user_id", adType.rewardedUserId);
        }
    }

    @NonNull
    @Override
    public final URL getUrl() throws MalformedURLException {
        return new URL(HttpClient.getBaseUrl()
                + ViewUtils.decodeBase64String("L3NlcnZlL2ludGVyc3RpdGlhbA=="));
    }
}
