/*
 * Presents a prepared interstitial inside an ad container. show attaches the view with a listener
 * and starts a timer that adds the close button after the creative's close delay. It also records
 * the start time that canClose measures against. The close button dismisses the ad by reporting
 * dismissed, sending the close tracking event and destroying the view. onDetach clears pending
 * handler work and destroys the view.
 */
package com.cysalor.internal.ads.types.interstitial;

import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;

import com.cysalor.internal.ads.AdEventListener;
import com.cysalor.internal.ads.AdPresenter;
import com.cysalor.internal.ui.AdContainerView;

public final class InterstitialPresenter extends AdPresenter<InterstitialContainer, InterstitialAd> {
    /**
     * Wall-clock milliseconds at show; it stays zero until show runs.
     */
    long startTime;
    private final Handler handler = new Handler(Looper.getMainLooper());

    public InterstitialPresenter(@NonNull AdContainerView container_, @NonNull InterstitialContainer view_, @NonNull InterstitialAd creative_, AdEventListener listener_) {
        super(container_, view_, creative_, listener_);
    }

    @Override
    public final boolean show() {
        this.view.setListener(new InterstitialPresenterListener(this));
        this.container.addView(this.view);
        this.container.addTimer(AdContainerView.RIGHT_TOP,
                                (int) (this.creative.getCloseDelay() / 1000),
                                this::showCloseButton);
        this.startTime = System.currentTimeMillis();
        return true;
    }

    @Override
    public final boolean isReady() {
        return true;
    }

    @Override
    public final void onDetach() {
        this.handler.removeCallbacksAndMessages(null);
        this.view.destroy();
    }

    final void showCloseButton() {
        // No button is added when the ad did not ask for one.
        if (!this.creative.isNeedAddClose())
            return;

        this.container.addCloseButton(
                AdContainerView.RIGHT_TOP, this.creative.getCloseButtonImage(), this::dismiss);
    }

    /**
     * sendCloseEvent needs the web view, and destroy nulls it, so the tracking event must go
     * before destroy.
     */
    private void dismiss() {
        this.listener.onDismissed();
        this.view.sendCloseEvent();
        this.view.destroy();
    }
}
