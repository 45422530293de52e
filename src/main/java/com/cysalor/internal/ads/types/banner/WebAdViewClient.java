package com.cysalor.internal.ads.types.banner;

import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.cysalor.internal.ads.payload.StringPayload;

final class WebAdViewClient extends WebViewClient {
    final WebAdView owner;

    WebAdViewClient(final WebAdView owner) {
        this.owner = owner;
    }

    @Override
    public final boolean shouldOverrideUrlLoading(WebView view, String url) {
        // Navigations with no prior touch are not reported. After a click the web view is torn
        // down and does not load the link, and listener must be set by then.
        if (owner.touched) {
            owner.listener.onAdClick(new StringPayload(url));
            owner.destroyWebView();
            return true;
        }
        return super.shouldOverrideUrlLoading(view, url);
    }

    @Override
    public final void onPageFinished(WebView view, String url) {
        // compareAndSet lets onAdReady fire here at most once even if several pages finish. With
        // no listener yet, the flag lets setEventsListener fire it later.
        if (owner.loaded.compareAndSet(false, true) && owner.listener != null) {
            owner.listener.onAdReady();
        }
        super.onPageFinished(view, url);
    }
}
