package com.cysalor.internal.ads.types.rewarded;

// Refreshes the video progress every 500 ms while playback runs
final class ProgressTicker implements Runnable {

    final RewardedVideoController owner;

    ProgressTicker(final RewardedVideoController owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        owner.view.updateProgress();
        // Reposts itself, so it keeps running until the handler's callbacks are removed.
        owner.handler.postDelayed(this, 500L);
    }
}
