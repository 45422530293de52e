package com.cysalor.internal.ads.types.vast;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cysalor.internal.device.ViewUtils;
import com.cysalor.internal.ui.AdOverlay;

/**
 * Base of the VAST players: the controls drawn over the video (remaining time, skip button), the
 * end card shown when the video ends, and its close button. Subclasses add the video itself, then
 * call prepareLayout so the controls lie on top.
 */
public abstract class VastBaseView extends RelativeLayout {

    protected final VastAd ad;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private AdWebView endCardView;

    /** Ad duration in milliseconds; VPAID keeps its own value in seconds. */
    public long duration;
    /** Duration the creative reports, once it does. */
    public long videoDuration;
    public final float density;
    public final int buttonSize;
    /** Only skippable ads have one; it stays disabled until the skip offset is reached. */
    public Button skipButton;
    public final TextView progressText;
    /** Layer over the video that holds the controls. */
    public RelativeLayout contentView;
    public RelativeLayout controlsView;
    /** The close button, null until shown. */
    public View overlayView;
    public boolean rewarded = false;
    public BaseVastEventListener playerEvents;

    public VastBaseView(Context context, VastAd ad) {
        super(context);
        this.ad = ad;
        density = getResources().getDisplayMetrics().density;
        buttonSize = (int) (40 * density);
        setBackgroundColor(Color.BLACK);

        progressText = new TextView(context);
        progressText.setTextColor(Color.WHITE);
        progressText.setShadowLayer(2, 1, 1, Color.BLACK);

        if (ad.isSkipable()) {
            skipButton = new Button(context);
            skipButton.setTextColor(Color.WHITE);
            skipButton.setBackgroundColor(Color.parseColor("#AA000000"));
            skipButton.setEnabled(false);
            skipButton.setClickable(false);
        }
    }

    public void setVastBaseEventsListener(BaseVastEventListener listener) {
        playerEvents = listener;
    }

    /** Puts the controls on top of what the subclass has added. */
    public void prepareLayout() {
        contentView = new RelativeLayout(getContext());
        controlsView = new RelativeLayout(getContext());
        controlsView.addView(progressText, getProgressTextViewParams());
        contentView.addView(controlsView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        if (skipButton != null) {
            LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, buttonSize);
            params.addRule(ALIGN_PARENT_RIGHT, TRUE);
            params.addRule(ALIGN_PARENT_BOTTOM, TRUE);
            params.rightMargin = (int) (5 * density);
            params.bottomMargin = (int) (5 * density);
            contentView.addView(skipButton, params);
        }
        addView(contentView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /** Playback belongs to the subclass; the screen stays on while the ad plays. */
    public void start() {
        setKeepScreenOn(true);
        onPrepared();
    }

    public void pause() {
        setKeepScreenOn(false);
        onPaused();
    }

    /** Called after start, for a player that has more to do. */
    public void onPrepared() {
    }

    /** Called after pause, for a player that has more to do. */
    public void onPaused() {
    }

    /** Called every 500 ms while the ad plays. */
    public abstract void updateProgress();

    public boolean hasEndCard() {
        return ad.getEndCard() != null;
    }

    /** Builds the end card for the ad out of sight, so it has loaded when the video ends. */
    public void onEndCardReady(VastAd ad) {
        if (endCardView == null && ad.getEndCard() != null) {
            endCardView = new AdWebView(this, ad, new EndCardBridge(this));
            endCardView.setVisibility(View.GONE);
            addView(endCardView);
        }
    }

    /**
     * The video has ended: the end card is shown, and its close button after the configured delay
     * when the ad asks for one.
     */
    public void showEndCard() {
        onEndCardReady(ad);
        endCardView.setVisibility(View.VISIBLE);
        endCardView.bringToFront();
        if (ad.getAdParams().showCloseButton) {
            handler.postDelayed(this::showCloseButton, ad.getCloseDelay());
        }
    }

    /** Shows the ad's close icon, or a drawn one; a tap closes the end card. */
    public void showCloseButton() {
        if (overlayView == null) {
            ImageView closeButton = new ImageView(getContext());
            Bitmap icon = ViewUtils.decodeBitmapFile(ad.getCloseIconLocalPath());
            closeButton.setImageBitmap(icon != null ? icon : AdOverlay.drawCloseButton());
            closeButton.setOnClickListener(v -> playerEvents.complete());
            LayoutParams params = new LayoutParams(buttonSize, buttonSize);
            params.addRule(ALIGN_PARENT_RIGHT, TRUE);
            params.addRule(ALIGN_PARENT_TOP, TRUE);
            params.rightMargin = (int) (5 * density);
            params.topMargin = (int) (5 * density);
            addView(closeButton, params);
            overlayView = closeButton;
        }
        overlayView.bringToFront();
    }

    public void release() {
        handler.removeCallbacksAndMessages(null);
        if (endCardView != null) {
            endCardView.stopLoading();
            endCardView.destroy();
            endCardView = null;
        }
    }

    public abstract RelativeLayout.LayoutParams getProgressTextViewParams();

    public abstract int getRemainVideoTime();

    public abstract int getVideoDuration();
}
