package com.cysalor.internal.ads.types.interstitial;

import android.app.Activity;

import com.cysalor.PersistentAdCallback;

/**
 * Maps ad outcomes to messenger events and always finishes the activity: dismiss sends pause,
 * interaction sends create, failure sends resume.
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
        this.owner.sendPause();
        this.activity.finish();
    }

    @Override
    public final void onAdInteracted() {
        this.owner.sendCreate();
        this.activity.finish();
    }

    @Override
    public final void onAdFailed(Exception exception) {
        this.owner.sendResume();
        this.activity.finish();
    }

    /**
     * Sends destroy on every call, so it should be asked once.
     */
    @Override
    public final boolean isPersistent() {
        this.owner.sendDestroy();
        return true;
    }
}
