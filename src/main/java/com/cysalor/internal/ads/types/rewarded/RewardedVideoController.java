/*
 * Presents a rewarded VAST or VPAID view inside an ad container and holds the state that
 * RewardedVastListener reads and writes. Player events reach that listener only after show() adds
 * the view, wires a new listener into whichever player type the view is, and starts the progress
 * ticker on the main-thread handler. show() also fires impressions. onDetach() undoes this by
 * clearing the handler, releasing the view and destroying the container. The ended and
 * endCardPending flags start false and only the listener sets them.
 */
package com.cysalor.internal.ads.types.rewarded;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.cysalor.internal.ads.types.vast.VastBaseView;
import com.cysalor.internal.ads.types.vast.player.VastPlayerView;
import com.cysalor.internal.ads.types.vpaid.VideoAdView;
import com.cysalor.internal.ads.AdLifecycleListener;
import com.cysalor.internal.ads.AdPresenter;
import com.cysalor.internal.statistics.StatisticsReporter;
import com.cysalor.internal.ui.AdContainerView;

public final class RewardedVideoController extends AdPresenter<VastBaseView, RewardedAdData> {

    final Context appContext;
    final Handler handler = new Handler(Looper.getMainLooper());
    final Runnable progressTicker;
    boolean ended = false;
    boolean endCardPending = false;

    public RewardedVideoController(
            final AdContainerView adContainerView,
            final VastBaseView videoView,
            final RewardedAdData ad,
            final AdLifecycleListener listener) {

        super(adContainerView, videoView, ad, listener);
        // The application context is what the listener passes to IntentUtils.openLink when a click
        // opens a link.
        appContext = videoView.getContext().getApplicationContext();
        videoView.rewarded = true;
        progressTicker = new ProgressTicker(this);
    }

    @Override
    public final boolean show() {
        // This method attaches the view and starts the ticker; isReady() only answers true.
        container.addView(view);

        final RewardedVastListener listener = new RewardedVastListener(this);

        if (view instanceof VastPlayerView) {
            ((VastPlayerView) view).setVastEventsListener(listener);
        }

        if (view instanceof VideoAdView) {
            ((VideoAdView) view).setVastEventsListener(listener);
        }

        handler.post(progressTicker);

        // Impression trackers fire here only when the listener's canShow() allows it, and the
        // listener's onImpression path logs the same trackers on its own.
        if (this.listener.canShow()) {
            StatisticsReporter.getInstance().logEvent(creative.getEvents().getImpressionTrackers());
        }

        return true;
    }

    @Override
    public final boolean isReady() {
        return true;
    }

    @Override
    public final void onDetach() {
        handler.removeCallbacksAndMessages(null);
        view.release();
        container.destroyContainer();
    }
}
