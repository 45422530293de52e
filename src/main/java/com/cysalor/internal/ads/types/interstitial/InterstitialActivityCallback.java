package com.cysalor.internal.ads.types.interstitial;

import android.app.Activity;

import com.cysalor.PersistentAdCallback;

/**
 * Maps ad outcomes to messenger events and always finishes the activity: dismiss sends closed,
 * interaction sends clicked, failure sends failed.
 */
final class InterstitialActivityCallback implements PersistentAdCallback {
    final InterstitialActivity owner;
    final Activity activity;

    InterstitialActivityCallback(InterstitialActivity owner, Activity activity) {
        this.owner    = owner;
        this.activity = activity;
    }

    @Override
    public final void onAdShown() {
    }

    @Override
    public final void onAdDismissed() {
        this.owner.sendClosed();
        this.activity.finish();
    }

    @Override
    public final void onAdInteracted() {
        this.owner.sendClicked();
        this.activity.finish();
    }

    @Override
    public final void onAdFailed(Exception exception) {
        this.owner.sendFailed();
        this.activity.finish();
    }

    /**
     * Sends shown on every call, so it should be asked once.
     */
    @Override
    public final boolean isPersistent() {
        this.owner.sendShown();
        return true;
    }
}
