/*
 * Checks what the SDK settings put into an ad request, how queued trackers are delivered, and how
 * VAST wrapper chains resolve or fail. The static consent and child-directed settings are reset
 * before each test, and test mode and the canned response are cleared after. This keeps one test's
 * settings from leaking into the next. load starts an AirnowInterstitial and waits for its first
 * listener event before the stub's recorded requests are read.
 */
package com.cysalor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.cysalor.example.Host;
import com.cysalor.internal.ads.types.vast.VastVideoAd;
import com.cysalor.internal.device.NetworkHelper;
import com.cysalor.internal.http.HttpClient;
import com.cysalor.internal.statistics.StatisticsEvent;
import com.cysalor.internal.statistics.StatisticsReporter;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.net.ServerSocket;
import java.util.List;
import java.util.Map;

/** What the settings put in the ad request, tracking delivery, and VAST wrapper chains. */
public class RequestAndTrackingTest extends StandInTest {
    /**
     * The consent fields are static on AirnowSdk and live for the whole process, so they are set
     * back to their unset values by reflection: GDPR no consent, CCPA and child-directed null.
     */
    @Before
    public void setUp() throws Exception {
        // Settings not yet made in this process
        ReflectionHelpers.setStaticField(AirnowSdk.class, "gdprConsent", AirnowConsent.NOCONSENT);
        ReflectionHelpers.setStaticField(AirnowSdk.class, "ccpaConsent", null);
        ReflectionHelpers.setStaticField(AirnowSdk.class, "childDirected", null);
    }

    /**
     * Clears test mode and the canned response so later tests go to the stub again.
     */
    @After
    public void testModeOff() {
        AirnowSdk.setTestMode(false);
        HttpClient.testResponseBody = "";
    }

    /**
     * Returns only after the listener has reported something, success or failure.
     */
    private AirnowInterstitial load(String placement) throws InterruptedException {
        AirnowInterstitial interstitial = new AirnowInterstitial(RuntimeEnvironment.getApplication(), placement);
        interstitial.setInterstitialAdListener(listener);
        interstitial.load();
        assertTrue(Host.idleUntil(() -> !events.isEmpty()));
        return interstitial;
    }

    @Test
    public void requestBodyCarriesTheSettingsAndTheDeviceFields() throws Exception {
        load("interstitial");
        // Defaults with nothing set: the GDPR word is noconsent, the CCPA, child-directed and
        // verification keys are absent, and optout is "false".
        Map<String, String> first = stub.adRequests.get(0);
        assertEquals(AirnowSdk.getApiKey(), first.get("APIKEY"));
        assertEquals(AirnowSdk.getAppId(), first.get("appId"));
        assertEquals("noconsent", first.get("gdprStatus"));
        assertFalse(first.containsKey("do_not_sell"));
        assertFalse(first.containsKey("is_child_directed"));
        assertFalse(first.containsKey("verification"));
        assertEquals("false", first.get("optout"));
        assertEquals("0", first.get("longitude"));
        assertTrue(first.containsKey("country"));
        assertEquals(RuntimeEnvironment.getApplication().getPackageName(), first.get("packageName"));
        assertEquals("11.4.4", first.get("sdkversion"));
        // "1" reports the Wi-Fi connection.
        assertEquals("1", first.get("wifi"));
        assertFalse(first.get("useragent").isEmpty());

        AirnowSdk.setGdprConsent(AirnowConsent.ACCEPTED);
        AirnowSdk.setCcpaConsent(true);
        AirnowSdk.setChildDirected(true);
        AirnowSdk.setOptOut(RuntimeEnvironment.getApplication(), true);
        AirnowSdk.setTestMode(true);
        events.clear();
        load("interstitial");

        Map<String, String> second = stub.adRequests.get(1);
        assertEquals("accept", second.get("gdprStatus"));
        // CCPA consent true is sent as do_not_sell "false", the inverse.
        assertEquals("false", second.get("do_not_sell"));
        assertEquals("true", second.get("is_child_directed"));
        assertEquals("true", second.get("optout"));
        // Test mode is sent as verification "true".
        assertEquals("true", second.get("verification"));
        // With these settings the request leaves out longitude and country.
        assertFalse(second.containsKey("longitude"));
        assertFalse(second.containsKey("country"));
        assertTrue(AirnowSdk.isOptOutEnabled(RuntimeEnvironment.getApplication()));
        // The opt-out is kept per application, which the @Before does not reset, so it is turned
        // off here by hand.
        AirnowSdk.setOptOut(RuntimeEnvironment.getApplication(), false);
    }

