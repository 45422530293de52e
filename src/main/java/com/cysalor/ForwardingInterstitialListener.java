/*
 * Base class for wrappers around an app's AirnowInterstitialAdListener: every callback implemented
 * here checks the wrapped listener for null and passes the call and its argument on unchanged.
 * Subclasses can override any single callback and call super to keep the forwarding.
 */
package com.cysalor;

/**
 * Implementation of {@link AirnowInterstitialAdListener} that forwards every callback
 * to the wrapped listener, if one is set.
 */
public abstract class ForwardingInterstitialListener implements AirnowInterstitialAdListener {
    /**
     * Package-private and non-final, so code in com.cysalor can swap or clear the target after
     * construction; while it is null, every callback here is dropped.
     */
    AirnowInterstitialAdListener listener;

    public ForwardingInterstitialListener(AirnowInterstitialAdListener listener) {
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
    public void onAdShowFailure(String failureReason) {
        if (this.listener != null)
            this.listener.onAdShowFailure(failureReason);
    }
}
