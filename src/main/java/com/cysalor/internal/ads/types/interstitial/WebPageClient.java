/*
 * Drives an interstitial web page's lifecycle through the WebView callbacks. The first page finish
 * reports the ad as shown, plus a third-party event whose code depends on whether the ad is a
 * dialog. A load error reports a matching failure event and dismisses. A navigation after a user
 * click is turned into an ad click and close instead of a load. All state it reads (the loaded
 * flag, clicked, hasFinished and the listener) lives on the InterstitialWebView it is given.
 */
package com.cysalor.internal.ads.types.interstitial;

import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.cysalor.internal.ads.payload.StringPayload;

final class WebPageClient extends WebViewClient {
	
	final InterstitialWebView webView;
	final InterstitialAd ad;
	
	WebPageClient(InterstitialWebView webView, InterstitialAd ad) {
		super();
		this.webView = webView;
		this.ad = ad;
	}
	
	@Override
	public final void onPageFinished(WebView view, String url) {
		super.onPageFinished(view, url);
		// compareAndSet makes the shown callbacks fire once, however many times onPageFinished is
		// called on this view.
		if (webView.loaded.compareAndSet(false, true)) {
			webView.listener.onShown();
			if (ad.isDialog()) {
				webView.listener.onThirdPartyEvent(webView.buildEvent("43"));
			} else {
				webView.listener.onThirdPartyEvent(webView.buildEvent("23"));
			}
		}
	}
	
	@Override
	public final void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
		if (ad.isDialog()) {
			webView.listener.onThirdPartyEvent(webView.buildEvent("184"));
		} else {
			webView.listener.onThirdPartyEvent(webView.buildEvent("183"));
		}
		webView.listener.onDismiss();
		try {
			webView.stopLoading();
		} catch (Throwable ignore) { }
	}
	
	@Override
	public final boolean shouldOverrideUrlLoading(WebView view, String url) {
		try {
			// Only navigations after the view registered a click and before it finished are
			// intercepted; returning true cancels the WebView load. Any exception falls through to
			// false, so the page loads normally.
			if (webView.clicked && !webView.hasFinished) {
				webView.onLinkClicked();
				webView.listener.onAdClick(new StringPayload(url));
				webView.stopLoading();
				webView.sendCloseEvent();
				return true;
			}
		} catch (Exception ignore) { }
		return false;
	}
}
