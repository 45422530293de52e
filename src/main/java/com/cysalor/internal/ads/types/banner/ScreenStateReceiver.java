/*
 * Maps screen-off to a paused countdown and user unlock to a resumed one by calling the
 * controller's onVisibilityChanged with GONE or VISIBLE. Events are ignored while the recorded
 * window visibility is not VISIBLE, so an unlock cannot resume a banner whose window is hidden.
 */
package com.cysalor.internal.ads.types.banner;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;

final class ScreenStateReceiver extends BroadcastReceiver {
    final RefreshingAdController controller;

    ScreenStateReceiver(RefreshingAdController controller) {
        this.controller = controller;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        boolean activityVisible = controller.windowVisibility == View.VISIBLE;
        if (activityVisible && intent != null) {
            final String action = intent.getAction();
            if (Intent.ACTION_USER_PRESENT.equals(action)) {
                // user is unlocked after screen is off
                controller.onVisibilityChanged(View.VISIBLE);
            } else if (Intent.ACTION_SCREEN_OFF.equals(action)) {
                // screen is off
                controller.onVisibilityChanged(View.GONE);
            }
        }
    }
}
