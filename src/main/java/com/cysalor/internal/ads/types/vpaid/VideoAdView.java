/*
 * Hosts a VPAID creative in a VpaidWebView inside the shared VAST view layout. The constructor
 * derives duration, skip state and progress triggers from the VastAd, then wires the web view to a
 * VastEventForwarder, which writes remainingTime and videoDuration back through the main-looper
 * handler. The forwarder calls eventsListener without a null check, so setVastEventsListener has
 * to be called before the creative starts reporting.
 */
package com.cysalor.internal.ads.types.vpaid;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.cysalor.internal.ads.types.vast.BaseVastEventListener;
import com.cysalor.internal.ads.types.vast.VastAd;
import com.cysalor.internal.ads.types.vast.VastBaseView;
import com.cysalor.internal.device.ViewUtils;

import java.util.List;
import java.util.TreeMap;

public final class VideoAdView extends VastBaseView {

    private VpaidWebView webView;

    public VideoAdView(Context context, VastAd ad) {
        super(context, ad);
        // Duration and skip offset are the VastAd values divided by 1000; a VastAd duration of
        // 30000 stores 30.
        duration = ad.getDuration() / 1000;
        remainingTime = duration;
        skippable = ad.isSkipable();
        skipOffset = ad.getSkipableOffset() / 1000;

        List<Long> offsets = ad.getProgressOffsets();
        for (Long o : offsets) {
            progressTriggers.put(o, false);
        }
        webView = new VpaidWebView(getContext(), ad, new VastEventForwarder(this));
        addView(webView);

        if (skipButton != null) {
            // The listener is read when the button is clicked, not here, so setting it after
            // construction still works.
            skipButton.setOnClickListener(v -> {
                webView.stopAd();
                eventsListener.trackEvent("skip", 1);
                eventsListener.onFinished();
            });
        }

        prepareLayout();
    }

    BaseVastEventListener eventsListener;

    public final void setVastEventsListener(BaseVastEventListener listener) {
        eventsListener = listener;
        super.setVastBaseEventsListener(listener);
    }

    @Override
    public final void onPrepared() {

    }

    @Override
    public final void onPaused() {

    }

    @Override
    public final void release() {
        // Pending posts from the forwarder are dropped first, so none of them runs against the
        // destroyed web view.
        handler.removeCallbacksAndMessages(null);
        if (webView != null) {
            try {
                webView.stopLoading();
                webView.destroy();
            } catch (Throwable e) {
            }
            // After this, updateProgress must not be called, because webView is null.
            webView = null;
        }
        super.release();
    }

    long duration, remainingTime;
    final boolean skippable;
    final long skipOffset;
    /**
     * Keys are offsets sorted ascending, and each value marks whether that offset has fired.
     */
    final TreeMap<Long, Boolean> progressTriggers = new TreeMap<>();

    final Handler handler = new Handler(Looper.getMainLooper());

    @Override
    public final int getRemainVideoTime() {
        // The cast to int truncates, and the same holds for getVideoDuration.
        return (int) remainingTime;
    }

    @Override
    public final int getVideoDuration() {
        return (int) videoDuration;
    }

    @Override
    public final void updateProgress() {
        webView.getAdRemainingTime();
    }

    @Override
    public final RelativeLayout.LayoutParams getProgressTextViewParams() {
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
        layoutParams.rightMargin = ViewUtils.pxToDp(getContext());
        layoutParams.topMargin = (int) (density * 3);
        return layoutParams;
    }
}
