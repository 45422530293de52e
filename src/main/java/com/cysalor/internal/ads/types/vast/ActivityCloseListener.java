/*
 * Ends the full-screen activity hosting a VAST video ad. On dismiss, interaction or failure it
 * reports the matching event through the OrientationLocker, restores the orientation the locker
 * saved before forcing landscape, and finishes the activity.
 */
package com.cysalor.internal.ads.types.vast;

import android.app.Activity;

import com.cysalor.PersistentAdCallback;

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
		orientationLocker.sendClosed();
		activity.setRequestedOrientation(orientationLocker.savedOrientation);
		activity.finish();
	}
	
	@Override
	public final void onAdInteracted() {
		orientationLocker.sendClicked();
		activity.setRequestedOrientation(orientationLocker.savedOrientation);
		activity.finish();
	}
	
	@Override
	public final void onAdFailed(Exception error) {
		orientationLocker.sendFailed();
		activity.setRequestedOrientation(orientationLocker.savedOrientation);
		activity.finish();
	}
	
	/**
	 * Also sends the shown event every time it is queried; it reports persistence only for
	 * creatives that are not VPAID.
	 */
	@Override
	public final boolean isPersistent() {
		orientationLocker.sendShown();
		return !orientationLocker.ad.isVpaidCreative();
	}
}
