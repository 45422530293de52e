/*
 * Feeds the banner's window visibility changes into AirnowAppBanner.setAdVisibility when
 * ZeroCheck.isOneZero accepts the old and new values, saving the new value first.
 */
package com.cysalor;

import com.cysalor.internal.ui.VisibilityListener;
import com.cysalor.internal.device.ZeroCheck;

final class BannerVisibilityListener implements VisibilityListener {
  final AirnowAppBanner banner;
  /*package*/ BannerVisibilityListener(AirnowAppBanner banner) {
    super();
    this.banner = banner;
  }
  @Override
  public final void onVisibilityChanged(int visibility) {
    if(ZeroCheck.isOneZero(banner.visibility, visibility)) {
      banner.visibility = visibility;
      AirnowAppBanner.setAdVisibility(banner, banner.visibility);
    }
  }
}
