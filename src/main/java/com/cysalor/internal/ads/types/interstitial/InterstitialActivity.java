/*
 * Runs an interstitial ad inside a host Activity and relays its lifecycle as messenger events.
 * onCreate locks the orientation and drops the title bar. Unless the ad is full page, it fits the
 * ad into the display height left under the action bar, scaling both sides by the same factor, and
 * writes that pixel size back into the ad data. It then shows the ad through a hybrid ad type in a
 * centred container over a tinted backdrop and sends opened. The callback it passes finishes the
 * activity on each outcome.
 */
package com.cysalor.internal.ads.types.interstitial;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.cysalor.internal.HybridAdType;
import com.cysalor.internal.lifecycle.MessengerEventSender;
import com.cysalor.internal.ui.AdContainerView;
import com.cysalor.internal.ui.AdOverlay;
import com.cysalor.internal.device.DeviceInfo;
import com.cysalor.internal.device.ViewUtils;

public final class InterstitialActivity extends MessengerEventSender {
    private final InterstitialAd adData;

    public InterstitialActivity(final InterstitialAd data) {
        adData = data;
    }

    @Override
    public final void onCreate(final Activity activity) {
        activity.setRequestedOrientation(DeviceInfo.getScreenOrientation(activity.getWindowManager()));

        // This has to be requested before setContentView, which happens at the end of onCreate.
        activity.requestWindowFeature(Window.FEATURE_NO_TITLE);

        // Full-page ads keep MATCH_PARENT.
        int width  = FrameLayout.LayoutParams.MATCH_PARENT;
        int height = FrameLayout.LayoutParams.MATCH_PARENT;

        if (!adData.isFullPage()) {
            final Context context = activity;
            // -1 marks an unknown size; it fails the positive check below, so the fit step is
            // skipped.
            int screenHeight = -1;
            int screenWidth  = -1;

            WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            if (wm != null) {
                screenWidth = DeviceInfo.getDisplayWidth(wm);
                screenHeight = DeviceInfo.getDisplayHeight(wm);
            }

            TypedValue tv = new TypedValue();
            // If the theme defines an action bar size, that height is taken out of the usable
            // height.
            if (context.getTheme().resolveAttribute(
                    android.R.attr.actionBarSize, tv, true))
                screenHeight -= (TypedValue.complexToDimensionPixelSize(
                        tv.data, context.getResources().getDisplayMetrics()));

            // The ad's dp size converted to rounded pixels; it is used unchanged if the fit step
            // is skipped.
            int actualWidth  = ViewUtils.dpToPxRounded(context, adData.getWidth());
            int actualHeight = ViewUtils.dpToPxRounded(context, adData.getHeight());

            if ((adData.getWidth() > 0) && (adData.getHeight() > 0) &&
                (screenWidth      > 0) && (screenHeight        > 0)) {
                // Width is fitted first, scaling height by the same factor, and then height is
                // checked again. For example, 800x600 px on a 720 px width gives 720x540; with 500
                // px of height left, that becomes 666x500.
                if (screenWidth < actualWidth) {
                    float density = ((float) (screenWidth)) / actualWidth;
                    actualWidth   = screenWidth;
                    actualHeight  = (int) (density * actualHeight);
                }

                if (screenHeight < actualHeight) {
                    float density = ((float) (screenHeight)) / actualHeight;
                    actualHeight  = screenHeight;
                    actualWidth   = (int) (density * actualWidth);
                }
            }

            // From here on adData holds pixels, not dp, so converting it from dp again would scale
            // it twice.
            adData.setWidth (actualWidth );
            adData.setHeight(actualHeight);

            height = adData.getHeight();
            width  = adData.getWidth ();
        }

        FrameLayout wrapper = new FrameLayout(activity);
        // Translucent dark backdrop behind the centred ad.
        wrapper.setBackgroundColor(Color.parseColor("#88000000"));

        HybridAdType adType = new HybridAdType(activity);
        // The callback sends closed, clicked or failed and finishes this activity on dismiss,
        // interaction or failure.
        adType.show(new AdOverlay(activity), adData, new InterstitialActivityCallback(this, activity));

        // Full-page ads fill the wrapper; other ads get the fitted pixel size, centred.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(width, height);
        params.gravity = Gravity.CENTER;

        AdContainerView container = adType.getContainer();
        container.setLayoutParams(params);
        wrapper.addView(container);

        activity.setContentView(wrapper);
        this.sendOpened();
    }

    @Override
    public final void onPause(Activity activity) {
        // Passing zero for both animations turns off the transition while pausing.
        activity.overridePendingTransition(0, 0);
    }

    @Override
    public final void onConfigurationChanged(Activity activity) {
    }

    @Override
    public final void onBackPressed(Activity activity) {
        // A back press finishes the activity and reports the ad closed.
        activity.finish();
        this.sendClosed();
    }
}
