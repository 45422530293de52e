/*
 * Forwards a banner creative's lifecycle to AirnowBanner's adListener and asks the banner to clear
 * its container after dismissal, a click or a failure. A failure, unless the banner is destroyed,
 * also restarts the banner's visibility timing, stores a retry runnable in banner.refreshRunnable
 * and posts it to the banner's handler. After AirnowBanner.REFRESH_INTERVAL that runnable shows
 * again through bannerAd.showWith with this listener.
 */
package com.cysalor;

import android.os.SystemClock;

import com.cysalor.internal.ads.Creative;

final class BannerAdListener implements PersistentAdCallback {
    final AirnowBanner banner;
    final Creative ad;

    BannerAdListener(AirnowBanner banner, Creative ad) {
        this.banner = banner;
        this.ad = ad;
    }

    @Override
    public final void onAdShown() {
        if (banner.adListener != null) {
            banner.adListener.onAdLoadSuccess();
            banner.adListener.onAdOpened();
        }
    }

    @Override
    public final void onAdDismissed() {
        if (banner.adListener != null) {
            banner.adListener.onAdClosed();
            banner.adListener.onAdCompleted();
        }
        banner.resetContainer(ad);
    }

    @Override
    public final void onAdInteracted() {
        // A click reports clicked, leave-application and completed in that order, then frees the
        // container even when no adListener is set.
        if (banner.adListener != null) {
            banner.adListener.onAdClicked();
            banner.adListener.onAdLeaveApplication();
            banner.adListener.onAdCompleted();
        }
        banner.resetContainer(ad);
    }

    @Override
    public final void onAdFailed(Exception failureReason) {
        if (banner.destroyed.get()) return;

        // Unlike AppBannerAdListener, the container is cleared before the listener hears of the
        // failure.
        banner.resetContainer(ad);
        if (banner.adListener != null)
            banner.adListener.onAdLoadFailure(failureReason.getMessage());

        // schedule pending ad reload and attempt again after a request interval
        final BannerAdListener listener = this;
        banner.visibleSince = SystemClock.uptimeMillis();
        AirnowBanner.resetElapsedMillis(banner);
        banner.refreshRunnable = () -> {
            banner.refreshRunnable = null;
            banner.bannerAd.showWith(listener);
        };
        banner.handler.postDelayed(banner.refreshRunnable, AirnowBanner.REFRESH_INTERVAL);
    }

    @Override
    public final boolean isPersistent() {
        return true;
    }
}
