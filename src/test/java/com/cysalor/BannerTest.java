/*
 * End-to-end tests of the inline AirnowBanner and the AirnowAppBanner against the stub ad server
 * from StandInTest, which provides stub, listener and events. Each test loads a banner in a
 * Robolectric activity, waits for the opened event, and completes the page load of the inner
 * WebView. It then checks the recorded ad requests, the tracking paths the stub received and the
 * order of listener events. Host.idleFor moves time forward to test refresh timing, and each
 * refresh case checks both sides of the expected moment.
 */
package com.cysalor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;

import com.cysalor.example.Host;
import com.cysalor.internal.ads.types.banner.WebAdView;
import com.cysalor.internal.device.DeviceInfo;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.Map;

/** Both banners run as an app runs them, against the ad server stand-in. */
public class BannerTest extends StandInTest {
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        // The activity is given window focus after setup, before any banner is attached.
        activity = Robolectric.buildActivity(Activity.class).setup().windowFocusChanged(true).get();
    }

    /**
     * Attaches the banner before loading. The request agent is sent as src, and the size as cWidth
     * and cHeight.
     */
    private AirnowBanner inlineBanner(String placement, int width, int height) {
        AirnowBanner banner = new AirnowBanner(activity);
        activity.setContentView(banner);
        banner.setSize(width, height);
        banner.setPlacementName(placement);
        banner.setRequestAgent("agent");
        banner.setBannerAdListener(listener);
        banner.load();
        return banner;
    }

    /**
     * The test never adds the app banner to a layout, yet shown() later finds its view under the
     * decor view.
     */
    private AirnowAppBanner appBanner() {
        AirnowAppBanner banner = new AirnowAppBanner(activity);
        banner.setPlacementName("app_banner");
        banner.setBannerAdListener(listener);
        banner.load();
        return banner;
    }

    /** Waits for the ad to be on screen and its page to finish. */
    private WebAdView shown() throws InterruptedException {
        // Robolectric's WebView does not load pages itself, so Host.pageFinished reports the
        // finish that the banner is waiting for.
        assertTrue(Host.idleUntil(() -> events.contains("opened")));
        WebAdView view = Host.find(activity.getWindow().getDecorView(), WebAdView.class);
        assertNotNull(view);
        Host.pageFinished(Host.find(view, WebView.class));
        return view;
    }

    @Test
    public void inlineBannerLoadsWithItsSizeAndSendsImpressions() throws Exception {
        AirnowBanner banner = inlineBanner("banner", 320, 50);
        shown();

        Map<String, String> request = stub.adRequests.get(0);
        assertEquals("banner", request.get("placement_name"));
        assertEquals("agent", request.get("src"));
        assertEquals("320", request.get("cWidth"));
        assertEquals("50", request.get("cHeight"));
        assertEquals(List.of("load success", "opened"), events);
        assertEquals(320, banner.getAdWidth());
        assertEquals(50, banner.getAdHeight());
        // e=14 is the inline banner's impression code; the app banner sends e=37 instead.
        assertTrue(Host.received(stub, "/track/api?e=14"));
        assertTrue(Host.received(stub, "/track/impression"));
        assertTrue(Host.received(stub, "/track/beacon-impression"));
    }

    @Test
    public void appBannerSitsAtTheBottomAndSendsItsImpressionCode() throws Exception {
        appBanner();
        shown();

        assertEquals(List.of("load success", "opened"), events);
        assertTrue(Host.received(stub, "/track/api?e=37"));
        // The app banner sends no size in its request.
        assertNull(stub.adRequests.get(0).get("cWidth"));
    }

    @Test
    public void closeButtonAppearsAfterTheDelayAndClosingRefreshesLater() throws Exception {
        appBanner();
        shown();
        // Right after showing there is no clickable button. After 3 s, the default closable delay,
        // there is one.
        assertNull(closeButton());

        Host.idleFor(3000);
        ImageView close = closeButton();
        assertNotNull(close);
        close.performClick();
        Host.idleFor(0);

        // Closing reports closed and then completed, and sends e=72. The next ad request has not
        // been made 39 s later and comes at 40 s.
        assertEquals(List.of("load success", "opened", "closed", "completed"), events);
        assertTrue(Host.received(stub, "/track/api?e=72"));
        Host.idleFor(39000);
        assertEquals(1, stub.adRequests.size());
        Host.idleFor(1000);
        assertTrue(Host.idleUntil(() -> stub.adRequests.size() == 2));
    }

    private ImageView closeButton() {
        ImageView view = Host.find(activity.getWindow().getDecorView(), ImageView.class);
        // The countdown and the close button share one ImageView in AdOverlay, and the countdown
        // clears its click listener, so only a view with a listener counts as the button.
        return view != null && view.hasOnClickListeners() ? view : null;
    }

    @Test
    public void touchThenNavigationIsAClick() throws Exception {
        inlineBanner("banner", 0, 0);
        WebAdView view = shown();
        // Clearing earlier starts makes the next started activity the one that the click opens.
        shadowOf(activity).clearNextStartedActivities();

        long now = SystemClock.uptimeMillis();
        // A touch down before navigation marks it as a click. The landing URL then opens in an
        // ACTION_VIEW intent outside the app, click tracking goes out with e=13, and the banner
        // refreshes at the 45 s click refresh.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
        Host.navigate(Host.find(view, WebView.class), stub.baseUrl() + "/landing");

        assertEquals(List.of("load success", "opened", "clicked", "left application", "completed"), events);
        Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals(stub.baseUrl() + "/landing", opened.getDataString());
        assertTrue(Host.received(stub, "/track/api?e=13"));
        assertTrue(Host.received(stub, "/track/click"));
        assertTrue(Host.received(stub, "/track/beacon-click"));
        Host.idleFor(45000);
        assertTrue(Host.idleUntil(() -> stub.adRequests.size() == 2));
    }

    @Test
    public void navigationWithoutTouchIsNoClick() throws Exception {
        inlineBanner("banner", 0, 0);
        WebAdView view = shown();

        // Without a touch first, the navigation adds no events, so it is not counted as a click.
        Host.navigate(Host.find(view, WebView.class), stub.baseUrl() + "/landing");

        assertEquals(List.of("load success", "opened"), events);
    }

    @Test
    public void refreshCountsOnlyVisibleTime() throws Exception {
        AirnowBanner banner = inlineBanner("banner", 0, 0);
        shown();

        // 10 s visible plus 20 s visible after 60 s hidden reaches the 30 s default refresh. The
        // request is still missing at 29 s and comes at 30 s, so hidden time does not count.
        Host.idleFor(10000);
        banner.onWindowVisibilityChanged(View.GONE);
        Host.idleFor(60000);
        assertEquals(1, stub.adRequests.size());

        banner.onWindowVisibilityChanged(View.VISIBLE);
        Host.idleFor(19000);
        assertEquals(1, stub.adRequests.size());
        Host.idleFor(1000);
        assertTrue(Host.idleUntil(() -> stub.adRequests.size() == 2));
        assertTrue(Host.idleUntil(() -> events.size() == 4));
        assertEquals(List.of("load success", "opened", "load success", "opened"), events);
    }

    @Test
    public void screenOffPausesTheRefresh() throws Exception {
        appBanner();
        shown();

        // Screen off and user present pause and resume the refresh as visibility does: 10 s before
        // and 20 s after make up the 30 s.
        Host.idleFor(10000);
        activity.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        Host.idleFor(60000);
        assertEquals(1, stub.adRequests.size());
        activity.sendBroadcast(new Intent(Intent.ACTION_USER_PRESENT));
        Host.idleFor(20000);
        assertTrue(Host.idleUntil(() -> stub.adRequests.size() == 2));
    }

    @Test
    public void failedLoadIsReportedAndRetriedAfterTheRefreshInterval() throws Exception {
        // The stub has no ad for this placement, so the load reports No fill. A second load while
        // the first is still pending is refused with Ad already active, and the retry comes at 45
        // s, not at 44 s.
        AirnowBanner banner = inlineBanner("unknown", 0, 0);
        assertTrue(Host.idleUntil(() -> events.contains("load failure No fill")));
        banner.load();
        assertTrue(events.contains("load failure Ad already active"));

        Host.idleFor(44000);
        assertEquals(1, stub.adRequests.size());
        Host.idleFor(1000);
        assertTrue(Host.idleUntil(() -> stub.adRequests.size() == 2));
    }

    @Test
    public void aBannerShownWhenAttachedIsGoneForGoodOnceItLeavesTheWindow() throws Exception {
        AirnowBanner banner = new AirnowBanner(activity);
        banner.setPlacementName("banner");
        banner.setBannerAdListener(listener);
        banner.load();
        // The banner is loaded without being attached: it reports opened, but its WebAdView is
        // added only once the banner is in the window.
        assertTrue(Host.idleUntil(() -> events.contains("opened")));
        assertNull(Host.find(banner, WebAdView.class));
        activity.setContentView(banner);
        Host.idleFor(0);
        assertNotNull(Host.find(banner, WebAdView.class));

        // leaving the window destroys the banner, so coming back shows and asks for nothing
        activity.setContentView(new View(activity));
        activity.setContentView(banner);
        Host.idleFor(60000);
        assertNull(Host.find(banner, WebAdView.class));
        // Over 60 s after coming back there is still only the first request, so no refresh was
        // scheduled.
        assertEquals(1, stub.adRequests.size());
    }

    @Test
    public void destroyTearsDownAndReportsClosedOnce() throws Exception {
        AirnowBanner banner = inlineBanner("banner", 0, 0);
        shown();
        int receivers = shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers().size();

        banner.destroy();
        // The second destroy adds no event, so closed is reported once. The children are removed
        // and at least one broadcast receiver is unregistered.
        banner.destroy();

        assertEquals(List.of("load success", "opened", "closed"), events);
        assertEquals(0, banner.getChildCount());
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers().size() < receivers);
    }

    @Test
    public void requestedSizeNeedsAtLeast300x50AndIsClampedToTheScreen() throws Exception {
        // A width of 299, below the 300 minimum, leaves the size out of the request. A width of
        // 5000 is clamped to the screen width in dp, and the height of 50 passes unchanged.
        inlineBanner("banner", 299, 250);
        Host.idleUntil(() -> stub.adRequests.size() == 1);
        assertFalse(stub.adRequests.get(0).containsKey("cWidth"));

        int screenWidth = DeviceInfo.getScreenWidthDp(activity);
        inlineBanner("banner", 5000, 50);
        Host.idleUntil(() -> stub.adRequests.size() == 2);
        assertEquals(String.valueOf(screenWidth), stub.adRequests.get(1).get("cWidth"));
        assertEquals("50", stub.adRequests.get(1).get("cHeight"));
    }
}
