/*
 * Refreshes the view's progress and reposts itself every 500 ms on the controller's handler; it
 * stops only when that handler's callbacks are removed.
 */
package com.cysalor.internal.ads.types.vast;

final class ProgressTask implements Runnable {
	
	final VastAdController controller;
	
	ProgressTask(VastAdController controller) {
		this.controller = controller;
	}
	
	@Override
	public final void run() {
		controller.view.updateProgress();
		controller.handler.postDelayed(this, 500);
	}
}
