package com.cysalor.internal.ads.types.vpaid;

import com.cysalor.internal.ads.types.vast.VastAd;

public abstract class VpaidListener {
    abstract void onAdReady(VastAd ad);

    abstract void onError(String reason);

    abstract void onDuration(long milliSeconds);

    abstract void onProgress(long milliSeconds);

    abstract void onComplete();

    abstract void onSkipped();

    abstract void onTimeout();

    abstract void onLoaded();

    abstract void onStarted();

    abstract void onStopped();

    abstract void onEvent(String event, Object parameter);

    abstract void onPaused();

    abstract void onResumed();

    abstract void onDestroyed();

}
