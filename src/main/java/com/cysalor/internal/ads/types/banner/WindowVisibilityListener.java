/*
 * Forwards container window visibility changes to the controller only when ZeroCheck.isOneZero
 * approves the old and new values. The new value is stored first, so ScreenStateReceiver and
 * onVisibilityChanged both see it.
 */
package com.cysalor.internal.ads.types.banner;

import com.cysalor.internal.ui.VisibilityListener;
import com.cysalor.internal.device.ZeroCheck;

/**
 * Used to control banner visibility state
 */
final class WindowVisibilityListener implements VisibilityListener {

    final RefreshingAdController controller;

    WindowVisibilityListener(RefreshingAdController controller) {
        this.controller = controller;
    }

    @Override
    public final void onVisibilityChanged(int visibility) {
        if (ZeroCheck.isOneZero(controller.windowVisibility, visibility)) {
            controller.windowVisibility = visibility;
            controller.onVisibilityChanged(controller.windowVisibility);
        }
    }
}
