package com.cysalor.internal.ads.types.rewarded;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Looper;
import android.view.Window;
import android.view.WindowManager;

import com.cysalor.internal.RewardedAdType;
import com.cysalor.internal.lifecycle.MessengerEventSender;
import com.cysalor.internal.ui.AdOverlay;
import com.cysalor.internal.device.DeviceInfo;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Shows a rewarded ad inside a host activity. It forces sensor landscape, shows the ad once, and
 * lets the callbacks restore the saved orientation when the ad ends.
 */
public final class RewardedActivity extends MessengerEventSender {

    final RewardedAdData ad;
    private final AtomicBoolean shown = new AtomicBoolean(false);
    private final AtomicBoolean orientationLocked = new AtomicBoolean(false);
    int originalOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;

    public RewardedActivity(final RewardedAdData data) {
        this.ad = data;
    }

    @Override
    public final void onCreate(final Activity activityOnCreate) {
        // The orientation is locked at most once. Without the flag, a later pass after a rotation
        // would overwrite originalOrientation with the already-landscape value.
        if (activityOnCreate.getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE
                && orientationLocked.compareAndSet(false, true)) {
            // Saved before the change so RewardCallbacks can put it back when the ad finishes.
            originalOrientation = DeviceInfo.getScreenOrientation(activityOnCreate.getWindowManager());
            activityOnCreate.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);

            // A rotation is pending; the ad is shown once the activity is back in landscape
            if (!(originalOrientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE || originalOrientation == ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE)) {
                return;
            }
        }

        // onConfigurationChanged reposts onCreate, so this can be reached more than once. Only the
        // first pass shows the ad.
        if (!shown.compareAndSet(false, true)) return;

        // hide title bar of Android
        if (!activityOnCreate.getWindow().hasFeature(Window.FEATURE_NO_TITLE)) {
            // requestWindowFeature must run before setContentView below, or Android throws.
            activityOnCreate.requestWindowFeature(Window.FEATURE_NO_TITLE);
        }

        // hide status bar of Android
        activityOnCreate.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        activityOnCreate.getWindow().getDecorView().setBackgroundResource(android.R.color.black);
        activityOnCreate.getWindow().setBackgroundDrawable(new ColorDrawable(Color.BLACK));

        final RewardedAdType rewardedAdType = new RewardedAdType(activityOnCreate, "", "", "");
        rewardedAdType.show(new AdOverlay(activityOnCreate), ad, new RewardCallbacks(this, activityOnCreate));
        activityOnCreate.setContentView(rewardedAdType.getContainer());

        sendOpened();
    }

    @Override
    public final void onPause(final Activity activityOnPause) {
        // Zero for both animations removes the transition.
        activityOnPause.overridePendingTransition(0, 0);
    }

    @Override
    public final void onConfigurationChanged(final Activity activityOnConfigurationChanged) {
        // Re-runs onCreate on the main thread after the change. When the activity started outside
        // landscape, this second pass is the one that shows the ad.
        new Handler(Looper.getMainLooper()).post(() -> onCreate(activityOnConfigurationChanged));
    }

    @Override
    public final void onBackPressed(final Activity activityOnBackPressed) {}
}
