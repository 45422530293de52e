package com.cysalor;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;

import com.cysalor.internal.InlineAdType;
import com.cysalor.internal.ads.types.banner.BannerAd;
import com.cysalor.internal.ads.Creative;
import com.cysalor.internal.ui.AdOverlay;
import com.cysalor.internal.device.DeviceInfo;
import com.cysalor.internal.device.ZeroCheck;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * An {@link AirnowBanner} is a view that shows banner ads loaded via the {@code load()} method.
 *
 * Width and height can be manually specified via the {@code setSize()} method. If width or height
 * represent areas smaller than 300x50 they will be ignored.
 *
 * Ads can be linked with specific placements via the {@code setPlacementName()} method.
 *
 * Events are reported to an {@link AirnowBannerAdListener}.
 */
public class AirnowBanner extends AdOverlay {
    /** Visible time in milliseconds before a new ad request is made. */
    static final long REFRESH_INTERVAL = 45000L;

    private final AtomicBoolean loading = new AtomicBoolean(false);
    final AtomicBoolean destroyed = new AtomicBoolean(false);
    private Context context;
    private int height = 0;
    private int width = 0;
    int adWidth = 0;
    int adHeight = 0;
    private String requestAgent;
    private String placementName;

    final Handler handler = new Handler(Looper.getMainLooper());

    public AirnowBanner(@NonNull Context context) {
        super(context);
        init();
    }

