/*
 * Defines the callbacks a VPAID ad WebView uses to report load, playback, timing, volume, click,
 * timeout and close events to its host. All methods are package-private and abstract, so only
 * subclasses in this package can receive them.
 */
package com.cysalor.internal.ads.types.vpaid;

import com.cysalor.internal.ads.types.vast.VastAd;

public abstract class VpaidListener {
    abstract void onAdReadyEndCard(VastAd ad);

    abstract void onAdError();

    abstract void setAdDuration(long milliSeconds);

    abstract void setAdRemainingTime(long milliSeconds);

    abstract void onComplete();

    abstract void onTimeout();

    abstract void onImpression();

    abstract void onClose();

    abstract void onEvent(String event, Object parameter);

    abstract void onAdPaused();

    abstract void onAdPlay();

    abstract void onMuted();

    abstract void onUnmuted();

    abstract void bringControlsToFront();

    abstract void onClick(String url);

}
