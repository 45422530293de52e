package com.cysalor;

/**
 * Adds show-failure reporting to the common ad callbacks.
 */
public interface AirnowInterstitialAdListener extends AirnowAdListener {

    /**
     * Called when an interstitial ad fails to be shown.
     *
     * @param string Error description.
     */
    void onAdShowFailure(String string);
}