    /** Constructor used in XML. */
    public AirnowBanner(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public AirnowBanner(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    @RequiresApi(api = 21)
    public AirnowBanner(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    // track visibility

    @Override
    public void onWindowVisibilityChanged(int visibility) {

        // inform super
        super.onWindowVisibilityChanged(visibility);

        // turn tracking on/off when visibility reaches zero
        if(ZeroCheck.isOneZero(this.visibility, visibility)) {
            this.visibility = visibility;
            setAdVisibility(this.visibility);
        }
    }

    /**
     * Turns tracking on/off based on visibility.
     *
     * @param visibility The new visibility.
     */
    final void setAdVisibility(int visibility) {

        // is visible?
        boolean shown = visibility == VISIBLE;

        // Timing works like AirnowAppBanner: 45000 ms of visible time minus the time already
        // accumulated. A negative remainder becomes 1000 ms.
        if(shown) {
            visibleSince = SystemClock.uptimeMillis();

            if (refreshRunnable != null) {
                cancelRefresh();
                long d = REFRESH_INTERVAL - elapsedMillis;
                if (d < 0) d = 1000;
                handler.postDelayed(refreshRunnable, d);
            }
        } else {
            // Only the span since the banner last became visible is added; cancelling stops the
            // countdown while hidden.
            elapsedMillis += SystemClock.uptimeMillis() - visibleSince;
            cancelRefresh();
        }
    }

    // ad and refresh state

    InlineAdType bannerAd;
    long elapsedMillis;
    int visibility;
    long visibleSince;
    Runnable refreshRunnable;

    // track screen state

    private BroadcastReceiver receiver;

    private void registerScreenReceiver() {
        receiver = new ScreenStateReceiver(this);
        IntentFilter receiverFilter = new IntentFilter(Intent.ACTION_SCREEN_OFF);
        receiverFilter.addAction(Intent.ACTION_USER_PRESENT);
        // Registered on the application context, which outlives this view, so destroy() must
        // unregister it.
        context.registerReceiver(receiver, receiverFilter);
    }

    /**
     * Manually sets size of the ad. Any value smaller than 300x50 will be ignored. Changing the
     * values will not result in the ad being resized, they only act as the value sent to get a
     * new ad and therefore do not affect an already created ad.
     *
     *
     * @param w The target ad width.
     * @param h The target ad height.
     */
    public void setSize(int w, int h) {
        // Stored only. It takes effect on the next load() and does not resize the current ad.
        width = w;
        height = h;
    }

    /**
     * Returns the width of the currently shown ad. If no ad is shown, returns 0.
     *
     * @return The width of the currently shown ad.
     */
    public int getAdWidth() {
        // Set only by updateAdSize for BannerAd ads, so other creatives leave it at 0 or its
        // previous value.
        return adWidth;
    }

    /**
     * Returns the height of the currently shown ad. If no ad is shown, returns 0.
     *
     * @return The height of currently shown ad.
     */
    public int getAdHeight() {
        return adHeight;
    }

    /**
     * Sets the request agent associated with the ad.
     *
     * @param s The request agent.
     */
    public void setRequestAgent(@NonNull String s) {
        requestAgent = s;
    }

    /**
     * Sets the placement linked with the ad. Placement only needs to be set before the ad is
     * loaded.
     *
     * @param s Placement name.
     */
    public void setPlacementName(@NonNull String s) {
        placementName = s;
    }

    private void init() {
        // The application context is used so the receiver and ad requests do not hold on to the
        // hosting activity.
        context = getContext().getApplicationContext();

        elapsedMillis = 0;
        // Seeds the value compared in onWindowVisibilityChanged with the real starting state.
        visibility = getWindowVisibility();
        RelativeLayout.LayoutParams layout = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        layout.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        setLayoutParams(layout);

        // Track screen on/off events
        registerScreenReceiver();

        // Close the ad after it leaves the window
        addOnDetachListener(this::destroy);
    }

    /**
     * Loads a new ad based on the set size and request agent. If an ad is already active, the
     * listener is notified of a load failure instead.
     */
    public void load() {

        // prevent duplicate loads
        if(!loading.compareAndSet(false, true)) {
            // loading is never cleared in this class, so only the first load() on an instance
            // fetches an ad.
            if(adListener != null)
                adListener.onAdLoadFailure("Ad already active");
            return;
        }

        // ensure size fits device
        int dw = DeviceInfo.getScreenWidthDp(context);
        int dh = DeviceInfo.getScreenHeightDp(context);
        // Sizes below 300x50 fall back to 0x0. Larger ones are clamped to the screen, so 728x90 on
        // a 412x800 screen requests 412x90. The constructor takes height before width.
        if(width > 299 && height > 49) {
            bannerAd = new InlineAdType(context, requestAgent, placementName, Math.min(dh, height), Math.min(dw, width));
        } else {
            bannerAd = new InlineAdType(context, requestAgent, placementName, 0, 0);
        }

        // fetch ad
        bannerAd.load(new BannerViewLoadListener(this));
    }

    /**
     * Deconstructs the ad container by clearing the event listeners and allowing the garbage
     * collector to clean up the ad view hierarchy.
     */
    public void destroy() {
        destroyed.set(true);

        // Exceptions are swallowed so that repeated destroy calls, manual and then on detach, do
        // not throw for an already-unregistered receiver.
        try {context.unregisterReceiver(receiver);} catch (Exception e2) {}
        handler.removeCallbacksAndMessages(null);

        if(loading.get()) {
            // The container is torn down and onAdClosed reported only when a load started and
            // cancel detached an attached ad.
            if(bannerAd.cancel()) {
                super.destroyContainer();
                if(adListener != null) adListener.onAdClosed();
            }
        }
    }

    // listeners

    AirnowBannerAdListener adListener;
    public void setBannerAdListener(AirnowBannerAdListener adListener) {
        this.adListener = adListener;
    }

    // refresh

    private void cancelRefresh() {
        if(refreshRunnable != null) handler.removeCallbacks(refreshRunnable);
    }

    static void updateAdSize(AirnowBanner banner, Creative creative) {
        if (creative instanceof BannerAd) {
            int screenWidth = DeviceInfo.getScreenWidthDp(banner.getContext());
            int screenHeight = DeviceInfo.getScreenHeightDp(banner.getContext());
            int width = ((BannerAd) creative).getWidth();
            int height = ((BannerAd) creative).getHeight();
            // clamp the ad size to the screen when the screen size is known
            banner.adWidth = screenWidth > 0 ? Math.min(screenWidth, width) : width;
            banner.adHeight = screenHeight > 0 ? Math.min(screenHeight, height) : height;
        }
    }

    static void showAd(AirnowBanner banner, Creative creative) {
        // Resizes before show() so the creative is laid out at its target size.
        banner.resizeContainer(creative);
        banner.bannerAd.show(banner, creative, new BannerAdListener(banner, creative));
        if (banner.adListener != null) {
            banner.adListener.onAdOpened();
        }
    }

    static long resetElapsedMillis(AirnowBanner banner) {
        // Always returns 0.
        banner.elapsedMillis = 0L;
        return 0L;
    }
}
