/*
 * WebViewClient for AdWebView. While userClicked is set, navigations to anything other than the
 * end-card htmlResource are reported as opens through buildClickUrl, and so are resource loads
 * when iframeEnabled is 1 (those loads are also stopped). Every other navigation is loaded in the
 * same view. Load errors go to listener.onError.
 */
package com.cysalor.internal.ads.types.vast;

import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.cysalor.internal.ads.payload.StringPayload;

final class AdWebViewClient extends WebViewClient {
	
	final AdWebView adView;
	final VastAd vastAd;
	final AdEventListener listener;
	
	AdWebViewClient(AdWebView adView, VastAd ad, AdEventListener listener) {
		super();
		this.adView = adView;
		vastAd = ad;
		this.listener = listener;
	}
	
	@Override
	public final void onLoadResource(WebView view, String url) {
		// buildClickUrl clears userClicked, so after one resource is redirected the following
		// loads go through the default path.
		if (adView.userClicked && vastAd.getAdParams().iframeEnabled == 1 && !url.equals(vastAd.getEndCard().htmlResource)) {
			adView.stopLoading();
			
			final String clickUrl = adView.buildClickUrl(url);
			if (clickUrl != null) {
				listener.onOpen(new StringPayload(clickUrl));
			}
		} else {
			super.onLoadResource(view, url);
		}
	}
	
	@Override
	public final boolean shouldOverrideUrlLoading(WebView view, String url) {
		if (adView.userClicked && !url.equals(vastAd.getEndCard().htmlResource)) {
			final String clickUrl = adView.buildClickUrl(url);
			if (clickUrl != null) {
				listener.onOpen(new StringPayload(clickUrl));
			}
			return true;
		}
		// Loading the URL by hand and returning true keeps each navigation inside this view rather
		// than handing it to another app.
		view.loadUrl(url);
		return true;
	}
	
	@Override
	public final void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
		super.onReceivedError(view, errorCode, description, failingUrl);
		listener.onError();
	}
	
	
	@Override
	public final void onPageFinished(WebView view, String url) {
		super.onPageFinished(view, url);
	}
}
