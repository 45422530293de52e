/*
 * Mounts the web view's fullscreen video in the ad view's parent, keeps the ad controls above it,
 * and removes it again on exit, reporting both transitions to the listener.
 */
package com.cysalor.internal.ads.types.vpaid;

import android.view.View;
import android.view.ViewGroup;
import android.webkit.ConsoleMessage;
import android.webkit.WebChromeClient;
import android.widget.FrameLayout;

/**
 * Swallows the creative's console output and shows fullscreen video in the ad view's parent.
 */
final class FullscreenChromeClient extends WebChromeClient {

    private View fullscreenView;

    final VpaidWebView adView;

    FullscreenChromeClient(VpaidWebView mWebView) {
        adView = mWebView;
    }

    /**
     * Returning true marks each message as handled, so nothing reaches the default console
     * handling.
     */
    public final boolean onConsoleMessage(ConsoleMessage consoleMsg) {
        return true;
    }

    public final void onShowCustomView(View fullscreenView, WebChromeClient.CustomViewCallback callback) {
        // The cast expects a FrameLayout and throws ClassCastException for any other view.
        FrameLayout fullView = (FrameLayout) fullscreenView;
        this.fullscreenView = fullView;
        ((ViewGroup) adView.getParent()).addView(fullView);
        adView.listener.bringControlsToFront();
        adView.listener.onEvent("fullscreen", 1);
    }

    public final void onHideCustomView() {
        adView.listener.onEvent("exitFullscreen", 1);
        try {
            // Any failure while detaching is ignored, and the exit event has already been sent by
            // then.
            if (fullscreenView != null) {
                ViewGroup fullscreenParent = (ViewGroup) fullscreenView.getParent();
                fullscreenParent.removeView(fullscreenView);
                fullscreenView = null;
            }
        } catch (Exception e) {

        }
    }
}