    @Test
    public void inTestModeASetTestResponseAnswersTheRequest() throws Exception {
        AirnowSdk.setTestMode(true);
        // In test mode this body answers the request instead of the network, so the stub records
        // nothing.
        HttpClient.testResponseBody = "{\"status\":200,\"message\":\"Success\",\"adtype\":\"DAU\",\"data\":{\"tag\":\"<p>\"}}";
        load("interstitial");

        assertEquals(List.of("load success"), events);
        assertTrue(stub.adRequests.isEmpty());
    }

    @Test
    public void consentStatesMapToTheirWords() {
        AirnowSdk.setGdprConsent(AirnowConsent.REJECTED);
        assertEquals("reject", AirnowSdk.getGdprConsentState());
        // A null consent maps back to noconsent.
        AirnowSdk.setGdprConsent(null);
        assertEquals("noconsent", AirnowSdk.getGdprConsentState());
        AirnowSdk.setCcpaConsent(false);
        assertEquals(Boolean.FALSE, AirnowSdk.getCcpaConsentState());
    }

    @Test
    public void trackersGoOutInOrderOnlyWhileTheProbeAnswers() throws Exception {
        // Binding to port 0 and closing the socket at once yields a port with no listener, so the
        // reachability probe fails.
        try (ServerSocket closed = new ServerSocket(0)) {
            NetworkHelper.probePort = closed.getLocalPort();
        }
        StatisticsReporter.getInstance().logEvent(StatisticsEvent.create(stub.baseUrl() + "/track/first"));
        Thread.sleep(500);
        // While the probe fails, the tracker is held rather than sent.
        assertTrue(stub.hits.isEmpty());

        NetworkHelper.probePort = stub.port();
        // Text that is not a URL gives no event.
        assertNull(StatisticsEvent.create("not a url"));
        // A null among the events is skipped, and the held first tracker is sent before these two.
        StatisticsReporter.getInstance().logEvent(StatisticsEvent.create(stub.baseUrl() + "/track/second"), null,
                StatisticsEvent.create(stub.baseUrl() + "/track/third"));

        assertTrue(Host.idleUntil(() -> stub.hits.size() == 3));
        // Delivery keeps the order in which trackers were logged, including the one held back.
        assertEquals(List.of("/track/first", "/track/second", "/track/third"), stub.hits);
    }

    @Test
    public void aWrapperChainResolvesToTheInlineAdKeepingEveryLevelsTrackers() throws Exception {
        AirnowInterstitial interstitial = load("wrapper");
        assertEquals(List.of("load success"), events);

        // The loaded ad is the inline video found at the end of the chain.
        VastVideoAd ad = (VastVideoAd) interstitial.ad;
        assertEquals(stub.baseUrl() + "/media/video.mp4", ad.getVideoWebUrl());
        // Two impression, error-405 and start trackers each: one from the wrapper and one from the
        // inline ad.
        assertEquals(2, ad.getEvents().getImpressionTrackers().length);
        assertEquals(2, ad.getEvents().getErrorTrackers("405").length);
        assertEquals(2, ad.getEvents().getEventTrackers("start").length);
    }

    @Test
    public void wrapperFailuresFailTheLoadAndSendTheirErrorCodes() throws Exception {
        // Each placement breaks the chain in its own way and is paired with the VAST error code it
        // must send.
        String[][] cases = {{"wrapper_notag", "300"}, {"wrapper_empty", "303"}, {"wrapper_text", "101"},
                {"wrapper_chain", "302"}};
        for (String[] failure : cases) {
            events.clear();
            load(failure[0]);
            // Every wrapper failure reaches the listener as a plain "No fill".
            assertEquals(failure[0], List.of("load failure No fill"), events);
            assertTrue(failure[0], Host.received(stub, "wrapper-error?code=" + failure[1]));
        }
    }
}
