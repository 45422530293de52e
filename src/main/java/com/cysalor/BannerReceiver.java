/*
 * Pauses and resumes the AirnowAppBanner refresh timer on screen-off and user-present broadcasts,
 * but only while the banner's stored visibility is VISIBLE.
 */
package com.cysalor;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;

final class BannerReceiver extends BroadcastReceiver {
  final AirnowAppBanner banner;
  /*package*/ BannerReceiver(AirnowAppBanner banner) {
    super();
    this.banner = banner;
  }
  public final void onReceive(Context context, Intent intent) {
    // only track screen on off events if ad is visible
    if(banner.visibility != View.VISIBLE || intent == null) return;

    String action = intent.getAction();
    if(Intent.ACTION_USER_PRESENT.equals(action)) {
      // Unlock restarts timing and reposts any pending refresh.
      AirnowAppBanner.setAdVisibility(banner, View.VISIBLE);
    } else if (Intent.ACTION_SCREEN_OFF.equals(action)) {
      // Screen off adds the visible span to elapsedMillis and cancels the refresh.
      AirnowAppBanner.setAdVisibility(banner, View.GONE);
    }
  }
}
