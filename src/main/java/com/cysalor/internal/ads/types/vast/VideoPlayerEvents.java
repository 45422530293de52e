package com.cysalor.internal.ads.types.vast;

import com.cysalor.internal.ads.payload.AdPayload;

/**
 * Player lifecycle and tracking callbacks. EndCardBridge uses trackEvent, onEndCardClick,
 * onEndCardError and complete.
 */
public interface VideoPlayerEvents {

    void complete();

    void trackEvent(String name, Object arg);

    void pause();

    void resume();

    void onImpression();

    void onEndCardClick(AdPayload ad);

    void mute();

    void unmute();

    void onError();

    void onEndCardError();
}
