/*
 * Base class for wrappers around an app's AirnowRewardedAdListener: each callback implemented
 * here, including the reward and rewarded-start events, checks the wrapped listener for null and
 * passes the call and its argument through unchanged. Subclasses can override a single callback
 * and call super to keep the forwarding.
 */
package com.cysalor;

import com.cysalor.internal.ads.types.rewarded.AirnowReward;

/**
 * Implementation of {@link AirnowRewardedAdListener} that forwards every callback
 * to the wrapped listener, if one is set.
 */
public abstract class ForwardingRewardedListener implements AirnowRewardedAdListener {
    /**
     * Package-private and non-final, so code in com.cysalor can replace or clear it after
     * construction; while null, every callback here is dropped.
     */
    AirnowRewardedAdListener listener;

    public ForwardingRewardedListener(AirnowRewardedAdListener listener) {
        this.listener = listener;
    }

    @Override
    public void onAdLoadSuccess() {
        if (this.listener != null)
            this.listener.onAdLoadSuccess();
    }

    @Override
    public void onAdLoadFailure(String errorMessage) {
        if (this.listener != null)
            this.listener.onAdLoadFailure(errorMessage);
    }

    @Override
    public void onAdClicked() {
        if (this.listener != null)
            this.listener.onAdClicked();
    }

    @Override
    public void onAdOpened() {
        if (this.listener != null)
            this.listener.onAdOpened();
    }

    @Override
    public void onAdClosed() {
        if (this.listener != null)
            this.listener.onAdClosed();
    }

    @Override
    public void onAdLeaveApplication() {
        if (this.listener != null)
            this.listener.onAdLeaveApplication();
    }

    @Override
    public void onAdCompleted() {
        if (this.listener != null)
            this.listener.onAdCompleted();
    }

    @Override
    public void onReceivedReward(AirnowReward reward) {
        // The AirnowReward instance is handed on as received, with no null check of its own.
        if (this.listener != null)
            this.listener.onReceivedReward(reward);
    }

    @Override
    public void onRewardedAdStarted() {
        if (this.listener != null)
            this.listener.onRewardedAdStarted();
    }

    @Override
    public void onAdShowFailure(String failureReason) {
        if (this.listener != null)
            this.listener.onAdShowFailure(failureReason);
    }
}
