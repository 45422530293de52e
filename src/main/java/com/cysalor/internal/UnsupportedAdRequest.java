/*
 * Request spec that HybridAdType hands out: it adds no parameters, and getUrl always throws
 * MalformedURLException naming HybridAdType's canonical class name, so any attempt to fetch
 * through it stops when the URL is resolved.
 */
package com.cysalor.internal;

import android.content.Context;

import androidx.annotation.NonNull;

import com.cysalor.internal.ads.AdHttpRequest;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;

final class UnsupportedAdRequest extends AdHttpRequest {
    final HybridAdType adType;

    UnsupportedAdRequest(HybridAdType loader, Context context,
                         String apiKey, String appId) {
        super(context, apiKey, appId);
        this.adType = loader;
    }

    @Override
    public final void addParams(HashMap<String, String> params) {
        // no custom params for this request
    }

    @NonNull
    @Override
    public final URL getUrl() throws MalformedURLException {
        // The message uses the class name, not this request's data, so every failure reads the
        // same.
        throw new MalformedURLException("Ad request unsupported: "
                + HybridAdType.class.getCanonicalName());
    }
}
