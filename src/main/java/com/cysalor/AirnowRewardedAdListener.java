/*
 * Adds reward delivery and rewarded-playback start to the interstitial callbacks.
 */
package com.cysalor;

import com.cysalor.internal.ads.types.rewarded.AirnowReward;

public interface AirnowRewardedAdListener extends AirnowInterstitialAdListener {
    void onReceivedReward(AirnowReward reward);
    void onRewardedAdStarted();
}
