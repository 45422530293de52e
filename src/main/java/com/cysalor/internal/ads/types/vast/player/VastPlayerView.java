/*
 * A VAST video ad player view. The constructor reads tracking offsets and skip settings from the
 * ad, builds a video view and a play/pause button, wires the MediaPlayer callbacks and starts
 * playback. Playback events go out through a BaseVastEventListener, which setVastEventsListener
 * must supply before touches, progress updates or media callbacks use it. updateProgress compares
 * the current position with precomputed start, quartile and custom progress offsets, and fires
 * each tracking event at most once using the boolean flags and the progressMarks map as shared
 * state. onPrepared keeps the player so setVolume can adjust it later.
 */
package com.cysalor.internal.ads.types.vast.player;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import com.cysalor.internal.ads.types.vast.VastAd;
import com.cysalor.internal.ads.types.vast.BaseVastEventListener;
import com.cysalor.internal.ads.types.vast.VastBaseView;
import com.cysalor.internal.device.TimeFormat;
import com.cysalor.internal.device.ViewUtils;

import java.io.File;
import java.util.Map;
import java.util.TreeMap;

/**
 * ViewConstructor lint is suppressed because the only constructor also needs a VastAd, so this
 * view cannot be inflated from XML.
 */
@SuppressLint("ViewConstructor")
public final class VastPlayerView extends VastBaseView
        implements MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener, MediaPlayer.OnPreparedListener {

    /**
     * The surface that plays the creative; its touch, error, completion and prepared callbacks all
     * route into this class.
     */
    private final VastVideoView videoView;
    /**
     * Its background is swapped by start and pause, while its clicks are forwarded to the listener
     * instead of toggling playback here.
     */
    private final View playPauseButton;
    /**
     * Receives every tracking event and lifecycle callback; it stays null until
     * setVastEventsListener is called.
     */
    private BaseVastEventListener eventsListener;
    //progress data
    private final long startOffset;
    /**
     * Quartile offsets are in milliseconds and are derived from the ad duration in the
     * constructor; for example, a 30000 ms ad gives 7500, 15000 and 22500.
     */
    private final long firstQuartileOffset;
    private final long midpointOffset;
    private final long thirdQuartileOffset;
    /**
     * Custom progress offsets in ascending key order, each mapped to whether its "progress" event
     * has fired; duplicate offsets collapse into one entry, so each offset fires once.
     */
    private final TreeMap<Long, Boolean> progressMarks = new TreeMap<>();
    //events booleans
    private boolean creativeViewSent = false;
    /**
     * Each flag guards one tracking event so it is sent at most once per view, even though
     * updateProgress runs many times.
     */
    private boolean startSent = false;
    private boolean firstQuartileSent = false;
    private boolean midpointSent = false;
    private boolean thirdQuartileSent = false;
    private boolean completeSent = false;
    //control data
    private MediaPlayer mediaPlayer;
    /**
     * When skippable, the skip button counts down until the playback position reaches skipOffset
     * in milliseconds, and is then enabled.
     */
    private final boolean skippable;
    private final long skipOffset;

    @SuppressLint("ClickableViewAccessibility")
    public VastPlayerView(Context context, VastAd ad) {
        super(context, ad);
        // Centres the player inside a RelativeLayout parent while wrapping its content.
        setGravity(Gravity.CENTER);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        setLayoutParams(params);

        //find progress data
        startOffset = ad.getStartOffset();
        for (Long progressOffset : ad.getProgressOffsets()) {
            // Every mark starts unfired; updateProgress flips it to true when it is reported.
            progressMarks.put(progressOffset, false);
        }
        duration = ad.getDuration();
        // Multiplying before dividing keeps the integer arithmetic exact to the millisecond; for
        // example, duration 30010 yields 7502, 15005 and 22507.
        firstQuartileOffset = 25 * duration / 100;
        midpointOffset = 50 * duration / 100;
        thirdQuartileOffset = 75 * duration / 100;

        //find control data
        skippable = ad.isSkipable();
        skipOffset = ad.getSkipableOffset();


        //VideoView code start
        VastVideoView videoView = new VastVideoView(getContext());
        // The video surface is placed on top of the window so it stays visible over sibling views,
        // and margins and padding are zeroed so it fills the parent exactly.
        videoView.setZOrderOnTop(true);
        videoView.setZOrderMediaOverlay(true);
        videoView.setKeepScreenOn(true);
        videoView.setId(ViewUtils.nextViewId());
        RelativeLayout.LayoutParams videoViewParam = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        videoViewParam.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        videoViewParam.setMargins(0, 0, 0, 0);
        videoView.setPadding(0, 0, 0, 0);
        videoView.setLayoutParams(videoViewParam);
        this.videoView = videoView;
        addView(videoView);
        // An isStreaming of 0 plays the downloaded local file, and any other value streams from the
        // web URL.
        if (ad.getVideoParams().isStreaming == 0) {
            videoView.setVideoURI(Uri.fromFile(new File(ad.getDownloadedVideoLocalUri())));
        } else {
            videoView.setVideoURI(Uri.parse(ad.getVideoWebUrl()));
        }
        videoView.setOnErrorListener(this);
        videoView.setOnCompletionListener(this);
        videoView.setOnPreparedListener(this);
        // Touches are consumed only on ACTION_DOWN. The click is tracked and the click-through
        // opened only when the ad has a non-empty click-through URL.
        videoView.setOnTouchListener((view, motionEvent) -> {
            if (view == videoView && motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                String clickThroughUrl = ad.getVideoClickThrough();
                if (!TextUtils.isEmpty(clickThroughUrl)) {
                    eventsListener.trackEvent("click", 1);
                    eventsListener.onClick(clickThroughUrl);
                }

                // Returning true even when there is no URL consumes the press, so it is not passed
                // on to other handlers.
                return true;
            }

            return false;
        });
        //VideoView code end


        //Play pause button
        ImageButton imageButton = new ImageButton(getContext());
        imageButton.setId(ViewUtils.nextViewId());
        // The button is pinned to the bottom-left corner with margins scaled by density; at
        // density 2, for example, the left margin is 10 px and the bottom margin is 2 px.
        RelativeLayout.LayoutParams buttonParam = new RelativeLayout.LayoutParams(buttonSize, buttonSize);
        buttonParam.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
        buttonParam.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
        buttonParam.leftMargin = (int) (5 * density);
        buttonParam.bottomMargin = (int) (1 * density);
        imageButton.setPadding(0, 0, 0, 0);
        imageButton.setLayoutParams(buttonParam);
        // The initial background is the same embedded bitmap that pause applies.
        BitmapDrawable playPauseBackground = new BitmapDrawable(null,
                ViewUtils.decodeBase64Bitmap("iVBORw0KGgoAAAANSUhEUgAAAGAAAABgCAYAAADimHc4AAAAGXRFWHRTb2Z0d2FyZQBBZG9iZSBJbWFnZVJlYWR5ccllPAAABi5JREFUeNrsXU1sE0cUXjfkEPsAGLkHoqYOaS621FxqS00jYRU4lFxIquZYeqpUzBXaXlqrQGkDBaTGSBiJQEsLgopwSZsqpfKJSnEP+OC9mNQuUnKxZPDBzoFL50VjabvZf6/nb+eTRisFLG++b9773kx23yiKhESQEWL1xkZGDsTQJY7GKL6G8TVi89E2GnU0Ovhag+uzZ/80pAD2hKfRSKKRcEC0W4AwKhoVNNZYESTECOkZPLtJAqKjSFuMECXiYZZPo5FiJABLaCwjISpCC4CIh5k+h0aMUeuBSLiHhCgKJQCe8VmGiTcSIk8iIkJ9Jj6GiU9yWiVWsBAN7gRA5EOq+UCQcv0+EuEeFwLgWX+aQlVDomqa9zsaQj6Tn8IpJ6KIiTZOSSXmBBAs5RBLSSGfyM/ixVSQUEQi5KkKgIiP4JSTUoKJEk5JbeICYPJzApqtF3POeRXhlR6+OCvJ30Ycc0EuAgKa8/viCQMeq51pyffOSNi9e2+o1Xpe6ZsAuM7/WHJtiiQSoY5E2PQ9BeEV7gWBF1l+LtZOOV0xuzHh05J8R4hgrvxLQTjvvyO5dYw9Tv0g5IB8SD1XJaeecMIuFTlJQVnJY09rJe8egP+SlZQ8eq+KMIeeI0DO/j5HwYDF7M/I1a4/VREy5AYy5LrbCJiT3PmGOVcRoHluhwgK169NRqPRgXK5/ELgKFBRFDScRgDRvZ5wODx4IvvJW7+t/Hp0ZvbYfkFFmHYUAbjuJ7rfM/v+bHzfvmhkaGhocGpq6rVMJhNrtVqdWq3WEUiAYRQFRRQFHbsISNO+0/HxN2Jfnz938PKVS6mxsTGRtj/STlIQM5XP5OTbr/985/Z7Z8+dmUAeMSiAABlLATTP5DOFI0cOjz9Y+uXoZ59/muBcgDjm2DQC0qzeOfjDzMyxBBj18eMfxjkWIW0lAPPbDtHo3jBUTCgiDh069G6MQwGSVgJwE+LDw8N7wKhv//TjQc6MOmEoAM5N3FUcUDGBUUPFxIlRR7Q+oI0AnvPqdsXUNWoOhIgbCTDKe43XNWoQgnGjHhUuAvRCdLc2GDVqwwgIK4IBKqauUTMmRFjoCOBga8MwAoR/5KS7tcGAUUfM1gGBQNeoWdjaCKQALG1tBFYA/dYGLaMOvAB6o4Y/j5I0aimADhMTb+4Hoz55MjtO4vt2Scr/j62trZcrK79XFxbyVSkAYSwtPVQL165Xm83mS1LfqRWgrQT08fPHj//6d+H7vLq+vt4m9JVtIwHqSsCeA61WnzYWbyyqjx79SbphU91IgE5QiG82n3cuXrhYokD8Dq71ESD0C9dgsIs3bpZv3fqhTvlWDCOgJnplQ9pgLVAziwAhDfbMV2efMEK8eQTAqzQjIweEqYTAYL/8Ivc3wcrGcQWkfW1Jvw5QefeBjY2NF/mFq2WKBmsH1WohVuFVAKhs7t65qzJgsHaoWAmwhsZHPBrsN+e/VTm55TVTAbAPwAyK8/CbrK7+Ub303WWVMYO1NF/9a6tGe0FF1qOAwtaBXyjqf7DLJESYFIDi1kFf0o+hADgNlVgyYzDYQqHwZOnBw02FX5SM3po3245eZkEAhrYO/MCy0Q8NBYCeySgKQK0YLeIZ2zroFQ2zPtRWf5CBvpjE35Tn2GAVGy4VVwJAC3fcpoZIFDC8deDH7C+a/aNluxr8wnau33cITyEISHwXOas2+E76BYEAsmOKx20HRL7lBHbyWEpe8ugZttzZtiyDN7uh/ZaMAte476TLupuuidAxMS55dQTY8znl5D+6eTJuXtE8TiFhijbmyhEcN27FqWhDkd0T7XAFzf6q7wJgETalH9jm/VU3H3DdOxp6YSIRXpV+sAPQvPum2w/1cn4AdIdNSd63ATud814+2Mvj6VDj1iX32xx4XivJI0x6nPkKrSNMdELIQ3xoCoBFkMdY0RQAiyAPcqMpABZBHmVIUwBBUxI/h3kaRIM8zpaWABoh5IHONAXQCAGlqjzSnJYAuoiYZmgBB1XNMokZz4QAOo9I40Uc6aoJqhqY6Wv9zPFMC2AiBkRHog9rCajhVWysVElnUgATQSAqRvE1jK8RB0TD7O7gK7wQV2eFcAkJCS3+E2AAGeKcWte/qogAAAAASUVORK5CYII="));
        ViewUtils.setViewBackground(imageButton, playPauseBackground);
        this.playPauseButton = imageButton;
        addView(imageButton);
        // The choice between pause and resume is read from videoView.playing, and the actual
        // playback change is left to the listener.
        playPauseButton.setOnClickListener(view -> {
            if (videoView.playing) {
                eventsListener.pause();
            } else {
                eventsListener.resume();
            }
        });

        if (skipButton != null) {
            // Skip is tracked only if a listener exists, and a failing stopPlayback is ignored.
            // onFinished is still called after both.
            skipButton.setOnClickListener(view -> {
                try {
                    if (eventsListener != null) {
                        eventsListener.trackEvent("skip", 1);
                    }

                    videoView.stopPlayback();
                } catch (Exception e) {
                }
                eventsListener.onFinished();
            });
        }

        //First prepare layout
        prepareLayout();


        //VideoView start playback
        start();
    }

    /**
     * Keeps the listener for this class's own events and hands the same object to the base class,
     * so both layers report to one listener.
     */
    public final void setVastEventsListener(BaseVastEventListener eventsListener) {
        this.eventsListener = eventsListener;
        super.setVastBaseEventsListener(eventsListener);
    }


    @Override
    public final void start() {
        // Keeps the screen awake while playing; pause clears the flag.
        videoView.setKeepScreenOn(true);
        videoView.start();
        // The button gets a different embedded bitmap from the one used by the constructor and
        // pause, so its look follows the playing state.
        BitmapDrawable playPauseBackground = new BitmapDrawable(null,
                ViewUtils.decodeBase64Bitmap("iVBORw0KGgoAAAANSUhEUgAAAGAAAABgCAYAAADimHc4AAAAGXRFWHRTb2Z0d2FyZQBBZG9iZSBJbWFnZVJlYWR5ccllPAAABLRJREFUeNrsXT1M20AUdkLVIRmgQ1iQogSVhSwsycJAVEZmsrRdOzR7pZaFpa1EFxY6V2q7wMyEqMJAh2ROFqoSIcGSAWVIli691z6pVuqfs30+X+zvk04eIPx8333vvTvb7ywLALKMnKl/WLm8WhKXihhVvhb4WvT56ESMoRhTvl7T9ebm5wgC+BPeEKMmxroE0UFBwgzE6IvRNUWQnCGkN3l26wS5o5O0GLmEiKdZviNG3RAD9sQ4FUL0Uy2AIJ5mekuMkqGph5xwLITopEoAnvFtg4l3EuJIhyNyMRNfYuJrc1ol9lmI0dwJIMinULObknL9RIhwPBcC8Kx/lUBVo6NqOlDthgXF5FNVsyfGcgoXrUtULi8uProdj+/vjBOAQ84LMR6meOeA/rdNIUJOiNA3RgBBfpvr+qygJkRYFiL0Es0BgvgiVzl1K5vocZU00e4AJn9/jktMFVgRY0O44btww68wPyAf4Ze3U1jphEGFudDnAI75m+D+nxPC5oSFEOS3MpZwpZ0QpjpaCEh+nUtNwL06GgZZJ+QDkF+KEusyhDZzpTwJ0/ZCEfz6oshcqQtBHPeRdANsW8jmg7wE+WSnXXAaGLsyoUgmBCHuR1srhReA72TVwGP4qog5DO0AzP6YXfDAY/Y3LY33cLe3n5TevX+75fU9V1c/Rs+ePr/w+p4vXz9vra099vy737zeuzg//6brUZQScel2o9/LAS1MXmVoBQpBHLdK4E2pC2pBHIC9HvXYkRKAa9c6+FKOutO6wMkBDXAVGxoyAjTBU2xoegpgeyYfiAeV2TCUR/hJNgzNCoBtBw3bE14CrIOf2LHuKADHJtxwiR9Fex6wOwDJV2MydhKgCl60oQoHGOiAAnjRhgIcYKADUAFprITc1gGAZkAACAABAAgAAQAIAAEmoEMbJk4CDMGLNgydBJiCF22YwgEGOuAavGjDNRxgmgO4Dw4qIQ0VkL3n0Ow6YAB+YsfAayHWBz+xo+8lQBf8xI6uqwAcm5CMY0y+sz3nnPaCOuApNvzHbd7PIkB84cdRALZID1wpR8+p5aXbdvQp+FIOR04dBeCeySNwpgwjtz7UXjdkjsGbMrhy6dm2slxe/WjhfWEVs/+l2xf9bkkegb/I8OTQUwCOW9ieiLDt4HcGQT6qgkA07nxblo3H91Nqv2XhBb6goDMHfNdTUo+l8OEFQ3AqjaHsgQ9Bngs6sHDDRgYT5koK0o1bORTdWuie6IdDMfuvlAvAItwhH/jG/bMgHwjcO5p6YVKjaguvNM2iI8j/FPRDobqnU5dwIQK9arkC3v+AdjoPw3wwysO5R6iM/lY8UdZKoU/QoBMj6OQIdkFWnUB1/ocoR5goOUeMD3RoZjDmR94lUHKKEueELFVHJ2ESbmwC2KojiocbVnrPEptwnX+m6gcqPUmP1wmX7ISlFCbb/SCLLG05wCUv4DDPJAVgEXCcbZIC2ITAgc5JCmATgkpVHGmelAAzjqBeyqa0SKYF1amOGW+EADM5osGLuEoCVQ3N9G6cMd5oAVzEIHdQa0fV/Yuohh9wYk2UdCMFcBGEXFHla4GvRQmiaXZP+UovxA1NIRwAADt+CzAAlSd1faAJQAYAAAAASUVORK5CYII="));
        ViewUtils.setViewBackground(playPauseButton, playPauseBackground);
    }

    @Override
    public final void pause() {
        videoView.setKeepScreenOn(false);
        videoView.pause();
        BitmapDrawable playPauseDrawable = new BitmapDrawable(null,
                ViewUtils.decodeBase64Bitmap("iVBORw0KGgoAAAANSUhEUgAAAGAAAABgCAYAAADimHc4AAAAGXRFWHRTb2Z0d2FyZQBBZG9iZSBJbWFnZVJlYWR5ccllPAAABi5JREFUeNrsXU1sE0cUXjfkEPsAGLkHoqYOaS621FxqS00jYRU4lFxIquZYeqpUzBXaXlqrQGkDBaTGSBiJQEsLgopwSZsqpfKJSnEP+OC9mNQuUnKxZPDBzoFL50VjabvZf6/nb+eTRisFLG++b9773kx23yiKhESQEWL1xkZGDsTQJY7GKL6G8TVi89E2GnU0Ovhag+uzZ/80pAD2hKfRSKKRcEC0W4AwKhoVNNZYESTECOkZPLtJAqKjSFuMECXiYZZPo5FiJABLaCwjISpCC4CIh5k+h0aMUeuBSLiHhCgKJQCe8VmGiTcSIk8iIkJ9Jj6GiU9yWiVWsBAN7gRA5EOq+UCQcv0+EuEeFwLgWX+aQlVDomqa9zsaQj6Tn8IpJ6KIiTZOSSXmBBAs5RBLSSGfyM/ixVSQUEQi5KkKgIiP4JSTUoKJEk5JbeICYPJzApqtF3POeRXhlR6+OCvJ30Ycc0EuAgKa8/viCQMeq51pyffOSNi9e2+o1Xpe6ZsAuM7/WHJtiiQSoY5E2PQ9BeEV7gWBF1l+LtZOOV0xuzHh05J8R4hgrvxLQTjvvyO5dYw9Tv0g5IB8SD1XJaeecMIuFTlJQVnJY09rJe8egP+SlZQ8eq+KMIeeI0DO/j5HwYDF7M/I1a4/VREy5AYy5LrbCJiT3PmGOVcRoHluhwgK169NRqPRgXK5/ELgKFBRFDScRgDRvZ5wODx4IvvJW7+t/Hp0ZvbYfkFFmHYUAbjuJ7rfM/v+bHzfvmhkaGhocGpq6rVMJhNrtVqdWq3WEUiAYRQFRRQFHbsISNO+0/HxN2Jfnz938PKVS6mxsTGRtj/STlIQM5XP5OTbr/985/Z7Z8+dmUAeMSiAABlLATTP5DOFI0cOjz9Y+uXoZ59/muBcgDjm2DQC0qzeOfjDzMyxBBj18eMfxjkWIW0lAPPbDtHo3jBUTCgiDh069G6MQwGSVgJwE+LDw8N7wKhv//TjQc6MOmEoAM5N3FUcUDGBUUPFxIlRR7Q+oI0AnvPqdsXUNWoOhIgbCTDKe43XNWoQgnGjHhUuAvRCdLc2GDVqwwgIK4IBKqauUTMmRFjoCOBga8MwAoR/5KS7tcGAUUfM1gGBQNeoWdjaCKQALG1tBFYA/dYGLaMOvAB6o4Y/j5I0aimADhMTb+4Hoz55MjtO4vt2Scr/j62trZcrK79XFxbyVSkAYSwtPVQL165Xm83mS1LfqRWgrQT08fPHj//6d+H7vLq+vt4m9JVtIwHqSsCeA61WnzYWbyyqjx79SbphU91IgE5QiG82n3cuXrhYokD8Dq71ESD0C9dgsIs3bpZv3fqhTvlWDCOgJnplQ9pgLVAziwAhDfbMV2efMEK8eQTAqzQjIweEqYTAYL/8Ivc3wcrGcQWkfW1Jvw5QefeBjY2NF/mFq2WKBmsH1WohVuFVAKhs7t65qzJgsHaoWAmwhsZHPBrsN+e/VTm55TVTAbAPwAyK8/CbrK7+Ub303WWVMYO1NF/9a6tGe0FF1qOAwtaBXyjqf7DLJESYFIDi1kFf0o+hADgNlVgyYzDYQqHwZOnBw02FX5SM3po3245eZkEAhrYO/MCy0Q8NBYCeySgKQK0YLeIZ2zroFQ2zPtRWf5CBvpjE35Tn2GAVGy4VVwJAC3fcpoZIFDC8deDH7C+a/aNluxr8wnau33cITyEISHwXOas2+E76BYEAsmOKx20HRL7lBHbyWEpe8ugZttzZtiyDN7uh/ZaMAte476TLupuuidAxMS55dQTY8znl5D+6eTJuXtE8TiFhijbmyhEcN27FqWhDkd0T7XAFzf6q7wJgETalH9jm/VU3H3DdOxp6YSIRXpV+sAPQvPum2w/1cn4AdIdNSd63ATud814+2Mvj6VDj1iX32xx4XivJI0x6nPkKrSNMdELIQ3xoCoBFkMdY0RQAiyAPcqMpABZBHmVIUwBBUxI/h3kaRIM8zpaWABoh5IHONAXQCAGlqjzSnJYAuoiYZmgBB1XNMokZz4QAOo9I40Uc6aoJqhqY6Wv9zPFMC2AiBkRHog9rCajhVWysVElnUgATQSAqRvE1jK8RB0TD7O7gK7wQV2eFcAkJCS3+E2AAGeKcWte/qogAAAAASUVORK5CYII="));
        ViewUtils.setViewBackground(playPauseButton, playPauseDrawable);
    }

    @SuppressLint("SetTextI18n")
    @Override
    public final void updateProgress() {
        try {
            // The position is in milliseconds, the same unit as duration and every offset compared
            // below.
            long currentPosition = videoView.getCurrentPosition();

            // Positions below the duration count as in progress. The first update at or past the
            // duration sends complete once and returns without firing any still-pending quartile
            // or progress events.
            if (currentPosition < duration) {
                if (skippable) {
                    if (currentPosition < skipOffset) {
                        // Remaining seconds are rounded up: skipOffset 5000 at position 1200 gives
                        // (3800 + 999) / 1000 = 4, shown as "Skip in 4s".
                        long toSkip = (skipOffset - currentPosition + 999) / 1000;
                        if (skipButton != null) {
                            String skipText = rewarded ? "Reward in " : "Skip in ";
                            skipButton.setText(skipText + toSkip + "s");
                        }
                    } else if (skipButton != null) {
                        // Once the position reaches skipOffset, the button is enabled and
                        // relabelled on every later update.
                        skipButton.setEnabled(true);
                        skipButton.setText("Skip Ad ");
                        skipButton.setClickable(true);
                    }
                }

                // Remaining time is also rounded up to whole seconds before formatting; for
                // example, duration 30000 at position 100 gives (29900 + 999) / 1000 = 30.
                String timeFormatted = TimeFormat.formatDuration((duration - currentPosition + 999) / 1000);
                // For rewarded ads that cannot be skipped, the reward wording moves onto the
                // progress countdown instead of the skip button.
                if (!skippable && rewarded) {
                    timeFormatted = "Reward in " + timeFormatted;
                }
                progressText.setText(timeFormatted);

                // creativeView and fullscreen are sent together on the first in-progress update,
                // regardless of position.
                if (!creativeViewSent) {
                    creativeViewSent = true;
                    eventsListener.trackEvent("creativeView", 1);
                    eventsListener.trackEvent("fullscreen", 1);
                }
                // start waits until the position reaches startOffset, and onStarted is called
                // alongside it exactly once.
                if (!startSent && startOffset <= currentPosition) {
                    startSent = true;
                    eventsListener.trackEvent("start", 1);
                    eventsListener.onStarted();
                }
                if (!firstQuartileSent && firstQuartileOffset <= currentPosition) {
                    firstQuartileSent = true;
                    eventsListener.trackEvent("firstQuartile", 1);
                }
                if (!midpointSent && midpointOffset <= currentPosition) {
                    midpointSent = true;
                    eventsListener.trackEvent("midpoint", 1);
                }
                if (!thirdQuartileSent && thirdQuartileOffset <= currentPosition) {
                    thirdQuartileSent = true;
                    eventsListener.trackEvent("thirdQuartile", 1);
                }
                // Because the TreeMap iterates in ascending offset order, the loop fires every
                // unfired mark up to the current position and stops at the first one still ahead;
                // marks 3000 and 10000 at position 4000 fire only 3000.
                for (Map.Entry<Long, Boolean> progressMark : progressMarks.entrySet()) {
                    if (progressMark.getValue()) continue;
                    if (progressMark.getKey() <= currentPosition) {
                        progressMark.setValue(true);
                        // The offset itself is passed as the event value here, unlike the other
                        // events, which pass 1.
                        eventsListener.trackEvent("progress", progressMark.getKey());
                        continue;
                    }
                    break;
                }
            } else {
                if (!completeSent) {
                    completeSent = true;
                    eventsListener.trackEvent("complete", 1);
                }

                return;
            }
        } catch (Exception ignore) { }
    }

    @Override
    public final void showEndCard() {
        // Hides the playback controls and the skip button before the base class shows its end
        // card.
        controlsView.setVisibility(View.GONE);
        if (skipButton != null) skipButton.setVisibility(View.GONE);
        super.showEndCard();
    }


    @Override
    public final RelativeLayout.LayoutParams getProgressTextViewParams() {
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        // Anchors the countdown text to the top-right, with a top margin of three density-scaled
        // pixels.
        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
        params.rightMargin = ViewUtils.pxToDp(getContext());
        params.topMargin = (int) (3 * density);

        return params;
    }

    /**
     * Guards release so the video is stopped and the base class released only once, however many
     * times release is called.
     */
    private boolean released = false;


    @Override
    public final void release() {
        if (released) {
            return;
        }

        released = true;
        if (videoView != null) {
            videoView.stopPlayback();
            videoView.destroyDrawingCache();
        }

        super.release();
    }


    @Override
    public final int getRemainVideoTime() {
        // Truncates to whole seconds, unlike the rounded-up countdown in updateProgress; for
        // example, duration 30000 at position 1500 gives 28.
        return (videoView.getDuration() - videoView.getCurrentPosition()) / 1000;
    }


    @Override
    public final int getVideoDuration() {
        // The value comes straight from the video view, in milliseconds.
        return videoView.getDuration();
    }

    //
    //MediaPlayer CODE
    //
    @Override
    public final void onPrepared(MediaPlayer mediaPlayer) {
        // Stored so setVolume can reach the player; before preparation it is null and volume
        // changes have no effect.
        this.mediaPlayer = mediaPlayer;
    }


    @Override
    public final void onCompletion(MediaPlayer mediaPlayer) {
        // The natural end of the video hands control to the listener through the same onFinished
        // callback that the skip button uses.
        eventsListener.onFinished();
    }


    @Override
    public final boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
        // Returning true marks the error as handled, so MediaPlayer does not also call
        // onCompletion for it.
        eventsListener.onError();
        return true;
    }


    /**
     * Maps a 0 to 100 volume onto a logarithmic 0.0 to 1.0 gain as 1 - ln(100 - v) / ln(100): 0
     * gives 0, 90 gives 0.5, and 100 or more gives 1 because the log is forced to 0.
     */
    public final void setVolume(int volumeValue) {
        double log;
        final float MAX_VOLUME = 100;
        final float NORMALIZED_MAX_VOLUME = 100;
        if (100 - volumeValue > 0) {
            log = Math.log(MAX_VOLUME - volumeValue);
        } else {
            log = 0;
        }
        float volume = (float) (1 - (log / Math.log(NORMALIZED_MAX_VOLUME)));
        // Left and right channels get the same gain, and nothing is applied until onPrepared has
        // stored the player.
        if (mediaPlayer != null) {
            mediaPlayer.setVolume(volume, volume);
        }
    }
}
