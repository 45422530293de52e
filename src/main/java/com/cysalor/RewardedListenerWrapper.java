/*
 * Ties an AirnowRewarded to the app's listener; with no overrides, its callbacks pass through
 * ForwardingRewardedListener unchanged.
 */
package com.cysalor;

final class RewardedListenerWrapper extends ForwardingRewardedListener {
    final AirnowRewarded rewarded;

    RewardedListenerWrapper(AirnowRewarded rewarded, AirnowRewardedAdListener adListener) {
        super(adListener);
        this.rewarded = rewarded;
    }
}
