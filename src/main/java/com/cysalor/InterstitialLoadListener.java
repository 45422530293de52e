/*
 * Completes an AirnowInterstitial load: success stores the creative and sets the loaded flag
 * before telling the adListener, while an error only reports the exception's message.
 */
package com.cysalor;

import com.cysalor.internal.ads.Creative;
import com.cysalor.internal.ads.LoadCallback;

final class InterstitialLoadListener implements LoadCallback {
    final AirnowInterstitial interstitial;

    InterstitialLoadListener(AirnowInterstitial interstitial) {
        this.interstitial = interstitial;
    }

    @Override
    public final void onLoaded(Creative ad) {
        // ad is assigned before loaded is set, so code that sees loaded true finds the creative in
        // place.
        interstitial.ad = ad;
        interstitial.loaded.set(true);
        if (interstitial.adListener != null)
            interstitial.adListener.onAdLoadSuccess();
    }

    @Override
    public final void onError(Exception failureReason) {
        if (interstitial.adListener != null)
            interstitial.adListener.onAdLoadFailure(failureReason.getMessage());
    }
}
