/*
 * Checks the rewarded parts on their own with RobolectricTestRunner and no stub server. The tests
 * cover RewardedAdParser on envelopes whose adm is the shared INLINE VAST, the clamping of
 * AirnowReward amounts, and the messenger from ViewUtils.createRewardedMessenger forwarding codes
 * to listener callbacks. The last test switches VPAID events in VideoAdView, driven through the
 * vpaidNative JavaScript bridge, into calls on a recording listener.
 */
package com.cysalor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Message;
import android.os.Messenger;

import com.cysalor.example.Callbacks;
import com.cysalor.example.Host;
import com.cysalor.internal.ads.payload.AdPayload;
import com.cysalor.internal.ads.types.rewarded.AirnowReward;
import com.cysalor.internal.ads.types.rewarded.RewardedAdData;
import com.cysalor.internal.ads.types.rewarded.RewardedAdParser;
import com.cysalor.internal.ads.types.vast.BaseVastEventListener;
import com.cysalor.internal.ads.types.vast.VastVideoAd;
import com.cysalor.internal.ads.types.vast.VastParser;
import com.cysalor.internal.ads.types.vpaid.VideoAdView;
import com.cysalor.internal.ads.types.vpaid.VpaidWebView;
import com.cysalor.internal.device.ViewUtils;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** The rewarded parser, reward clamping, the messenger's event codes and the VPAID event switch. */
@RunWith(RobolectricTestRunner.class)
public class RewardedRulesTest {

    /**
     * Adds INLINE as adm to the given data, overwriting any adm it held, so every envelope carries
     * a parsable VAST ad.
     */
    private static JSONObject answer(String adType, String data) throws Exception {
        JSONObject answer = new JSONObject("{\"status\":200,\"message\":\"Success\",\"adtype\":\"" + adType + "\"}");
        return answer.put("data", new JSONObject(data).put("adm", InterstitialRulesTest.INLINE));
    }

    @Test
    public void rewardedParserNeedsItsTypeVastAndAWholeReward() throws Exception {
        RewardedAdParser parser = new RewardedAdParser();
        // The lower-case type "rewarded" is accepted.
        assertTrue(parser.accepts(answer("rewarded", "{}")));
        // A VAST type is not a rewarded type.
        assertFalse(parser.accepts(answer("VAST", "{}")));
        // The data is replaced by one whose adm is not VAST, and the parser refuses it.
        assertFalse(parser.accepts(answer("REWARDED", "{}").put("data", new JSONObject("{\"adm\":\"<x/>\"}"))));

        // name becomes the label and value the amount; the 60000 ms duration comes from INLINE's
        // one-minute Duration.
        RewardedAdData ad = (RewardedAdData) parser.toEntity(answer("REWARDED", "{\"reward\":{\"name\":\"gems\",\"value\":3}}"));
        assertEquals("gems", ad.getReward().getLabel());
        assertEquals(3, ad.getReward().getAmount());
        assertEquals(60000, ad.getDuration());
        // No reward object means no entity.
        assertNull(parser.toEntity(answer("REWARDED", "{}")));
        // A non-numeric value also gives null rather than a zero reward.
        assertNull(parser.toEntity(answer("REWARDED", "{\"reward\":{\"name\":\"gems\",\"value\":\"many\"}}")));
    }

    @Test
    public void rewardsNeverGoBelowZero() {
        // -5 is clamped to 0 and the reward still counts as successful.
        assertEquals(0, AirnowReward.success("gems", -5).getAmount());
        assertTrue(AirnowReward.success("gems", -5).isSuccessful());
        // A failed reward has an empty label and amount 0.
        AirnowReward failure = AirnowReward.failure();
        assertFalse(failure.isSuccessful());
        assertEquals("", failure.getLabel());
        assertEquals(0, failure.getAmount());
    }

