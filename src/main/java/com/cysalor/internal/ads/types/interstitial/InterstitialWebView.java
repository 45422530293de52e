/*
 * Renders an interstitial's HTML with JavaScript on and file and content access off, and exposes a
 * bridge object to the page as Overlay. It builds tracking events by putting an event code into
 * the ad's api URL, using one code set for dialog ads and another for the rest, and hands them to
 * the listener. The touch listener sets clicked, while onLinkClicked and dismiss set hasFinished.
 * The listener must be set before any event is sent.
 */
package com.cysalor.internal.ads.types.interstitial;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.webkit.WebSettings;
import android.webkit.WebView;

import androidx.annotation.NonNull;

import com.cysalor.internal.statistics.StatisticsEvent;
import com.cysalor.internal.ui.SafeWebView;

import java.util.concurrent.atomic.AtomicBoolean;

@SuppressLint("ViewConstructor")
public class InterstitialWebView extends SafeWebView {
    final InterstitialAd adData;
    final AtomicBoolean loaded = new AtomicBoolean(false);

    InterstitialEventListener listener;

    /**
     * Set by InterstitialTouchListener when a gesture ends inside this view.
     */
    boolean clicked = false;
    boolean hasFinished = false;

    @SuppressLint("AddJavascriptInterface")
    public InterstitialWebView(@NonNull Context context, InterstitialAd data) {
        super(context);
        this.adData = data;

        this.setBackgroundColor(Color.TRANSPARENT);
        this.setHorizontalScrollBarEnabled(false);
        this.setVerticalScrollBarEnabled(false);
        this.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
        this.setWebChromeClient(new InterstitialChromeClient(this));
        // Page scripts reach WebPageJsBridge through the global name Overlay.
        this.addJavascriptInterface(new WebPageJsBridge(this), "Overlay");
        this.setOnTouchListener(new InterstitialTouchListener(this));
        this.setWebViewClient(new WebPageClient(this, data));
        this.loadDataWithBaseURL(null, data.getContent(), "text/html", "UTF-8", null);

        this.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        this.getSettings().setJavaScriptEnabled(true);
        this.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
        this.getSettings().setAllowContentAccess(false);
        // These two file-URL settings exist only from Jelly Bean onward, hence the version check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            this.getSettings().setAllowFileAccessFromFileURLs(false);
            this.getSettings().setAllowUniversalAccessFromFileURLs(false);
        }
    }

    protected final void sendCloseEvent() {
        // Dialog ads and other ads send different codes for both close and start.
        if (adData.isDialog()) {
            this.listener.onThirdPartyEvent(this.buildEvent("45"));
        } else {
            this.listener.onThirdPartyEvent(this.buildEvent("25"));
        }
    }

    final void sendStartEvent() {
        if (adData.isDialog()) {
            this.listener.onThirdPartyEvent(this.buildEvent("44"));
        } else {
            this.listener.onThirdPartyEvent(this.buildEvent("24"));
        }
    }

    final StatisticsEvent buildEvent(String event) {
        // For example, an api URL of a?e=%event% with code 45 becomes a?e=45, with every
        // placeholder replaced; without a placeholder the result is null.
        if (adData.getApiUrl().contains("%event%")) {
            return StatisticsEvent.create(adData.getApiUrl().replace("%event%", event));
        }
        return null;
    }

    /**
     * A click ends the ad, so later navigations are not taken as clicks.
     */
    final void onLinkClicked() {
        hasFinished = true;
    }

    /**
     * Called once canClose has torn the ad down: ends it and sends the closing event.
     */
    final void dismiss() {
        hasFinished = true;
        sendCloseEvent();
    }

    public void setListener(@NonNull InterstitialEventListener listener) {
        this.listener = listener;
    }
}
