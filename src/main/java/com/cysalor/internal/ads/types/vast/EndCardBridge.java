package com.cysalor.internal.ads.types.vast;

import android.annotation.SuppressLint;

import com.cysalor.internal.ads.payload.AdPayload;

/**
 * Forwards end card callbacks to the owning video player view.
 */
final class EndCardBridge implements AdEventListener {
    final VastBaseView videoPlayer;

    @Override
    @SuppressLint("SwitchIntDef")
    public final void onOpen(AdPayload ad) {
        // Records one endcardOpen event before dispatching the payload.
        videoPlayer.playerEvents.trackEvent("endcardOpen", 1);
        videoPlayer.playerEvents.onEndCardClick(ad);
    }

    @Override
    public final void onError() {
        // An end card error ends the ad once the video has finished, or is held until then.
        videoPlayer.playerEvents.onEndCardError();
    }

    EndCardBridge(VastBaseView videoPlayerView) {
        videoPlayer = videoPlayerView;
    }

    @Override
    public final void showCloseButton() {
        videoPlayer.showCloseButton();
    }

    @Override
    public final void close() {
        // Closing the end card completes the player events.
        videoPlayer.playerEvents.complete();
    }
}
