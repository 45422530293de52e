/*
 * Presenter for a VAST player or VPAID view inside an ad container. show adds the view, attaches a
 * VastEventHandler, starts the 500 ms progress loop, and logs impressions when the listener allows
 * showing. VastEventHandler shares the handler and progressTask to stop and restart the loop. Its
 * finished and endCardPending flags let it pair the end of the video with an end-card failure in
 * either order. onDetach stops the loop, releases the view and destroys the container.
 */
package com.cysalor.internal.ads.types.vast;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.cysalor.internal.ads.AdEventListener;
import com.cysalor.internal.ads.AdPresenter;
import com.cysalor.internal.statistics.StatisticsReporter;
import com.cysalor.internal.ui.AdContainerView;
import com.cysalor.internal.ads.types.vast.player.VastPlayerView;
import com.cysalor.internal.ads.types.vpaid.VideoAdView;

public final class VastAdController extends AdPresenter<VastBaseView, VastVideoAd> {
	
	final Handler handler = new Handler(Looper.getMainLooper());
	final Runnable progressTask;
	final Context context;
	boolean finished = false;
	boolean endCardPending = false;
	
	public VastAdController(AdContainerView container, VastBaseView view, VastVideoAd ad, AdEventListener listener) {
		super(container, view, ad, listener);
		context = view.getContext().getApplicationContext();
		progressTask = new ProgressTask(this);
	}
	
	@Override
	public final boolean isReady() {
		return true;
	}
	
	@Override
	public final boolean show() {
		container.addView(view);
		
		final VastEventHandler eventHandler = new VastEventHandler(this);
		if (view instanceof VastPlayerView) {
			((VastPlayerView) view).setVastEventsListener(eventHandler);
		}
		if (view instanceof VideoAdView) {
			((VideoAdView) view).setVastEventsListener(eventHandler);
		}
		
		handler.post(progressTask);
		if (listener.canShow()) {
			StatisticsReporter.getInstance().logEvent(creative.getEvents().getImpressionTrackers());
		}
		return true;
	}
	
	@Override
	public final void onDetach() {
		handler.removeCallbacksAndMessages(null);
		view.release();
		container.destroyContainer();
	}
}
