/*
 * Ties an AirnowInterstitial to the app's listener; it overrides no callback, so events pass
 * through ForwardingInterstitialListener unchanged.
 */
package com.cysalor;

final class InterstitialListenerWrapper extends ForwardingInterstitialListener {
    final AirnowInterstitial interstitial;

    InterstitialListenerWrapper(AirnowInterstitial interstitial, AirnowInterstitialAdListener adListener) {
        super(adListener);
        this.interstitial = interstitial;
    }
}
