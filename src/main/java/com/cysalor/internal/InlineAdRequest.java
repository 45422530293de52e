/*
 * Builds the HTTP request for an InlineAdType with the same parameter rules as the banner request,
 * namely src, placement_name and an optional size, but getUrl appends a different Base64-encoded
 * path to HttpClient's base URL.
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

final class InlineAdRequest extends AdHttpRequest {
    final InlineAdType adType;

    InlineAdRequest(InlineAdType loader, Context context,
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
        // add preferred sizes if provided
        if (adType.width > 299 && adType.height > 49) {
            // Reached only for width 300 or more and height 50 or more; a 300x250 slot sends both
            // values, a 299x250 slot sends neither.
            params.put("cWidth", adType.width + "");
            params.put("cHeight", adType.height + "");
        }
    }

    @NonNull
    @Override
    public final URL getUrl() throws MalformedURLException {
        return new URL(HttpClient.getBaseUrl()
                + ViewUtils.decodeBase64String("L3NlcnZlL2Jhbm5lci9pbmxpbmU="));
    }
}
