package com.cysalor.internal.ads.types.vast;

import android.app.Activity;

import com.cysalor.PersistentAdCallback;
import com.cysalor.internal.ui.Toaster;

final class ActivityCloseListener implements PersistentAdCallback {
	
	final OrientationLocker orientationLocker;
	final Activity activity;
	
	ActivityCloseListener(OrientationLocker orientationLocker, Activity activity) {
		this.orientationLocker = orientationLocker;
		this.activity = activity;
	}
	
	@Override
	public final void onAdShown() {
	
	}
	
	@Override
	public final void onAdDismissed() {
		orientationLocker.sendPause();
		activity.setRequestedOrientation(orientationLocker.savedOrientation);
		activity.finish();
		Toaster.getInstance();
	}
	
	@Override
	public final void onAdInteracted() {
		orientationLocker.sendCreate();
		activity.setRequestedOrientation(orientationLocker.savedOrientation);
		activity.finish();
		Toaster.getInstance();
	}
	
	@Override
	public final void onAdFailed(Exception error) {
		Toaster.getInstance();
		orientationLocker.sendResume();
		activity.setRequestedOrientation(orientationLocker.savedOrientation);
		activity.finish();
		Toaster.getInstance();
	}
	
	@Override
	public final boolean isPersistent() {
		Toaster.getInstance();
		orientationLocker.sendDestroy();
		return !orientationLocker.ad.isVpaidCreative();
	}
}
