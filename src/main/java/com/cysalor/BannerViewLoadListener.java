/*
 * Handles the outcome of an AirnowBanner load: success sizes the banner to the creative, reports
 * onAdLoadSuccess and shows it through AirnowBanner.showAd; an error reports the message and posts
 * a retry that calls bannerAd.load with this same listener. Both paths return at once if the
 * banner is already destroyed.
 */
package com.cysalor;

import android.os.SystemClock;

import com.cysalor.internal.ads.Creative;
import com.cysalor.internal.ads.LoadCallback;

final class BannerViewLoadListener implements LoadCallback {
    final AirnowBanner banner;

    BannerViewLoadListener(AirnowBanner banner) {
        this.banner = banner;
    }

    @Override
    public final void onLoaded(Creative ad) {
        if (banner.destroyed.get()) return;

        AirnowBanner.updateAdSize(banner, ad);
        if (banner.adListener != null)
            banner.adListener.onAdLoadSuccess();
        AirnowBanner.showAd(banner, ad);
    }

    @Override
    public final void onError(Exception failureReason) {
        if (banner.destroyed.get()) return;

        if (banner.adListener != null)
            banner.adListener.onAdLoadFailure(failureReason.getMessage());

        // schedule pending ad reload and attempt again after a request interval
        final BannerViewLoadListener listener = this;
        banner.visibleSince = SystemClock.uptimeMillis();
        AirnowBanner.resetElapsedMillis(banner);
        banner.refreshRunnable = () -> {
            banner.refreshRunnable = null;
            banner.bannerAd.load(listener);
        };
        // 45000 ms is 45 seconds, written here as a literal rather than
        // AirnowBanner.REFRESH_INTERVAL.
        banner.handler.postDelayed(banner.refreshRunnable, 45000);
    }
}
