package com.cysalor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.Button;
import android.widget.VideoView;

import com.cysalor.example.Host;
import com.cysalor.internal.ads.types.rewarded.AirnowReward;
import com.cysalor.internal.ads.types.vast.VastBaseView;
import com.cysalor.internal.ads.types.vpaid.VpaidWebView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.List;
import java.util.Map;

import adserver.AdServerStub;

/** Rewarded video and VPAID creatives, run as an app runs them against the stand-in. */
public class RewardedTest extends StandInTest {

    /**
     * Loads a rewarded ad for the placement and shows it. The label and amount must match the
     * server's REWARD_NAME and REWARD_VALUE, which the server only sends when the request marks
     * the ad as rewarded. The user id set here comes back in the request form as rewarded_user_id.
     */
    private ActivityController<AirnowActivity> showRewarded(String placement) throws Exception {
        AirnowRewarded rewarded = new AirnowRewarded(RuntimeEnvironment.getApplication(), placement);
        rewarded.setUserId("user-7");
        rewarded.setRewardedAdListener(listener);
        rewarded.load();
        assertTrue(Host.idleUntil(rewarded::isLoaded));
        AirnowReward reward = rewarded.getReward();
        assertEquals(AdServerStub.REWARD_NAME, reward.getLabel());
        assertEquals(AdServerStub.REWARD_VALUE, reward.getAmount());
        // show is called a second time as a repeat; unlike showInterstitial, nothing here asserts
        // what the repeat does.
        rewarded.show();
        rewarded.show();
        // landscape rotates the activity only when no VastBaseView is found yet, so the later
        // Host.find calls see the video views.
        return landscape(Host.startedAdActivity());
    }

    private static final List<String> REWARDED_TO_THE_END = List.of("load success", "opened", "started",
            "reward coins 25", "closed", "completed");

    @Test
    public void rewardedVideoPlaysToItsRewardThenCloses() throws Exception {
        ActivityController<AirnowActivity> ad = showRewarded("rewarded");
        Map<String, String> request = stub.adRequests.get(0);
        assertEquals("true", request.get("rewarded"));
        assertEquals("rewarded", request.get("placement_name"));
        assertEquals("user-7", request.get("rewarded_user_id"));
        assertTrue(Host.find(ad, VastBaseView.class).rewarded);

        VideoView video = Host.find(ad, VideoView.class);
        for (int position = 0; position <= 30000; position += 2500) {
            Host.playTo(video, position);
        }
        Host.finishVideo(video);

        assertEquals(REWARDED_TO_THE_END, events);
        assertTrue(Host.received(stub, "/track/midpoint"));
        assertTrue(Host.received(stub, "/track/complete"));
        // No close was clicked, so finishing the video is what ends the activity.
        assertTrue(ad.get().isFinishing());
    }

    @Test
    public void skipIsOfferedAsARewardCountdownThenRewards() throws Exception {
        ActivityController<AirnowActivity> ad = showRewarded("rewarded");
        VideoView video = Host.find(ad, VideoView.class);
        Button skip = Host.find(ad, Button.class);
        // The VAST skipoffset is 00:00:05, so at 1000 ms the button counts down the 4 s left and
        // stays disabled.
        Host.playTo(video, 1000);
        assertEquals("Reward in 4s", skip.getText().toString());
        assertFalse(skip.isEnabled());

        // At 5000 ms the offset is reached. The click then sends the skip tracker and still earns
        // the reward, giving the same list as a full play.
        Host.playTo(video, 5000);
        skip.performClick();
        Host.idleFor(0);

        assertTrue(Host.received(stub, "/track/skip"));
        assertEquals(REWARDED_TO_THE_END, events);
    }

    @Test
    public void clickThroughOpensTheLinkAndAPlayerErrorIsAShowFailure() throws Exception {
        ActivityController<AirnowActivity> ad = showRewarded("rewarded");
        long now = SystemClock.uptimeMillis();
        Host.find(ad, VideoView.class).dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        Host.idleFor(0);
        // The link leaves as an Intent for a new activity, which the application shadow keeps for
        // reading.
        Intent link = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(stub.baseUrl() + "/landing", link.getDataString());
        // Clicking through counts as watched: the reward comes before the click.
        assertEquals(List.of("load success", "opened", "started", "reward coins 25", "clicked",
                "left application", "completed"), events);

        events.clear();
        ad = showRewarded("rewarded");
        shadowOf(Host.find(ad, VideoView.class)).getOnErrorListener().onError(new MediaPlayer(), 1, 0);
        Host.idleFor(0);
        assertTrue(Host.received(stub, "/track/error?code=400"));
        assertEquals(List.of("load success", "opened", "started", "show failure Internal error", "completed"), events);
    }

    @Test
    public void rewardedNeedsAContextAndAPlacement() {
        assertThrows(NullPointerException.class, () -> new AirnowRewarded((Context) null, "p"));
        assertThrows(IllegalArgumentException.class, () -> new AirnowRewarded(RuntimeEnvironment.getApplication(), ""));
    }

    /**
     * Idles first so that scripts the SDK queued in reply to the last bridge call have run, then
     * returns the last one the WebView shadow saw.
     */
    private static String lastScript(VpaidWebView page) {
        Host.idleFor(0);
        return shadowOf(page).getLastEvaluatedJavascript();
    }

