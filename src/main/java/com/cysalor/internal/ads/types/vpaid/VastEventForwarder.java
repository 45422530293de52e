/*
 * Relays VPAID creative callbacks to the video ad view's events listener and its on-screen
 * controls. JavaScript-interface calls run on a WebView background thread, so nearly every
 * callback posts its work to the view's main-looper handler; bringControlsToFront alone touches
 * views directly on the caller's thread. setAdRemainingTime carries most of the logic: it stores
 * the remaining time, treats backward seeks as rewinds, updates the countdown and skip button, and
 * fires progress triggers in ascending offset order.
 */
package com.cysalor.internal.ads.types.vpaid;

import android.annotation.SuppressLint;
import android.text.TextUtils;
import android.view.View;

import com.cysalor.internal.ads.types.vast.VastAd;
import com.cysalor.internal.device.TimeFormat;

import java.util.Map;

final class VastEventForwarder extends VpaidListener {

    final VideoAdView videoView;

    VastEventForwarder(VideoAdView oldVideoView) {
        videoView = oldVideoView;
    }

    @Override
    final void onAdReadyEndCard(VastAd ad) {
        videoView.handler.post(() -> videoView.onEndCardReady(ad));

    }

    @Override
    public final void onImpression() {
        videoView.handler.post(() -> {
            videoView.eventsListener.onImpression();
        });

    }

    @Override
    final void onAdPaused() {
        videoView.handler.post(() -> {
            videoView.eventsListener.pause();
        });
    }

    @Override
    final void onAdPlay() {
        videoView.handler.post(() -> {
            videoView.eventsListener.resume();
        });
    }

    @Override
    final void onEvent(String eventName, Object eventData) {
        videoView.handler.post(() -> {
            videoView.eventsListener.trackEvent(eventName, eventData);
        });
    }

    @Override
    final void onMuted() {
        videoView.handler.post(() -> {
            videoView.eventsListener.mute();
        });
    }

    @Override
    final void onUnmuted() {
        videoView.handler.post(() -> {
            videoView.eventsListener.unmute();
        });
    }

    /**
     * A user close is reported as complete(), whereas the creative finishing is reported as
     * onFinished().
     */
    @Override
    final void onClose() {
        videoView.handler.post(() -> {
            videoView.eventsListener.complete();
        });
    }

    @Override
    final void onComplete() {
        videoView.handler.post(() -> {
            videoView.eventsListener.onFinished();
        });
    }

    @Override
    final void bringControlsToFront() {
        videoView.contentView.bringToFront(); // we have to ensure that progress textview is always on top of everything else
        if (videoView.overlayView != null) {
            videoView.overlayView.bringToFront();
        }
        if (videoView.skipButton != null) {
            videoView.skipButton.bringToFront();
        }
        videoView.progressText.bringToFront();
    }

    @Override
    public final void onClick(String url) {
        videoView.handler.post(() -> {
            // Null or empty URLs are dropped, and no click is tracked for them.
            if (!TextUtils.isEmpty(url)) {
                videoView.eventsListener.trackEvent("click", 1);
                videoView.eventsListener.onClick(url);
            }
        });
    }

    @Override
    public final void onAdError() {
        videoView.handler.post(() -> {
            videoView.eventsListener.onError();
        });
    }

    /**
     * A creative that does not load, start or play in time ends as an error.
     */
    @Override
    final void onTimeout() {
        videoView.handler.post(() -> {
            videoView.eventsListener.onError();
        });
    }

    @SuppressLint("SetTextI18n")
    @Override
    public final void setAdRemainingTime(long millis) {
        videoView.handler.post(() -> {
            if (millis >= 0) {
                if (videoView.remainingTime < millis) { // user seeks to any place
                    videoView.eventsListener.trackEvent("rewind", 1);
                }
                videoView.remainingTime = millis;

                String mTimeString = TimeFormat.formatDuration(millis);

                // Only non-skippable rewarded ads prefix the countdown with the reward label.
                mTimeString = !videoView.skippable && videoView.rewarded ? "Reward in " + mTimeString : mTimeString;

                videoView.progressText.setText(mTimeString);

                // videoDuration comes from setAdDuration once the creative reports a positive
                // value; until then the duration derived from the VastAd is used.
                long duration = videoView.videoDuration > 0 ? videoView.videoDuration : videoView.duration;
                long progress = duration - millis;
                // progress < duration holds only while millis is above zero, so at zero the skip
                // button keeps its last state. Example: duration 30 and millis 12 give progress
                // 18; with skipOffset 20 the button reads "Skip in 2s", and with skipOffset 15 it
                // becomes an enabled "Skip Ad ".
                if (progress < duration && videoView.skippable) {
                    if (progress < videoView.skipOffset) {
                        long temp = videoView.skipOffset - progress;
                        if (videoView.skipButton != null) {
                            String skipText = videoView.rewarded ? "Reward in " : "Skip in ";
                            videoView.skipButton.setText(skipText + temp + "s");
                        }
                    } else {
                        if (videoView.skipButton != null) {
                            videoView.skipButton.setEnabled(true);
                            videoView.skipButton.setText("Skip Ad ");
                            videoView.skipButton.setClickable(true);
                        }
                    }
                }
                // The TreeMap yields keys in ascending order, so the first unfired key above
                // progress * 1000 ends the loop, because all later keys are larger; each key fires
                // once because its value is set to true. Example: keys 5000 and 20000 with
                // progress 7 fire only 5000.
                for (Map.Entry<Long, Boolean> entry : videoView.progressTriggers.entrySet()) {
                    if (!entry.getValue()) {
                        if (entry.getKey() <= progress * 1000) {
                            entry.setValue(true);
                            videoView.eventsListener.trackEvent("progress", entry.getKey());
                        } else break;
                    }
                }
            } else {
                // Negative values leave remainingTime and the triggers untouched.
                videoView.progressText.setVisibility(View.GONE);
                if (videoView.skipButton != null) {
                    videoView.skipButton.setVisibility(View.GONE);
                }
            }
        });
    }

    @Override
    public final void setAdDuration(long millis) {
        // Posted so that videoDuration is written on the same thread that reads it in
        // setAdRemainingTime.
        videoView.handler.post(() -> videoView.videoDuration = millis);
    }
}
