/*
 * Hosts a banner ad in a transparent web view centred inside a layout sized to the ad's dp
 * dimensions. The constructor configures the web view and wires two clients: one suppresses
 * alerts, the other reports loading and clicks back through this view's package-visible fields. It
 * then starts loading either the ad's tag or its URL. The view client sets loaded on the first
 * finished page, and it reads touched, which dispatchTouchEvent sets, to decide whether a
 * navigation is a click. setEventsListener replays onAdReady if the page finished before a
 * listener was attached.
 */
package com.cysalor.internal.ads.types.banner;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.view.MotionEvent;
import android.webkit.WebSettings;
import android.widget.RelativeLayout;

import com.cysalor.internal.ui.SafeWebView;
import com.cysalor.internal.device.DeviceInfo;
import com.cysalor.internal.device.ViewUtils;

import java.util.concurrent.atomic.AtomicBoolean;

@SuppressLint("ViewConstructor")
public final class WebAdView extends RelativeLayout {
    /**
     * Read by the view client, which skips onAdReady while this is still null.
     */
    WebAdListener listener;
    /**
     * Set by any touch that reaches this layout; while true, the view client reports navigations
     * as clicks instead of letting them load.
     */
    boolean touched;
    private SafeWebView webView;
    /**
     * compareAndSet in the view client flips this once, so onAdReady fires at most once from page
     * loading, and setEventsListener can replay it later.
     */
    final AtomicBoolean loaded = new AtomicBoolean(false);

    @SuppressLint({"ClickableViewAccessibility", "SetJavaScriptEnabled"})
    public WebAdView(final Context context, final BannerAd ad) {
        super(context);

        // The outer size is the ad's dp size in pixels, without the screen clamp that the inner
        // web view gets below.
        LayoutParams lp = new LayoutParams(
                ViewUtils.dpToPxRounded(context, ad.getWidth()),
                ViewUtils.dpToPxRounded(context, ad.getHeight()));
        lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
        this.setLayoutParams(lp);

        this.webView = new SafeWebView(this.getContext());
        this.webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        this.webView.getSettings().setJavaScriptEnabled(true);
        this.webView.setWebChromeClient(new WebAdChromeClient(this));
        this.webView.setWebViewClient(new WebAdViewClient(this));

        LayoutParams params;
        int screenWidth  = DeviceInfo.getScreenWidthDp(this.getContext());
        int screenHeight = DeviceInfo.getScreenHeightDp(this.getContext());
        // The clamp applies only when all four sizes are positive; otherwise the web view wraps
        // its content. For example, a 400x50 dp ad on a 360 dp wide screen at density 2 gets
        // 720x100 px.
        if ((ad.getWidth() > 0) && (ad.getHeight() > 0) && (screenWidth > 0) && (screenHeight > 0)) {
            // Pixels per dp, used to scale the clamped dp size; the int casts below truncate
            // rather than round.
            float density = ViewUtils.dpToPx(this.getContext(), 1);
            int actualWidth  = Math.min(screenWidth ,  ad.getWidth());
            int actualHeight = Math.min(screenHeight , ad.getHeight());
            params = new LayoutParams((int) (density * actualWidth ),
                                      (int) (density * actualHeight));
        } else {
            params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        }

        params.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        this.webView.setLayoutParams(params);

        this.webView.setId(ViewUtils.nextViewId());
        this.webView.setBackgroundColor(Color.TRANSPARENT);
        this.webView.setVerticalScrollBarEnabled(false);
        this.webView.setHorizontalScrollBarEnabled(false);
        // Consuming ACTION_MOVE keeps drags from reaching the page, while taps still pass through
        // to it.
        this.webView.setOnTouchListener((v, e) -> (e.getAction() == MotionEvent.ACTION_MOVE));

        // Tag type 4 loads the tag as a URL, any other positive type loads it as inline HTML, and
        // zero or below falls back to the ad URL.
        if (ad.getTagType() > 0) {
            if (ad.getTagType() == 4) {
                this.webView.loadUrl(ad.getTag());
            } else {
                this.webView.loadDataWithBaseURL(null, ad.getTag(), "text/html", "UTF-8", null);
            }
        } else {
            this.webView.loadUrl(ad.getUrl());
        }

        this.setBackgroundColor(Color.TRANSPARENT);
        this.addView(this.webView);
    }

    /**
     * eventsListener must be non-null if the page has already loaded, because it is called at once
     * in that case.
     */
    public final void setEventsListener(WebAdListener eventsListener) {
        this.listener = eventsListener;
        if (loaded.get()) {
            eventsListener.onAdReady();
        }
    }

    @Override
    protected final void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    /**
     * Called by the view client after a click. Once webView is null, later calls return at once,
     * and any throwable during teardown is ignored.
     */
    public final void destroyWebView() {
        if (this.webView != null) {
            try {
                this.removeView(this.webView);
                this.webView.stopLoading();
                this.webView.destroy();
                this.webView = null;
            } catch (Throwable ignored) {
            }
        }
    }

    @Override
    public final boolean dispatchTouchEvent(MotionEvent ev) {
        // Recorded before dispatch, so a navigation started by this very touch already sees
        // touched as true.
        this.touched = true;
        return super.dispatchTouchEvent(ev);
    }
}
