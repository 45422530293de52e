/*
 * Completes an AirnowRewarded load: on success ad is stored, then loaded is set, then
 * onAdLoadSuccess is reported; on error only onAdLoadFailure with the exception message is sent,
 * leaving ad and loaded untouched.
 */
package com.cysalor;

import com.cysalor.internal.ads.Creative;
import com.cysalor.internal.ads.LoadCallback;

final class RewardedLoadListener implements LoadCallback {
    final AirnowRewarded rewarded;

    RewardedLoadListener(AirnowRewarded rewarded) {
        this.rewarded = rewarded;
    }

    @Override
    public final void onLoaded(Creative ad) {
        rewarded.ad = ad;
        rewarded.loaded.set(true);
        if (rewarded.adListener != null)
            rewarded.adListener.onAdLoadSuccess();
    }

    @Override
    public final void onError(Exception failureReason) {
        if (rewarded.adListener != null)
            rewarded.adListener.onAdLoadFailure(failureReason.getMessage());
    }
}
