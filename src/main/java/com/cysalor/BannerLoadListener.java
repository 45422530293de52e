/*
 * Load callback for AirnowAppBanner. On success it reports the load and shows the creative; on
 * failure it reports the error and retries the same load after REFRESH_INTERVAL.
 */
package com.cysalor;

import android.os.SystemClock;

import com.cysalor.internal.ads.Creative;
import com.cysalor.internal.ads.LoadCallback;

final class BannerLoadListener implements LoadCallback {
  final AirnowAppBanner banner;
  /*package*/ BannerLoadListener(AirnowAppBanner banner) {
    super();
    this.banner = banner;
  }

  @Override
  public final void onLoaded(Creative creative) {
    // Results that arrive after destroy are dropped.
    if(banner.destroyed.get()) return;

    if(banner.adListener != null) banner.adListener.onAdLoadSuccess();

    AirnowAppBanner.showAd(banner, creative);
  }

  @Override
  public final void onError(Exception error) {
    if(banner.destroyed.get()) return;

    if(banner.adListener != null) banner.adListener.onAdLoadFailure(error.getMessage());

    // post request delayed
    banner.visibleSince = SystemClock.uptimeMillis();
    // With elapsed time reset to zero, a later visibility change reposts the retry a full 45 s
    // out.
    AirnowAppBanner.resetElapsedMillis(banner);
    final BannerLoadListener listener = this;
    banner.refreshRunnable = new Runnable() {
      @Override
      public void run() {
        // Cleared first so that setAdVisibility stops reposting it; reusing this listener keeps
        // the retries going on repeated failures.
        banner.refreshRunnable = null;
        banner.bannerAd.load(listener);
      }
    };
    banner.handler.postDelayed(banner.refreshRunnable, AirnowAppBanner.REFRESH_INTERVAL);
  }
}
