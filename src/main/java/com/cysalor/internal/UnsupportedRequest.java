/*
 * A request bound to AdFactory that adds no parameters and whose getUrl always throws
 * MalformedURLException naming AdFactory, so no URL is ever produced; it keeps a reference to the
 * factory that created it.
 */
package com.cysalor.internal;

import android.content.Context;

import androidx.annotation.NonNull;

import com.cysalor.internal.ads.AdHttpRequest;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;

final class UnsupportedRequest extends AdHttpRequest {

    final AdFactory factory;

    UnsupportedRequest(AdFactory factory, Context context, String apiKey, String phoneKey) {
        super(context, apiKey, phoneKey);
        this.factory = factory;
    }

    @Override
    public final void addParams(HashMap<String, String> baseParams) {
    }

    @NonNull
    @Override
    public final URL getUrl() throws MalformedURLException {
        throw new MalformedURLException("Ad request unsupported: " + AdFactory.class.getCanonicalName());
    }
}
