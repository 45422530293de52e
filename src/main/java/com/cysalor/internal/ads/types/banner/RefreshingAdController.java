/*
 * Shows a WebAdView banner in a container and reloads it on a timer. show wires click and ready
 * handling, window visibility and screen listeners, starts the refresh countdown, and schedules
 * the clickable delay and the close button. The countdown runs only while visible; pausing adds
 * visible time to a running total and resuming reposts the remainder. When the countdown ends,
 * listener.onAttachRequested asks for a new banner; a close or click first tears the banner down
 * and restarts the countdown with its own delay. onDetach removes receivers, listeners, timers,
 * the web view and the container, and clears all handler callbacks.
 */
package com.cysalor.internal.ads.types.banner;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;

import com.cysalor.internal.ads.AdEventListener;
import com.cysalor.internal.ads.AdPresenter;
import com.cysalor.internal.statistics.StatisticsReporter;
import com.cysalor.internal.ui.AdContainerView;
import com.cysalor.internal.ui.VisibilityListener;
import com.cysalor.internal.device.ViewUtils;

/**
 * Control view showing logic
 */
public final class RefreshingAdController extends AdPresenter<WebAdView, BannerAd> {

    /**
     * This main-looper handler is shared with WebAdEventsHandler; removeCallbacksAndMessages(null)
     * on it cancels every pending refresh, enable and close-button post at once.
     */
    final Handler handler = new Handler(Looper.getMainLooper());
    private final VisibilityListener visibilityListener = new WindowVisibilityListener(this);
    Runnable refreshRunnable;
    /**
     * Holds the full delay of the current countdown in milliseconds; it keeps its previous value,
     * initially 60000, when startRefreshTimer receives zero or less.
     */
    Long refreshDelayMs = 60_000L;
    /**
     * visibleElapsedMs is visible time already counted against refreshDelayMs, and lastResumeTime
     * is the uptime at which the banner last became visible.
     */
    long visibleElapsedMs = 0;
    long lastResumeTime;
    int windowVisibility;
    private BroadcastReceiver screenReceiver;


    public RefreshingAdController(AdContainerView container, WebAdView view, BannerAd creative,
                                  AdEventListener listener) {
        super(container, view, creative, listener);
        // Seeding windowVisibility from the container lets ScreenStateReceiver act before any
        // visibility change has been reported.
        windowVisibility = container.getWindowVisibility();
    }

    @Override
    public final boolean show() {
        WebAdListener webAdListener = new WebAdEventsHandler(this);
        view.setEventsListener(webAdListener);
        container.addOnWindowVisibilityChangedListener(visibilityListener);
        startRefreshTimer(creative.getRefreshTime());
        // the view becomes clickable only after the configured delay
        handler.postDelayed(() -> view.setEnabled(true), creative.getClickableDelayMills());
        container.addView(view);
        if (creative.isNeedAddCloseButton()) {
            // For example, cdd 120 posts the button after 120000 ms, cdd 5 starts a 5-second
            // container timer, and cdd 0 or below shows the button at once.
            if (creative.getClosableDelay() > 99) {
                // long delays are posted on the handler instead of the container timer
                handler.postDelayed(this::showCloseButton, creative.getClosableDelay() * 1000L);
            } else if (creative.getClosableDelay() > 0) {
                container.addTimer(AdContainerView.RIGHT_TOP, creative.getClosableDelay(),
                        this::showCloseButton);
            } else {
                showCloseButton();
            }
        }

        screenReceiver = new ScreenStateReceiver(this);
        final IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_OFF);
        filter.addAction(Intent.ACTION_USER_PRESENT);
        // Screen-off pauses and unlock resumes the countdown through ScreenStateReceiver; onDetach
        // unregisters it.
        container.getContext().registerReceiver(screenReceiver, filter);
        return true;
    }

    private void unregisterScreenReceiver() {
        // onDetach can run more than once, for example after a click or close and again later.
        // Unregistering a receiver that is no longer registered throws IllegalArgumentException,
        // and that is swallowed here.
        try {
            container.getContext().unregisterReceiver(screenReceiver);
        } catch (Exception e) {
            //ignore
        }
    }

    /**
     * Schedules next refresh after refreshTime passed
     */
    void startRefreshTimer(int refreshTime) {
        // Resetting the elapsed time makes the new countdown start from its full delay, e.g.
        // refreshTime 30 gives 30000 ms.
        lastResumeTime = SystemClock.uptimeMillis();
        visibleElapsedMs = 0;
        refreshRunnable = () -> {
            // Clearing the field marks the countdown as finished, so later visibility changes do
            // not repost it.
            refreshRunnable = null;
            listener.onAttachRequested();
        };
        if (refreshTime > 0) {
            refreshDelayMs = refreshTime * 1000L;
            handler.postDelayed(refreshRunnable, refreshDelayMs);
        }
    }

    private void showCloseButton() {
        // the button is added through the main thread handler
        handler.post(() -> container.addCloseButton(AdContainerView.RIGHT_TOP,
                creative.getCloseButtonImage(), this::onCloseClicked));
    }

    private void onCloseClicked() {
        // The teardown and callback clearing must come before startRefreshTimer; starting the
        // timer first would let the clear cancel the new countdown.
        onDetach();
        listener.onDismissed();
        handler.removeCallbacksAndMessages(null);
        startRefreshTimer(creative.getCloseRefreshTime());
        if (creative.getType().equals(BannerAdParser.ABU_TYPE)) {
            StatisticsReporter
                    .getInstance()
                    .logEvent(creative.getApCloseEvent());
        }
    }

    @Override
    public final boolean isReady() {
        return ViewUtils.isViewShown(container);
    }

    @Override
    public final void onDetach() {
        unregisterScreenReceiver();
        container.removeOnWindowVisibilityChangedListener(visibilityListener);
        container.removeTimer();
        container.removeCloseButton();
        view.destroyWebView();
        handler.removeCallbacksAndMessages(null);
        container.destroyContainer();
    }

    void cancelRefresh() {
        if (refreshRunnable != null) {
            handler.removeCallbacks(refreshRunnable);
        }
    }

    /**
     * Resumes the refresh countdown when visible, pauses it otherwise
     */
    void onVisibilityChanged(int visibility) {
        // For example, with a 30000 ms delay shown for 12000 ms and then hidden, the runnable is
        // reposted with 18000 ms on return. A negative remainder is raised to 1000 ms, while an
        // exact zero stays zero.
        if (visibility == View.VISIBLE) {
            lastResumeTime = SystemClock.uptimeMillis();
            if (refreshRunnable != null) {
                cancelRefresh();
                long newDelay = refreshDelayMs - visibleElapsedMs;
                if (newDelay < 0L) newDelay = 1000L;
                handler.postDelayed(refreshRunnable, newDelay);
            }
        } else {
            visibleElapsedMs += SystemClock.uptimeMillis() - lastResumeTime;
            cancelRefresh();
        }
    }

}
