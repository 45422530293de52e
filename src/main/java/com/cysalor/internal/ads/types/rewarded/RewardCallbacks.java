/*
 * Forwards ad callbacks to the RewardedActivity's messenger events. Each ending (dismissed,
 * interacted, failed) sends the matching event, restores the orientation the activity saved before
 * it forced landscape, and finishes the host Activity. Reward and start callbacks only forward
 * their event.
 */
package com.cysalor.internal.ads.types.rewarded;

import android.app.Activity;

import com.cysalor.internal.ManagedAdCallback;

final class RewardCallbacks implements ManagedAdCallback {

    final RewardedActivity owner;
    final Activity activity;

    RewardCallbacks(final RewardedActivity activity, final Activity sdkActivity) {
        this.owner = activity;
        this.activity = sdkActivity;
    }

    @Override
    public final void onAdShown() {}

    @Override
    public final void onAdDismissed() {
        owner.sendClosed();
        // The orientation is restored before finish(). If onCreate never locked the orientation,
        // originalOrientation still holds its default unspecified value.
        activity.setRequestedOrientation(owner.originalOrientation);
        activity.finish();
    }

    @Override
    public final void onAdInteracted() {
        owner.sendClicked();
        activity.setRequestedOrientation(owner.originalOrientation);
        activity.finish();
    }

    @Override
    public final void onAdFailed(final Exception exception) {
        owner.sendFailed();
        activity.setRequestedOrientation(owner.originalOrientation);
        activity.finish();
    }

    @Override
    public final boolean isPersistent() {
        owner.sendShown();
        // Only non-VPAID creatives report as persistent. Each call also sends shown to the
        // owner.
        return !owner.ad.isVpaidCreative();
    }

    @Override
    public final void onRewarded() {
        owner.sendRewarded();
    }

    @Override
    public final void onStarted() {
        owner.sendStarted();
    }
}
