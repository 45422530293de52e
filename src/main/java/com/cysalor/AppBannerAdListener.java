/*
 * Relays a banner creative's show, dismiss, click and failure events to the owning
 * AirnowAppBanner's public adListener, and clears the banner's ad container when the creative is
 * dismissed, clicked or fails. On failure it also builds a one-shot refresh runnable, stores it on
 * the banner and posts it to the banner's handler. After AirnowAppBanner.REFRESH_INTERVAL the same
 * listener is handed back to bannerAd.showWith. isPersistent returns true.
 */
package com.cysalor;

import android.os.SystemClock;

import com.cysalor.internal.ads.Creative;

final class AppBannerAdListener implements PersistentAdCallback {
    final AirnowAppBanner banner;
    final Creative ad;

    AppBannerAdListener(AirnowAppBanner banner, Creative ad) {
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
        banner.adView.resetContainer(ad);
    }

    @Override
    public final void onAdInteracted() {
        if (banner.adListener != null) {
            banner.adListener.onAdClicked();
            banner.adListener.onAdLeaveApplication();
            banner.adListener.onAdCompleted();
        }
        banner.adView.resetContainer(ad);
    }

    @Override
    public final void onAdFailed(Exception failureReason) {
        // Once the banner is destroyed this returns before notifying or scheduling, so no retry is
        // posted for it.
        if (banner.destroyed.get()) return;

        if (banner.adListener != null)
            banner.adListener.onAdLoadFailure(failureReason.getMessage());
        banner.adView.resetContainer(ad);

        // schedule pending ad reload and attempt again after a request interval
        final AppBannerAdListener listener = this;
        banner.visibleSince = SystemClock.uptimeMillis();
        AirnowAppBanner.resetElapsedMillis(banner);
        banner.refreshRunnable = () -> {
            // Clearing the field first means banner.refreshRunnable no longer points at a retry
            // that has already started running.
            banner.refreshRunnable = null;
            banner.bannerAd.showWith(listener);
        };
        banner.handler.postDelayed(banner.refreshRunnable, AirnowAppBanner.REFRESH_INTERVAL);
    }

    @Override
    public final boolean isPersistent() {
        return true;
    }
}
