/*
 * Wraps an interstitial web view in a centred RelativeLayout and sizes both from the ad. Full-page
 * ads fill the parent. For other ads, the web view takes the ad's width and height as pixels when
 * both are positive, and wraps its content otherwise. The container passes the listener and the
 * close event on to the web view and tears the web view down at most once.
 */
package com.cysalor.internal.ads.types.interstitial;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.widget.RelativeLayout;

import java.util.concurrent.atomic.AtomicBoolean;

@SuppressLint("ViewConstructor")
public final class InterstitialContainer extends RelativeLayout {
    private InterstitialWebView webView;
    private final AtomicBoolean destroyed = new AtomicBoolean(false);

    public InterstitialContainer(Context context, InterstitialAd data) {
        super(context);
        // The web view starts loading the ad HTML in its own constructor, before the layout below
        // is set.
        this.webView = new InterstitialWebView(context, data);

        LayoutParams containerParams, wvParams;

        if (data.isFullPage()) {
            containerParams = new LayoutParams(LayoutParams.MATCH_PARENT,
                                               LayoutParams.MATCH_PARENT);
            wvParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        } else {
            containerParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            // The ad's width and height go straight into LayoutParams, which take pixels.
            if ((data.getWidth() > 0) && (data.getHeight() > 0))
                wvParams = new LayoutParams(data.getWidth(), data.getHeight());
            else
                wvParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        }

        containerParams.addRule(CENTER_IN_PARENT);
        this.setLayoutParams(containerParams);

        wvParams.addRule(CENTER_IN_PARENT);
        // Replaces the transparent background that the web view gives itself.
        webView.setBackgroundColor(Color.WHITE);
        webView.setLayoutParams(wvParams);

        this.addView(webView);
    }

    public final void setListener(InterstitialEventListener listener) {
        webView.setListener(listener);
    }

    /**
     * Does nothing once destroy has nulled webView.
     */
    public final void sendCloseEvent() {
        if (webView != null) {
            webView.sendCloseEvent();
        }
    }

    /**
     * The lock and the flag let the stop-and-destroy run only once; the web view is not removed
     * from this layout.
     */
    public final synchronized void destroy() {
        if (webView == null)
            return;

        if (!destroyed.compareAndSet(false, true))
            return;

        try {
            webView.stopLoading();
            webView.destroy();
            webView = null;
        } catch (Throwable ignored) {
        }
    }
}