    @Test
    public void messengerCodesMapToTheRewardedCallbacks() throws Exception {
        List<String> events = new ArrayList<>();
        // The reward passed here is the one reported when the reward code arrives: gems, 3.
        Messenger messenger = ViewUtils.createRewardedMessenger(new ForwardingRewardedListener(new Callbacks(events)) { },
                AirnowReward.success("gems", 3));

        // Codes are sent one at a time with an idle after each, so callbacks arrive in send order.
        for (int code : new int[]{3, 6, 5, 0, 1, 2, 4, 9}) {
            Message message = Message.obtain();
            message.arg1 = code;
            messenger.send(message);
            Host.idleFor(0);
        }
        assertEquals(List.of("opened", "started", "reward gems 3", "clicked", "left application", "completed",
                "closed", "completed", "show failure Internal error", "completed"), events);
    }

    @Test
    public void vpaidEventSwitchTracksAndAsksTheCreative() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        VastVideoAd ad = new VastVideoAd();
        // Changing the MIME type to application/javascript makes the same document a VPAID
        // creative.
        assertTrue(VastParser.parseVast(InterstitialRulesTest.INLINE.replace("video/mp4", "application/javascript"), ad));
        assertTrue(ad.isVpaidCreative());
        VideoAdView view = new VideoAdView(activity, ad);
        activity.setContentView(view);
        List<String> calls = new ArrayList<>();
        view.setVastEventsListener(new BaseVastEventListener() {
            @Override public void onStarted() { calls.add("started"); }
            @Override public void onFinished() { calls.add("finished"); }
            @Override public void onClick(String url) { calls.add("click " + url); }
            @Override public void pause() { calls.add("pause"); }
            @Override public void resume() { calls.add("resume"); }
            @Override public void complete() { calls.add("complete"); }
            @Override public void trackEvent(String name, Object arg) { calls.add(name); }
            @Override public void onImpression() { calls.add("impression"); }
            @Override public void onEndCardClick(AdPayload ad) { calls.add("end card click"); }
            @Override public void mute() { calls.add("mute"); }
            @Override public void unmute() { calls.add("unmute"); }
            @Override public void onError() { calls.add("error"); }
            @Override public void onEndCardError() { calls.add("end card error"); }
        });
        VpaidWebView page = Host.find(view, VpaidWebView.class);

        try {
            // The volume is set to 0 before the volume event.
            Host.js(page, "vpaidNative", "setAdVolume", 0);
            // An unknown event name produces no listener call.
            Host.js(page, "vpaidNative", "eventReceived", "NoSuchEvent");
            // A volume change makes the view ask the creative for its volume through evaluated
            // JavaScript rather than calling the listener.
            Host.js(page, "vpaidNative", "eventReceived", "AdVolumeChange");
            assertEquals("getAdVolume();", shadowOf(page).getLastEvaluatedJavascript());
            // A duration change likewise asks the creative for its remaining time.
            Host.js(page, "vpaidNative", "eventReceived", "AdDurationChange");
            assertEquals("getAdRemainingTime();", shadowOf(page).getLastEvaluatedJavascript());
            // These nine events give ten calls, with "complete" following "closeLinear" in the
            // expected list.
            for (String event : new String[]{"AdStarted", "AdImpression", "AdVideoStart", "AdVideoFirstQuartile",
                    "AdVideoThirdQuartile", "AdPaused", "AdPlaying", "AdUserAcceptInvitation", "AdUserClose"}) {
                Host.js(page, "vpaidNative", "eventReceived", event);
            }
            // A click with a null URL is tracked as "click", then reported with the ad's
            // click-through in place of the URL.
            Host.js(page, "vpaidNative", "adClicked", null, "id", true);
            Host.idleFor(0);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        assertEquals(List.of("creativeView", "impression", "start", "firstQuartile", "thirdQuartile", "pause", "resume",
                "acceptInvitationLinear", "closeLinear", "complete", "click", "click " + ad.getVideoClickThrough()),
                calls);
    }
}
