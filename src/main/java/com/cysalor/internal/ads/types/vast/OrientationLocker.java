/*
 * Hosts a VAST video ad in an activity and follows that activity's lifecycle. On create it saves
 * the current screen orientation once and requests sensor landscape. If the screen was not already
 * landscape, it returns and waits for the configuration change, which reposts onCreate. In
 * landscape it sets up a black full-screen window, shows the ad through AdFactory with an
 * ActivityCloseListener that later restores savedOrientation, and sends the opened event. The two
 * atomic flags keep each step to one run per instance.
 */
package com.cysalor.internal.ads.types.vast;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Looper;
import android.view.Window;
import android.view.WindowManager;

import com.cysalor.internal.AdFactory;
import com.cysalor.internal.lifecycle.MessengerEventSender;
import com.cysalor.internal.ui.AdOverlay;
import com.cysalor.internal.device.DeviceInfo;

import java.util.concurrent.atomic.AtomicBoolean;

public final class OrientationLocker extends MessengerEventSender {
	
	private final AtomicBoolean windowConfigured = new AtomicBoolean(false);
	private final AtomicBoolean orientationRequested = new AtomicBoolean(false);
	/**
	 * Stays -1 until onCreate records the orientation; ActivityCloseListener restores this value
	 * when the ad closes.
	 */
	int savedOrientation = -1;
	final VastVideoAd ad;
	
	public OrientationLocker(VastVideoAd ad) {
		this.ad = ad;
	}
	
	@Override
	public final void onCreate(Activity activity) {
		// Example: a portrait activity records portrait, requests landscape and returns. After
		// rotation, onConfigurationChanged runs onCreate again; the requested orientation is now
		// sensor landscape, so it skips ahead to the window setup. An activity already in
		// landscape records that and continues at once.
		if (activity.getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE) {
			if (orientationRequested.compareAndSet(false, true)) {
				savedOrientation = DeviceInfo.getScreenOrientation(activity.getWindowManager());
				activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
				
				if (savedOrientation != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE && savedOrientation != ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE) {
					return;
				}
			}
		}
		
		if (windowConfigured.compareAndSet(false, true)) {
			// requestWindowFeature must precede setContentView, which comes later in this block.
			if (!activity.getWindow().hasFeature(Window.FEATURE_NO_TITLE)) {
				activity.requestWindowFeature(Window.FEATURE_NO_TITLE);
			}
			activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
			activity.getWindow().getDecorView().setBackgroundResource(android.R.color.black);
			activity.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.BLACK));
			
			final AdFactory factory = new AdFactory(activity);
			factory.show(new AdOverlay(activity), ad, new ActivityCloseListener(this, activity));
			activity.setContentView(factory.getContainer());
			
			sendOpened();
		}
	}
	
	@Override
	public final void onPause(Activity activity) {
		// Zero animations suppress the activity transition animation.
		activity.overridePendingTransition(0, 0);
	}
	
	@Override
	public final void onBackPressed(Activity activity) {
	}
	
	@Override
	public final void onConfigurationChanged(Activity activity) {
		// Posting defers the setup to a later main-loop pass; repeated changes do no harm because
		// the atomic flags stop a second setup.
		new Handler(Looper.getMainLooper()).post(() -> onCreate(activity));
	}
}
