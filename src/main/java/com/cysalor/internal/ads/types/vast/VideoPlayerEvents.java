package com.cysalor.internal.ads.types.vast;

import com.cysalor.internal.ads.payload.AdPayload;

/**
 * Player lifecycle and tracking callbacks. EndCardBridge uses trackEvent, dispatch,
 * onCloseRequested and complete.
 */
public interface VideoPlayerEvents {

    void complete();

    void trackEvent(String name, Object arg);

    void pause();

    void resume();

    void onStart();

    void dispatch(AdPayload ad);

    void mute();

    void unmute();

    void onError();

    void onCloseRequested();
}
