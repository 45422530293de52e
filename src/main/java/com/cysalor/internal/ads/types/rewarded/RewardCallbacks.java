package com.cysalor.internal.ads.types.rewarded;

import android.app.Activity;

import com.cysalor.internal.ManagedAdCallback;
import com.cysalor.internal.ui.Toaster;

/**
 * Forwards ad events to the owner's messenger. On dismiss, interaction or failure, it restores the
 * saved orientation and finishes the activity.
 */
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
        owner.sendPause();
        // Restored before finish() so the host does not stay in the forced landscape.
        activity.setRequestedOrientation(owner.originalOrientation);
        activity.finish();
        Toaster.getInstance();
    }

    @Override
    public final void onAdInteracted() {
        owner.sendCreate();
        activity.setRequestedOrientation(owner.originalOrientation);
        activity.finish();
        Toaster.getInstance();
    }

    @Override
    public final void onAdFailed(final Exception exception) {
        Toaster.getInstance();
        owner.sendResume();
        activity.setRequestedOrientation(owner.originalOrientation);
        activity.finish();
        Toaster.getInstance();
    }

    @Override
    public final boolean isPersistent() {
        Toaster.getInstance();
        owner.sendDestroy();
        // Only non-VPAID creatives report as persistent. Each call also sends destroy to the
        // owner.
        return !owner.ad.isVpaidCreative();
    }

    @Override
    public final void onPrepared() {
        Toaster.getInstance();
        owner.sendRestart();
    }

    @Override
    public final void onReleased() {
        Toaster.getInstance();
        owner.sendStop();
    }
}
