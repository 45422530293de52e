/*
 * Exposes close and open to page JavaScript. Each call is reposted with post because
 * JavascriptInterface methods run off the UI thread. Close then dismisses only if the listener
 * allows it, and open reports a click and sends the close event.
 */
package com.cysalor.internal.ads.types.interstitial;

import android.webkit.JavascriptInterface;

import com.cysalor.internal.ads.payload.StringPayload;

final class WebPageJsBridge {
	
	final InterstitialWebView webView;
	
	WebPageJsBridge(InterstitialWebView webView) {
		this.webView = webView;
	}
	
	@SuppressWarnings("unused")
	@JavascriptInterface
	public final void close() {
		webView.post(() -> {
			if (webView.listener.canClose()) {
				webView.dismiss();
			}
		});
	}
	
	@SuppressWarnings("unused")
	@JavascriptInterface
	public final void open(String url) {
		webView.post(() -> {
			webView.listener.onAdClick(new StringPayload(url));
			webView.sendCloseEvent();
		});
	}
}
