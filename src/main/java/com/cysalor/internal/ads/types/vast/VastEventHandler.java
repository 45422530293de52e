/*
 * Turns player and end-card events into tracking, navigation and lifecycle calls on its
 * VastAdController. Each terminal path detaches the controller, deletes the downloaded video file
 * if there is one, and reports onDismissed, onClicked or onFailed. The terminal paths are a click,
 * an end-card click, an error, an end-card error after finish, complete, and a finish without an
 * end card. pause and resume stop and restart the progress loop along with the view.
 */
package com.cysalor.internal.ads.types.vast;

import com.cysalor.internal.ads.payload.AdPayload;
import com.cysalor.internal.ads.payload.StringPayload;
import com.cysalor.internal.ads.types.vast.player.VastPlayerView;
import com.cysalor.internal.statistics.StatisticsReporter;
import com.cysalor.internal.ui.FileCache;
import com.cysalor.internal.ui.IntentUtils;

final class VastEventHandler extends BaseVastEventListener {
	
	final VastAdController controller;
	
	VastEventHandler(VastAdController controller) {
		this.controller = controller;
	}
	
	@Override
	public final void onStarted() {
	}
	
	@Override
	public final void onFinished() {
		// Stops the progress loop before deciding what follows the video.
		controller.handler.removeCallbacksAndMessages(null);
		// finished is set first so that onEndCardError takes its failure branch. If the end card
		// reported an error while the video played, that failure happens now. Otherwise the end
		// card's impressions are logged and it is shown.
		if (controller.view.hasEndCard()) {
			controller.finished = true;
			if (controller.endCardPending) {
				onEndCardError();
			} else {
				StatisticsReporter.getInstance().logEvent(controller.creative.getEndCard().getImpressionTrackers());
				controller.view.showEndCard();
			}
		} else {
			controller.onDetach();
			if (controller.creative.getDownloadedVideoLocalUri() != null) {
				FileCache.deleteFile(controller.creative.getDownloadedVideoLocalUri());
			}
			controller.listener.onDismissed();
		}
	}
	
	@Override
	public final void onClick(String url) {
		IntentUtils.openLink(controller.context, new StringPayload(url));
		StatisticsReporter.getInstance().logEvent(controller.creative.getEvents().getClickTrackers());
		StatisticsReporter.getInstance().logEvent(controller.creative.getEvents().getCustomClickTrackers());
		
		controller.listener.onClicked();
		controller.onDetach();
		if (controller.creative.getDownloadedVideoLocalUri() != null) {
			FileCache.deleteFile(controller.creative.getDownloadedVideoLocalUri());
		}
	}
	
	@Override
	public final void trackEvent(String eventName, Object value) {
		String event = eventName;
		// Progress events get their offset appended to the name, so "progress" with 15000L looks
		// up trackers for "progress15000". Other values leave the name unchanged, including the
		// int 1 passed by pause and mute, which is boxed as an Integer.
		if (event.equals("progress") && value instanceof Long) {
			event += value;
		}
		StatisticsReporter.getInstance().logEvent(controller.creative.getEvents().getEventTrackers(event));
	}
	
	@Override
	public final void onEndCardClick(AdPayload payload) {
		StatisticsReporter.getInstance().logEvent(controller.creative.getEndCard().getClickTrackers());
		IntentUtils.openLink(controller.context, payload);
		controller.listener.onClicked();
		controller.onDetach();
		if (controller.creative.getDownloadedVideoLocalUri() != null) {
			FileCache.deleteFile(controller.creative.getDownloadedVideoLocalUri());
		}
	}
	
	@Override
	public final void pause() {
		// Removing all pending callbacks halts ProgressTask until resume posts it again.
		controller.handler.removeCallbacksAndMessages(null);
		trackEvent("pause", 1);
		controller.view.pause();
	}
	
	@Override
	public final void onError() {
		StatisticsReporter.getInstance().logEvent(controller.creative.getEvents().getErrorTrackers(VastError.LINEAR_ERROR.code));
		controller.listener.onFailed();
		controller.onDetach();
		if (controller.creative.getDownloadedVideoLocalUri() != null) {
			FileCache.deleteFile(controller.creative.getDownloadedVideoLocalUri());
		}
	}
	
	@Override
	public final void onEndCardError() {
		// Before the video finishes the error is only recorded; onFinished later turns it into the
		// COMPANION_AD_ERROR failure.
		if (controller.finished) {
			StatisticsReporter.getInstance().logEvent(controller.creative.getEvents().getErrorTrackers(VastError.COMPANION_AD_ERROR.code));
			controller.listener.onFailed();
			controller.onDetach();
			if (controller.creative.getDownloadedVideoLocalUri() != null) {
				FileCache.deleteFile(controller.creative.getDownloadedVideoLocalUri());
			}
		} else {
			controller.endCardPending = true;
		}
	}
	
	@Override
	public final void complete() {
		controller.onDetach();
		if (controller.creative.getDownloadedVideoLocalUri() != null) {
			FileCache.deleteFile(controller.creative.getDownloadedVideoLocalUri());
		}
		controller.listener.onDismissed();
	}
	
	@Override
	public final void mute() {
		trackEvent("mute", 1);
		// Volume changes apply only to the native player; other views get just the tracking event.
		if (controller.view instanceof VastPlayerView) {
			((VastPlayerView) controller.view).setVolume(0);
		}
	}
	
	@Override
	public final void onImpression() {
		StatisticsReporter.getInstance().logEvent(controller.creative.getEvents().getImpressionTrackers());
	}
	
	@Override
	public final void resume() {
		// Reposting progressTask restarts the 500 ms refresh loop that pause stopped.
		controller.handler.post(controller.progressTask);
		trackEvent("resume", 1);
		controller.view.start();
	}
	
	@Override
	public final void unmute() {
		trackEvent("unmute", 1);
		if (controller.view instanceof VastPlayerView) {
			((VastPlayerView) controller.view).setVolume(100);
		}
	}
}
