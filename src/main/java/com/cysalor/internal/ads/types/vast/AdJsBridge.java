/*
 * AdWebView registers this under the name mraid, and it maps end-card page JavaScript onto the
 * view's AdEventListener. Both close and closeAd close. Both addCloseButton and useCustomClose
 * only show the close button, and useCustomClose ignores its flag.
 */
package com.cysalor.internal.ads.types.vast;

import android.webkit.JavascriptInterface;

import com.cysalor.internal.ads.payload.StringPayload;

final class AdJsBridge {
	
	final AdWebView adView;
	
	AdJsBridge(AdWebView adView) {
		this.adView = adView;
	}
	
	@SuppressWarnings("unused")
	@JavascriptInterface
	public final void close() {
		adView.listener.close();
	}
	
	@SuppressWarnings("unused")
	@JavascriptInterface
	public final void closeAd() {
		adView.listener.close();
	}
	
	@SuppressWarnings("unused")
	@JavascriptInterface
	public final void open(String url) {
		// A null or empty URL, or one that fails encoding, gives null and is dropped without
		// opening anything.
		final String clickUrl = adView.buildClickUrl(url);
		if (clickUrl != null) {
			adView.listener.onOpen(new StringPayload(clickUrl));
		}
	}
	
	@SuppressWarnings("unused")
	@JavascriptInterface
	public final void addCloseButton() {
		adView.listener.showCloseButton();
	}
	
	@SuppressWarnings("unused")
	@JavascriptInterface
	public final void useCustomClose(boolean clickEvent) {
		adView.listener.showCloseButton();
	}
}
