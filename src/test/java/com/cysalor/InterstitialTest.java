/*
 * Drives AirnowInterstitial end to end through the inherited showInterstitial and landscape
 * helpers, for the placements "interstitial", "video", "video_endcard" and "nothing". The stub
 * server records ad requests and tracker hits, and the shared events list records listener
 * callbacks in order. The Host helpers find views, finish pages, call JavaScript bridges and move
 * video playback. Each test asserts the callback order, the tracker paths the stub received and
 * the link handed to the next started activity.
 */
package com.cysalor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.VideoView;

import com.cysalor.example.Host;
import com.cysalor.internal.ads.types.interstitial.InterstitialWebView;
import com.cysalor.internal.ads.types.vast.AdWebView;
import com.cysalor.internal.ads.types.vast.VastBaseView;
import com.cysalor.internal.ui.FileCache;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.List;

/** AirnowInterstitial run as an app runs it, with the host building the activity it starts. */
public class InterstitialTest extends StandInTest {

    /**
     * Sends one event at (1,1) with equal down and event times and no meta state, enough for the
     * views to treat it as a user touch.
     */
    private static void touch(View view, int action) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, 1, 1, 0));
    }

    /**
     * Pops the next activity start recorded by Robolectric's shadow application and returns its
     * data URI, or null when nothing was started.
     */
    private String openedLink() {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        return intent == null ? null : intent.getDataString();
    }

    @Test
    public void htmlInterstitialIsShownTrackedAndClosedByItsButton() throws Exception {
        ActivityController<AirnowActivity> ad = showInterstitial("interstitial");
        // The placement name reaches the server as placement_name in the first ad request.
        assertEquals("interstitial", stub.adRequests.get(0).get("placement_name"));

        // Impressions fire only once the page reports it has finished loading.
        Host.pageFinished(Host.find(ad, InterstitialWebView.class));
        assertTrue(Host.received(stub, "/track/impression"));
        assertTrue(Host.received(stub, "/track/beacon-impression"));
        assertTrue(Host.received(stub, "/track/api?e=43"));

        // The first ImageView in the activity is the close button.
        Host.find(ad, ImageView.class).performClick();
        // Runs the tasks the click posted, which deliver the close callbacks and finish the
        // activity.
        Host.idleFor(0);
        assertEquals(List.of("load success", "opened", "closed", "completed"), events);
        assertTrue(ad.get().isFinishing());
        // e=45 is sent on close, as e=43 was on show.
        assertTrue(Host.received(stub, "/track/api?e=45"));
    }

    @Test
    public void htmlInterstitialClicksOpenTheLink() throws Exception {
        ActivityController<AirnowActivity> ad = showInterstitial("interstitial");
        InterstitialWebView page = Host.find(ad, InterstitialWebView.class);
        Host.pageFinished(page);

        // A navigation with no touch is the page's own.
        assertFalse(Host.navigate(page, stub.baseUrl() + "/landing"));
        // An ACTION_UP touch marks the next navigation as a user click.
        touch(page, MotionEvent.ACTION_UP);
        // This time the navigation is intercepted and opened outside as the click.
        assertTrue(Host.navigate(page, stub.baseUrl() + "/landing"));
        // Once clicked, the ad has ended: a later navigation is no second click.
        Host.navigate(page, stub.baseUrl() + "/other");

        // Only one "clicked" appears, so the later navigation did not count as a second click.
        assertEquals(List.of("load success", "opened", "clicked", "left application", "completed"), events);
        assertEquals(stub.baseUrl() + "/landing", openedLink());
        assertTrue(Host.received(stub, "/track/click"));
        assertTrue(Host.received(stub, "/track/beacon-click"));
        assertTrue(ad.get().isFinishing());
    }

    @Test
    public void thePageOpensAndClosesThroughItsOverlayBridge() throws Exception {
        ActivityController<AirnowActivity> ad = showInterstitial("interstitial");
        InterstitialWebView page = Host.find(ad, InterstitialWebView.class);

        // Overlay.open counts as a click without any touch and opens the link straight away.
        Host.js(page, "Overlay", "open", stub.baseUrl() + "/landing");
        assertEquals(stub.baseUrl() + "/landing", openedLink());
        assertEquals(List.of("load success", "opened", "clicked", "left application", "completed"), events);

        // A fresh activity is shown with a cleared log, so the next list holds only its callbacks.
        events.clear();
        ad = showInterstitial("interstitial");
        Host.idleFor(1);
        Host.js(Host.find(ad, InterstitialWebView.class), "Overlay", "close");
        assertEquals(List.of("load success", "opened", "closed", "completed"), events);
        assertTrue(ad.get().isFinishing());
    }

    @Test
    public void backPressFinishesTheHtmlInterstitial() throws Exception {
        // Back press takes the same route as the close button and gives the same callbacks.
        ActivityController<AirnowActivity> ad = showInterstitial("interstitial");
        ad.get().onBackPressed();
        Host.idleFor(0);
        assertTrue(ad.get().isFinishing());
        assertEquals(List.of("load success", "opened", "closed", "completed"), events);
    }

    @Test
    public void noFillIsAReportedLoadFailure() throws Exception {
        // The stub has no ad for "nothing", so the load fails with the message "No fill".
        AirnowInterstitial interstitial = new AirnowInterstitial(RuntimeEnvironment.getApplication(), "nothing");
        interstitial.setInterstitialAdListener(listener);
        interstitial.load();
        // Waits for the first callback, because the request and its answer complete
        // asynchronously.
        assertTrue(Host.idleUntil(() -> !events.isEmpty()));
        assertEquals(List.of("load failure No fill"), events);
        assertFalse(interstitial.isLoaded());
    }

    @Test
    public void destroyCancelsTheLoadSoNoLateCallbackArrives() throws Exception {
        AirnowInterstitial interstitial = new AirnowInterstitial(RuntimeEnvironment.getApplication(), "interstitial");
        interstitial.setInterstitialAdListener(listener);
        interstitial.load();
        // destroy comes straight after load, while the request is still in flight.
        interstitial.destroy();
        // Waiting until the stub has the request ensures a response exists that could arrive late.
        assertTrue(Host.idleUntil(() -> stub.adRequests.size() == 1));
        // The real-time sleep and the scheduler idle give a late answer time to be delivered; none
        // may reach the listener.
        Thread.sleep(300);
        Host.idleFor(1000);
        assertTrue(events.isEmpty());
        assertFalse(interstitial.isLoaded());
    }

    /** Shows a VAST placement: the activity asks for landscape, and the player shows once it is. */
    private VideoView playVideo(ActivityController<AirnowActivity> ad) {
        // The activity asks for sensor landscape before any player exists.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, ad.get().getRequestedOrientation());
        // The VideoView is looked up in the activity returned by landscape, once it has turned.
        VideoView video = Host.find(landscape(ad), VideoView.class);
        assertNotNull(video);
        return video;
    }

    /**
     * listFiles returns null when the cache directory does not exist, so an empty array stands for
     * no files.
     */
    private static File[] cachedVideos() {
        File[] files = new File(FileCache.dirPath).listFiles();
        return files == null ? new File[0] : files;
    }

    @Test
    public void vastVideoPlaysToItsEndWithTrackersAndCloses() throws Exception {
        int cached = cachedVideos().length;
        ActivityController<AirnowActivity> ad = showInterstitial("video");
        // Loading the video placement downloads one file into the cache.
        assertEquals(cached + 1, cachedVideos().length);
        // No player exists until the activity is in landscape.
        assertNull(Host.find(ad, VideoView.class));
        VideoView video = playVideo(ad);
        assertEquals(List.of("load success", "opened"), events);

        // Steps 0, 2500, … 30000 give thirteen positions, passing each quartile and the 10-second
        // progress point.
        for (int position = 0; position <= 30000; position += 2500) {
            Host.playTo(video, position);
        }
        Host.finishVideo(video);

        assertEquals(List.of("load success", "opened", "closed", "completed"), events);
        for (String tracker : new String[]{"vast-impression", "creativeView", "start", "firstQuartile",
                "midpoint", "thirdQuartile", "progress10", "complete"}) {
            assertTrue(tracker, Host.received(stub, "/track/" + tracker));
        }
        // The cached file is removed once the video has completed.
        assertEquals(cached, cachedVideos().length);
        // The activity goes back to portrait once the video ends.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, ad.get().getRequestedOrientation());
        assertTrue(ad.get().isFinishing());
    }

    @Test
    public void skipButtonCountsDownThenSkips() throws Exception {
        ActivityController<AirnowActivity> ad = showInterstitial("video");
        VideoView video = playVideo(ad);
        Host.playTo(video, 1000);
        Button skip = Host.find(ad, Button.class);
        // At 1000 ms, 4 s remain before the 5000 ms point where skipping is allowed, so the button
        // reads "Skip in 4s".
        assertEquals("Skip in 4s", skip.getText().toString());
        // The button stays disabled while counting down.
        assertFalse(skip.isEnabled());

        Host.playTo(video, 5000);
        // At 5000 ms the label becomes "Skip Ad " with a trailing space and the button can be
        // clicked.
        assertEquals("Skip Ad ", skip.getText().toString());
        skip.performClick();
        Host.idleFor(0);

        assertTrue(Host.received(stub, "/track/skip"));
        assertEquals(List.of("load success", "opened", "closed", "completed"), events);
    }

    @Test
    public void tapOnTheVideoOpensItsClickThrough() throws Exception {
        ActivityController<AirnowActivity> ad = showInterstitial("video");
        VideoView video = playVideo(ad);
        // Clears earlier starts so openedLink reads only the one this tap causes.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        // ACTION_DOWN alone is enough on the video to count as a click.
        touch(video, MotionEvent.ACTION_DOWN);
        Host.idleFor(0);

        assertEquals(stub.baseUrl() + "/landing", openedLink());
        // The tap fires both the video's own click tracker and the general click tracker.
        assertTrue(Host.received(stub, "/track/video-click"));
        assertTrue(Host.received(stub, "/track/click"));
        assertEquals(List.of("load success", "opened", "clicked", "left application", "completed"), events);
    }

    /** Plays the end-card placement to its end, where the end card shows. */
    private AdWebView endCard(ActivityController<AirnowActivity> ad) throws Exception {
        // Plays the video to 10 s and ends it, after which the end card is shown.
        VideoView video = playVideo(ad);
        Host.playTo(video, 10000);
        Host.finishVideo(video);
        AdWebView card = Host.find(ad, AdWebView.class);
        assertEquals(View.VISIBLE, card.getVisibility());
        assertTrue(Host.received(stub, "/track/endcard-impression"));
        return card;
    }

    @Test
    public void endCardClosesClicksAndFailsAsTheHandlerSays() throws Exception {
        // close: its button comes after the configured delay
        ActivityController<AirnowActivity> ad = showInterstitial("video_endcard");
        endCard(ad);
        assertEquals(List.of("load success", "opened"), events);
        // The end card's close button appears only after its delay, so a second passes before the
        // overlay is clicked.
        Host.idleFor(1000);
        Host.find(ad, VastBaseView.class).overlayView.performClick();
        Host.idleFor(0);
        assertEquals(List.of("load success", "opened", "closed", "completed"), events);

        // click through the mraid bridge
        events.clear();
        ad = showInterstitial("video_endcard");
        // An mraid.open call from the end card is handled as a click.
        Host.js(endCard(ad), "mraid", "open", stub.baseUrl() + "/landing");
        assertTrue(Host.received(stub, "/track/endcard-click"));
        assertEquals(List.of("load success", "opened", "clicked", "left application", "completed"), events);
        // The link opened is the ad's redirect tracker, with the landing URL encoded into rurl.
        String throughTracker = stub.baseUrl() + "/track/redirect?ad=1&rurl="
                + URLEncoder.encode(stub.baseUrl() + "/landing", StandardCharsets.UTF_8);
        assertEquals(throughTracker, openedLink());

        // a tap on the card opens its click-through by way of the ad's click tracker
        ad = showInterstitial("video_endcard");
        AdWebView tapped = endCard(ad);
        Host.idleFor(500);
        touch(tapped, MotionEvent.ACTION_DOWN);
        Host.idleFor(0);
        assertEquals(throughTracker, openedLink());

        // a page error ends the ad as a show failure, with the companion error code
        events.clear();
        ad = showInterstitial("video_endcard");
        WebView card = endCard(ad);
        // Error -2 is fed straight to the WebViewClient as if the page failed to load.
        shadowOf(card).getWebViewClient().onReceivedError(card, -2, "failed", "about:blank");
        Host.idleFor(0);
        // The failure sends the error tracker with code 600 for the companion.
        assertTrue(Host.received(stub, "/track/error?code=600"));
        assertEquals(List.of("load success", "opened", "show failure Internal error", "completed"), events);
    }
}