    @Test
    public void vpaidInterstitialIsDrivenByItsBridgeToCompletion() throws Exception {
        ActivityController<AirnowActivity> ad = landscape(showInterstitial("vpaid"));
        VpaidWebView page = Host.find(ad, VpaidWebView.class);
        VastBaseView view = Host.find(ad, VastBaseView.class);

        Host.js(page, "vpaidNative", "onLoad");
        // onLoad is answered with vpaid.initAd, and AdLoaded with a request for the creative's
        // companions.
        assertTrue(lastScript(page).startsWith("vpaid.initAd("));
        Host.js(page, "vpaidNative", "eventReceived", "AdLoaded");
        assertEquals("getAdCompanions();", lastScript(page));
        Host.js(page, "vpaidNative", "eventReceived", "AdStarted");
        Host.js(page, "vpaidNative", "eventReceived", "AdImpression");
        Host.js(page, "vpaidNative", "setAdDuration", 30);
        // A duration of 30 with 20 s remaining means 10 s played. That is past the 5 s skipoffset,
        // so the skip button is live, and at the 00:00:10 progress offset, so progress10 is sent.
        Host.js(page, "vpaidNative", "setAdRemainingTime", 20L);
        Host.idleFor(0);
        assertEquals("Skip Ad ", view.skipButton.getText().toString());
        // The progress text shows the remaining time reported last, so 28 gives "28s".
        Host.js(page, "vpaidNative", "setAdRemainingTime", 28L);
        Host.idleFor(0);
        assertEquals("28s", view.progressText.getText().toString());
        // Volume 0 and then 80 sends mute and then unmute.
        Host.js(page, "vpaidNative", "setAdVolume", 0);
        Host.js(page, "vpaidNative", "setAdVolume", 80);
        Host.js(page, "vpaidNative", "eventReceived", "AdVideoMidpoint");
        Host.js(page, "vpaidNative", "eventReceived", "AdVideoComplete");
        Host.idleFor(0);

        for (String tracker : new String[]{"creativeView", "vast-impression", "progress10", "mute",
                "unmute", "midpoint", "complete"}) {
            assertTrue(tracker, Host.received(stub, "/track/" + tracker));
        }
        // An interstitial VPAID gives no started callback and no reward; AdVideoComplete is
        // followed by closed and completed.
        assertEquals(List.of("load success", "opened", "closed", "completed"), events);
    }

    @Test
    public void vpaidRewardedSkippedByTheCreativeStillRewards() throws Exception {
        // rewarded_vpaid gets the VPAID inline VAST inside a REWARDED answer. AdSkipped comes from
        // the creative, not the skip button, yet it still sends the skip tracker and the reward
        // before closed.
        ActivityController<AirnowActivity> ad = showRewarded("rewarded_vpaid");
        VpaidWebView page = Host.find(ad, VpaidWebView.class);
        Host.js(page, "vpaidNative", "onLoad");
        Host.js(page, "vpaidNative", "eventReceived", "AdLoaded");
        Host.js(page, "vpaidNative", "eventReceived", "AdStarted");
        Host.js(page, "vpaidNative", "eventReceived", "AdSkipped");
        Host.idleFor(0);

        assertTrue(Host.received(stub, "/track/skip"));
        assertEquals(List.of("load success", "opened", "reward coins 25", "closed", "completed"), events);
    }

    @Test
    public void vpaidUserCloseClosesTheAd() throws Exception {
        ActivityController<AirnowActivity> ad = landscape(showInterstitial("vpaid"));
        VpaidWebView page = Host.find(ad, VpaidWebView.class);
        Host.js(page, "vpaidNative", "onLoad");
        Host.js(page, "vpaidNative", "eventReceived", "AdStarted");
        Host.js(page, "vpaidNative", "eventReceived", "AdUserClose");
        Host.idleFor(0);

        assertTrue(Host.received(stub, "/track/closeLinear"));
        assertEquals(List.of("load success", "opened", "closed", "completed"), events);
        assertTrue(ad.get().isFinishing());
    }

    @Test
    public void vpaidSkipButtonStopsTheCreative() throws Exception {
        ActivityController<AirnowActivity> ad = landscape(showInterstitial("vpaid"));
        // The skip button is clicked before any bridge call, so the creative has not even reported
        // onLoad. Afterwards no VpaidWebView is left in the activity, which is why find gives
        // null.
        Host.find(ad, VastBaseView.class).skipButton.performClick();
        Host.idleFor(0);

        assertTrue(Host.received(stub, "/track/skip"));
        assertEquals(List.of("load success", "opened", "closed", "completed"), events);
        assertEquals(null, Host.find(ad, VpaidWebView.class));
    }

    @Test
    public void vpaidErrorOrTimeoutEndsTheAdAsAShowFailure() throws Exception {
        ActivityController<AirnowActivity> ad = landscape(showInterstitial("vpaid"));
        VpaidWebView page = Host.find(ad, VpaidWebView.class);
        // adError from the creative is handled like a player error: the Error URL gets code 400
        // and a show failure replaces closed.
        Host.js(page, "vpaidNative", "adError", "broken");
        Host.idleFor(0);
        assertTrue(Host.received(stub, "/track/error?code=400"));
        assertEquals(List.of("load success", "opened", "show failure Internal error", "completed"), events);

        // A creative that never says it loaded times out after its ten remaining-time polls.
        events.clear();
        landscape(showInterstitial("vpaid"));
        // No bridge calls are made, so only time ends this ad: nothing has happened at 4900 ms,
        // and the failure has arrived by 5100 ms.
        Host.idleFor(4900);
        assertEquals(List.of("load success", "opened"), events);
        Host.idleFor(200);
        assertEquals(List.of("load success", "opened", "show failure Internal error", "completed"), events);
    }
}
