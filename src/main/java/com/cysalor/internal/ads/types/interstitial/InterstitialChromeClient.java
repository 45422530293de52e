/*
 * Cancels every JavaScript alert from the interstitial web view and reports it handled, so the
 * WebView never shows an alert dialog.
 */
package com.cysalor.internal.ads.types.interstitial;

import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

class InterstitialChromeClient extends WebChromeClient {
    final InterstitialWebView owner;

    InterstitialChromeClient(final InterstitialWebView owner) {
        this.owner = owner;
    }

    @Override
    public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
        result.cancel();
        return true;
    }

}
