/*
 * Hides an AirnowBanner's ad when the screen turns off and shows it again when the user unlocks,
 * through setAdVisibility.
 */
package com.cysalor;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;

final class ScreenStateReceiver extends BroadcastReceiver {
    final AirnowBanner banner;

    ScreenStateReceiver(AirnowBanner banner) {
        this.banner = banner;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        // Nothing happens unless the banner's own visibility is View.VISIBLE, so a banner the app
        // hid is not revealed on unlock.
        boolean isForeground = (banner.visibility == View.VISIBLE);
        if (isForeground && intent != null) {
            String strAction = intent.getAction();
            if (Intent.ACTION_USER_PRESENT.equals(strAction))
                banner.setAdVisibility(View.VISIBLE);
            else if (Intent.ACTION_SCREEN_OFF.equals(strAction))
                banner.setAdVisibility(View.GONE);
        }
    }
}
