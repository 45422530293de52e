package com.cysalor;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;

import com.cysalor.internal.BannerAdType;
import com.cysalor.internal.ads.Creative;
import com.cysalor.internal.ui.AdContainerView;
import com.cysalor.internal.ui.AdOverlay;
import com.cysalor.internal.ui.VisibilityListener;
import com.cysalor.internal.device.DeviceInfo;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * An {@link AirnowAppBanner} shows a banner ad at the bottom of the given activity's content.
 * Ads are loaded via the {@code load()} method.
 *
 * Width and height can be manually specified via the {@code setSize()} method. If width or height
 * represent areas smaller than 300x50 they will be ignored.
 *
 * Ads can be linked with specific placements via the {@code setPlacementName()} method.
 *
 * Events are reported to an {@link AirnowBannerAdListener}.
 */
public class AirnowAppBanner {
    /** Visible time in milliseconds before a new ad request is made. */
    static final long REFRESH_INTERVAL = 45000L;

    private final AtomicBoolean loading = new AtomicBoolean(false);
    final AtomicBoolean destroyed = new AtomicBoolean(false);
    private int height = 0;
    private int width = 0;
    private String requestAgent;
    private String placementName;

    final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Full-width wrapper pinned to the bottom of the activity content, with the ad centered inside
     * it.
     */
    private final RelativeLayout container;
    final AdContainerView adView;
    private final Activity activity;

    public AirnowAppBanner(Activity activity){
        this.activity = activity;

        RelativeLayout.LayoutParams inner = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        adView = new AdOverlay(activity);
        adView.setLayoutParams(inner);
        container = new RelativeLayout(activity);
        RelativeLayout.LayoutParams containerParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        containerParams.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
        containerParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
        inner = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        inner.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
        inner.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
        container.removeView(adView);
        container.addView(adView, inner);
        // Adds the banner on top of the activity's existing content view rather than replacing it.
        activity.addContentView(container, containerParams);
        // The starting visibility is recorded so that later changes are compared against the real
        // initial state.
        visibility = adView.getWindowVisibility();
        elapsedMillis = 0;
        adView.addOnWindowVisibilityChangedListener(visibilityListener);
        // Detaching the ad view tears the banner down, which also unregisters the screen receiver.
        adView.addOnDetachListener(this::destroy);

        // Track screen on/off events
        receiver = new BannerReceiver(this);
        IntentFilter receiverFilter = new IntentFilter(Intent.ACTION_SCREEN_OFF);
        receiverFilter.addAction(Intent.ACTION_USER_PRESENT);
        // Registered on the ad view's context. It must be unregistered in destroy() or it outlives
        // the banner.
        adView.getContext().registerReceiver(receiver, receiverFilter);
    }

    public void setSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public void setRequestAgent(@NonNull String requestAgent) {
        this.requestAgent = requestAgent;
    }

    public void setPlacementName(@NonNull String placementName) {
        this.placementName = placementName;
    }

    public void load() {
        // Only the first call proceeds. loading is never cleared here, so every later call reports
        // "Ad already active".
        if(!loading.compareAndSet(false, true)) {
            if(adListener != null) adListener.onAdLoadFailure("Ad already active");
            return;
        }

        // ensure size fits device
        int dw = DeviceInfo.getScreenWidthDp(container.getContext());
        int dh = DeviceInfo.getScreenHeightDp(container.getContext());
        // Custom sizes apply only from 300x50 upward and are clamped to the screen. For example,
        // 400x60 on a 360-wide screen requests 360x60. Smaller sizes send 0x0. The constructor
        // takes height before width.
        if(width > 299 && height > 49) {
            bannerAd = new BannerAdType(activity, requestAgent, placementName, Math.min(dh, height), Math.min(dw, width));
        } else {
            bannerAd = new BannerAdType(activity, requestAgent, placementName, 0, 0);
        }
        bannerAd.load(new BannerLoadListener(this));
    }

    /**
     * Deconstructs the ad container by clearing the event listeners and allowing the garbage
     * collector to clean up the ad view hierarchy.
     */
    public void destroy() {
        destroyed.set(true);

        // The catch keeps a second destroy (manual, then on detach) from failing, since Android
        // throws when unregistering an unregistered receiver.
        try {adView.getContext().unregisterReceiver(receiver);} catch (Exception e2) {}
        adView.removeOnWindowVisibilityChangedListener(visibilityListener);
        // Drops every pending post on this handler, including a scheduled refresh.
        handler.removeCallbacksAndMessages(null);

        if(loading.get()) {
            // onAdClosed fires only if a load was started and cancel detached an attached ad.
            if(bannerAd.cancel() && adListener != null) adListener.onAdClosed();
        }
    }

    AirnowBannerAdListener adListener;
    public void setBannerAdListener(AirnowBannerAdListener adListener) {
        this.adListener = adListener;
    }

    // track visibility

    private final VisibilityListener visibilityListener = new BannerVisibilityListener(this);

    // ad and refresh state

    BannerAdType bannerAd;
    long elapsedMillis;
    int visibility;
    long visibleSince;
    Runnable refreshRunnable;

    // track screen state

    private BroadcastReceiver receiver;

    final void cancelRefresh() {
        if(refreshRunnable != null) handler.removeCallbacks(refreshRunnable);
    }

    /**
     * Turns tracking on/off based on visibility.
     *
     * @param banner The banner whose visibility changed.
     * @param visibility The new visibility.
     */
    static void setAdVisibility(AirnowAppBanner banner, int visibility) {

        // is visible?
        boolean shown = visibility == View.VISIBLE;

        // The refresh is paced by accumulated visible time. If 30000 ms were visible before
        // hiding, the reshow waits 15000 ms. Past 45000 ms it waits 1000 ms, and exactly 45000 ms
        // posts with no delay.
        if(shown) {
            banner.visibleSince = SystemClock.uptimeMillis();

            if (banner.refreshRunnable != null) {
                banner.cancelRefresh();
                long d = REFRESH_INTERVAL - banner.elapsedMillis;
                if (d < 0) d = 1000;
                banner.handler.postDelayed(banner.refreshRunnable, d);
            }
        } else {
            // Adds only the span since the last time the banner became visible.
            banner.elapsedMillis += SystemClock.uptimeMillis() - banner.visibleSince;
            banner.cancelRefresh();
        }
    }

    static void showAd(AirnowAppBanner banner, Creative creative) {
        // resize widget
        banner.adView.resizeContainer(creative);

        banner.bannerAd.show(banner.adView, creative, new AppBannerAdListener(banner, creative));

        // Reported after show() is called, not after rendering completes.
        if(banner.adListener != null) banner.adListener.onAdOpened();
    }

    static long resetElapsedMillis(AirnowAppBanner banner) {
        banner.elapsedMillis = 0L;
        // Always returns 0.
        return 0L;
    }
}
