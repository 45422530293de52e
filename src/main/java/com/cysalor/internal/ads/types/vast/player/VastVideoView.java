/*
 * Extends VideoView to keep a package-visible playing flag in step with playback calls. The flag
 * is true after start or resume and false after pause or stopPlayback.
 */
package com.cysalor.internal.ads.types.vast.player;

import android.content.Context;
import android.widget.VideoView;

public final class VastVideoView extends VideoView {
    /**
     * Shows only which of these four calls came last, not whether the video is really playing. For
     * example, nothing here clears it when playback ends by itself.
     */
    boolean playing = false;

    public VastVideoView(Context context) {
        super(context);
    }

    @Override
    public final void stopPlayback() {
        playing = false;
        super.stopPlayback();
    }

    @Override
    public final void start() {
        playing = true;
        super.start();
    }

    @Override
    public final void pause() {
        playing = false;
        super.pause();
    }

    @Override
    public final void resume() {
        playing = true;
        super.resume();
    }
}
