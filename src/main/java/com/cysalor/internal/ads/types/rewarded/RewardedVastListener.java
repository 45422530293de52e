/*
 * Turns VAST player events into tracking, reward and lifecycle calls on a RewardedVideoController,
 * reading its view, creative and listener and setting its ended and endCardPending flags. Tracking
 * goes through StatisticsReporter with URLs taken from the creative. Each ending (finish without
 * end card, click, end-card click, error, completion) detaches the controller and deletes the
 * downloaded video file if one exists. Each one also notifies the owner's listener. The two flags
 * let an end-card error that arrives mid-video wait until playback finishes.
 */
package com.cysalor.internal.ads.types.rewarded;

import com.cysalor.internal.ads.payload.AdPayload;
import com.cysalor.internal.ads.payload.StringPayload;
import com.cysalor.internal.ads.types.vast.BaseVastEventListener;
import com.cysalor.internal.ads.types.vast.VastError;
import com.cysalor.internal.ads.types.vast.player.VastPlayerView;
import com.cysalor.internal.ads.AdLifecycleListener;
import com.cysalor.internal.statistics.StatisticsReporter;
import com.cysalor.internal.ui.FileCache;
import com.cysalor.internal.ui.IntentUtils;

final class RewardedVastListener extends BaseVastEventListener {

    final RewardedVideoController owner;

    RewardedVastListener(final RewardedVideoController owner) {
        this.owner = owner;
    }

    @Override
    public final void mute() {
        // The volume itself changes only for VastPlayerView.
        trackEvent("mute", 1);

        if (owner.view instanceof VastPlayerView) {
            ((VastPlayerView) owner.view).setVolume(0);
        }
    }

    @Override
    public final void unmute() {
        trackEvent("unmute", 1);

        if (owner.view instanceof VastPlayerView) {
            ((VastPlayerView) owner.view).setVolume(100);
        }
    }

    @Override
    public final void onStarted() {
        if (owner.listener instanceof AdLifecycleListener) {
            ((AdLifecycleListener) owner.listener).onStarted();
        }
    }

    @Override
    public final void onFinished() {
        // The reward is granted on full playback whether an end card then shows or fails.
        if (owner.listener instanceof AdLifecycleListener) {
            ((AdLifecycleListener) owner.listener).onRewarded();
        }

        // After a full play: if an end-card error arrived earlier, it is handled now through
        // onEndCardError(). Otherwise the end-card impression is logged.
        if (owner.view.hasEndCard()) {
            // ended is set before the pending check so that onEndCardError takes its failure
            // branch instead of deferring again.
            owner.ended = true;

            if (owner.endCardPending) {
                onEndCardError();
            } else {
                StatisticsReporter.getInstance().logEvent(owner.creative.getEndCard().getImpressionTrackers());
                owner.view.showEndCard();
            }
        } else {
            // Without an end card, finishing the video closes the ad: detaching stops the ticker
            // and releases the view before the cached video is deleted and dismissal is reported.
            owner.onDetach();
            if (owner.creative.getDownloadedVideoLocalUri() != null) {
                FileCache.deleteFile(owner.creative.getDownloadedVideoLocalUri());
            }

            owner.listener.onDismissed();
        }
    }

    @Override
    public final void onClick(final String uri) {
        IntentUtils.openLink(owner.appContext, new StringPayload(uri));

        // A playback click fires both the standard and the custom click trackers, while an
        // end-card click uses the end card's own trackers.
        StatisticsReporter.getInstance().logEvent(owner.creative.getEvents().getClickTrackers());
        StatisticsReporter.getInstance().logEvent(owner.creative.getEvents().getCustomClickTrackers());

        // A click during playback also grants the reward, then reports the click and tears down.
        if (owner.listener instanceof AdLifecycleListener) {
            ((AdLifecycleListener) owner.listener).onRewarded();
        }

        owner.listener.onClicked();
        owner.onDetach();

        if (owner.creative.getDownloadedVideoLocalUri() != null) {
            FileCache.deleteFile(owner.creative.getDownloadedVideoLocalUri());
        }
    }

    @Override
    public final void trackEvent(final String event, final Object argument) {
        // Only progress events with a Long argument get the value appended. ("progress", 25L)
        // looks up trackers for "progress25", while ("progress", 25) as an Integer, or any other
        // event, uses the bare name.
        final String eventType = event.equals("progress") && argument instanceof Long ? event + argument : event;

        StatisticsReporter.getInstance().logEvent(owner.creative.getEvents().getEventTrackers(eventType));
    }

    @Override
    public final void onEndCardClick(final AdPayload payload) {
        StatisticsReporter.getInstance().logEvent(owner.creative.getEndCard().getClickTrackers());
        IntentUtils.openLink(owner.appContext, payload);

        owner.listener.onClicked();
        owner.onDetach();

        if (owner.creative.getDownloadedVideoLocalUri() != null) {
            FileCache.deleteFile(owner.creative.getDownloadedVideoLocalUri());
        }
    }

    @Override
    public final void onError() {
        StatisticsReporter.getInstance().logEvent(owner.creative.getEvents().getErrorTrackers(VastError.LINEAR_ERROR.code));

        owner.listener.onFailed();
        owner.onDetach();

        if (owner.creative.getDownloadedVideoLocalUri() != null) {
            FileCache.deleteFile(owner.creative.getDownloadedVideoLocalUri());
        }
    }

    @Override
    public final void onEndCardError() {
        // An end-card error before the video has ended is only recorded in endCardPending. onFinished
        // calls back here once ended is true.
        if (owner.ended) {
            StatisticsReporter.getInstance().logEvent(owner.creative.getEvents().getErrorTrackers(VastError.COMPANION_AD_ERROR.code));

            owner.listener.onFailed();
            owner.onDetach();

            if (owner.creative.getDownloadedVideoLocalUri() != null) {
                FileCache.deleteFile(owner.creative.getDownloadedVideoLocalUri());
            }
        } else {
            owner.endCardPending = true;
        }
    }

    @Override
    public final void complete() {
        // Unlike onFinished, completion grants no reward; it only tears down and reports
        // dismissal.
        owner.onDetach();

        if (owner.creative.getDownloadedVideoLocalUri() != null) {
            FileCache.deleteFile(owner.creative.getDownloadedVideoLocalUri());
        }

        owner.listener.onDismissed();
    }

    @Override
    public final void onImpression() {
        StatisticsReporter.getInstance().logEvent(owner.creative.getEvents().getImpressionTrackers());
    }

    @Override
    public final void pause() {
        // Stops the progress ticker; resume() posts it again.
        owner.handler.removeCallbacksAndMessages(null);
        trackEvent("pause", 1);
        owner.view.pause();
    }

    @Override
    public final void resume() {
        // Posting the ticker again restarts the periodic progress refresh that pause() removed
        // from the handler.
        owner.handler.post(owner.progressTicker);
        trackEvent("resume", 1);
        owner.view.start();
    }
}
