/*
 * Handles JavaScript alerts from a banner web view by cancelling each one and reporting it
 * handled, so the WebView shows no alert dialog.
 */
package com.cysalor.internal.ads.types.banner;

import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

final class WebAdChromeClient extends WebChromeClient {
    final WebAdView owner;

    WebAdChromeClient(final WebAdView owner) {
        this.owner = owner;
    }

    @Override
    public final boolean onJsAlert(WebView view, String url, String message, JsResult result) {
        result.cancel();
        return true;
    }
}
