/*
 * AdWebView posts this after clickableDelay; it sets clickEnabled so later presses open the click
 * URL.
 */
package com.cysalor.internal.ads.types.vast;

class EnableClickRunnable implements Runnable {
	
	final AdWebView adView;
	
	EnableClickRunnable(AdWebView adView) {
		this.adView = adView;
	}
	
	@Override
	public void run() {
		adView.clickEnabled = true;
	}
}
