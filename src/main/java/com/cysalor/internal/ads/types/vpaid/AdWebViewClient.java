/*
 * Turns navigation in the ad web view into ad clicks once the page has loaded.
 */
package com.cysalor.internal.ads.types.vpaid;

import android.webkit.WebView;
import android.webkit.WebViewClient;

final class AdWebViewClient extends WebViewClient {

    final VpaidWebView adView;

    AdWebViewClient(VpaidWebView mWebView) {
        adView = mWebView;
    }

    @Override
    public final boolean shouldOverrideUrlLoading(WebView webView, String url) {
        // Returning true cancels the load in the web view; before pageLoaded is set, the URL loads
        // normally.
        if (adView.pageLoaded) {
            adView.listener.onClick(url);
            return true;
        }
        return super.shouldOverrideUrlLoading(webView, url);
    }

    @Override
    public final void onPageFinished(WebView webView, String url) {
        super.onPageFinished(webView, url);
    }
}
