/*
 * Checks the pieces interstitials are built on, each against its own input. It covers
 * InterstitialAdParser on JSON envelopes built by answer, and VastParser on the shared INLINE
 * document, which RewardedRulesTest also reuses. It covers TimeFormat's duration parsing and
 * formatting, and an HTML ad shown in a Robolectric AirnowActivity through an InterstitialActivity
 * extra, checking its fitted size and close delay. It also covers AdFactory.show refusing a
 * creative it cannot attach. Each test builds its own objects, so they can run in any order.
 */
package com.cysalor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Point;
import android.webkit.WebView;

import com.cysalor.example.Host;
import com.cysalor.internal.AdFactory;
import com.cysalor.internal.ads.types.banner.BannerAd;
import com.cysalor.internal.ads.types.interstitial.InterstitialActivity;
import com.cysalor.internal.ads.types.interstitial.InterstitialAd;
import com.cysalor.internal.ads.types.interstitial.InterstitialAdParser;
import com.cysalor.internal.ads.types.vast.VastVideoAd;
import com.cysalor.internal.ads.types.vast.VastParser;
import com.cysalor.internal.device.TimeFormat;
import com.cysalor.internal.ui.AdContainerView;
import com.cysalor.internal.ui.AdOverlay;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

/**
 * The parsers, duration format, fit-to-screen sizing, close delay and failed attach that
 * interstitials rest on.
 */
public class InterstitialRulesTest extends StandInTest {

    /**
     * Builds a status-200 success envelope by splicing the text in unescaped, so data must already
     * be valid JSON or the JSONObject constructor throws; adType lands inside quotes as the adtype
     * string.
     */
    private static JSONObject answer(String adType, String data) throws Exception {
        return new JSONObject("{\"status\":200,\"message\":\"success\",\"adtype\":\"" + adType + "\",\"data\":" + data + "}");
    }

    @Test
    public void interstitialParserAcceptsItsFourTypesAndReadsTheFields() throws Exception {
        InterstitialAdParser parser = new InterstitialAdParser();
        // The four types mix cases ("dcm" lower, the rest upper), so each spelling as written here
        // must be accepted.
        for (String type : new String[]{"DAU", "dcm", "DCC", "OLAU"}) {
            assertTrue(type, parser.accepts(answer(type, "{}")));
        }
        // A banner type is refused even though the envelope is otherwise complete.
        assertFalse(parser.accepts(answer("BAU", "{}")));
        // An envelope with no data member is refused despite status 200 and a valid type.
        assertFalse(parser.accepts(new JSONObject("{\"status\":200,\"message\":\"Success\",\"adtype\":\"DAU\"}")));
        // Status 500 is refused with every other member present, so the status is checked, not
        // just the type.
        assertFalse(parser.accepts(new JSONObject("{\"status\":500,\"message\":\"Success\",\"adtype\":\"DAU\",\"data\":{}}")));

        // With no isFullpage flag the ad is a dialog; width and height are read as given, addClose
        // becomes needAddClose and tag becomes the content.
        InterstitialAd sized = (InterstitialAd) parser.toEntity(answer("DAU", "{\"tag\":\"<p>\",\"width\":300,\"height\":250,\"addClose\":true}"));
        assertTrue(sized.isDialog());
        assertFalse(sized.isFullPage());
        assertEquals(300, sized.getWidth());
        assertEquals(250, sized.getHeight());
        assertTrue(sized.isNeedAddClose());
        assertEquals("<p>", sized.getContent());

        // isFullpage 1 makes a full-page ad and the width of 300 in the data is not kept, so
        // getWidth reads 0.
        InterstitialAd page = (InterstitialAd) parser.toEntity(answer("OLAU", "{\"tag\":\"<p>\",\"isFullpage\":1,\"width\":300}"));
        assertFalse(page.isDialog());
        assertTrue(page.isFullPage());
        assertEquals(0, page.getWidth());
        // Without a tag there is no creative, so toEntity returns null rather than an empty ad.
        assertNull(parser.toEntity(answer("DAU", "{\"width\":300}")));
    }

    /** Its error tracker is sent when a parse below fails, so it points at this machine. */
    static final String INLINE = "<VAST version=\"3.0\"><Ad><InLine><AdSystem>s</AdSystem><AdTitle>t</AdTitle>"
            + "<Error>http://127.0.0.1/[ERRORCODE]</Error><Impression>http://i.example/</Impression><Creatives>"
            + "<Creative AdID=\"video\"><Linear skipoffset=\"00:00:05.500\"><Duration>00:01:00</Duration><TrackingEvents>"
            + "<Tracking event=\"start\" offset=\"00:00:01\">http://s.example/</Tracking>"
            + "<Tracking event=\"progress\" offset=\"00:00:10\">http://p.example/</Tracking></TrackingEvents>"
            + "<VideoClicks><ClickThrough>http://c.example/</ClickThrough></VideoClicks>"
            + "<MediaFiles><MediaFile delivery=\"streaming\" type=\"video/mp4\" width=\"640\" height=\"360\">http://m.example/v.mp4</MediaFile></MediaFiles>"
            + "</Linear></Creative><Creative><CompanionAds><Companion><StaticResource>http://m.example/e.png</StaticResource>"
            + "<AltText>alt</AltText></Companion></CompanionAds></Creative></Creatives></InLine></Ad></VAST>";

    /**
     * The numbers below come from INLINE: skipoffset 00:00:05.500 is 5500 ms, Duration 00:01:00 is
     * 60000 ms, and the start tracker's offset 00:00:01 is 1000 ms.
     */
    @Test
    public void vastParserAcceptsOnlyAdsAndReadsTheInlineFields() {
        assertTrue(VastParser.isVastXml(INLINE));
        // A VAST root holding only an Error and no Ad is not counted as an ad.
        assertFalse(VastParser.isVastXml("<VAST version=\"3.0\"><Error>http://e.example/</Error></VAST>"));
        // An empty VAST element has no Ad.
        assertFalse(VastParser.isVastXml("<VAST/>"));
        // Text that is not XML at all is rejected rather than throwing.
        assertFalse(VastParser.isVastXml("no xml"));

        VastVideoAd ad = new VastVideoAd();
        assertTrue(VastParser.parseVast(INLINE, ad));
        assertTrue(ad.isSkipable());
        assertEquals(5500, ad.getSkipableOffset());
        assertEquals(60000, ad.getDuration());
        assertEquals(1000, ad.getStartOffset());
        assertEquals("http://c.example/", ad.getVideoClickThrough());
        assertEquals("http://m.example/v.mp4", ad.getVideoWebUrl());
        // delivery="streaming" on the MediaFile is stored as isStreaming 1.
        assertEquals(1, ad.getVideoParams().isStreaming);
        // type video/mp4 is a plain video; RewardedRulesTest swaps it for application/javascript
        // to get a VPAID creative.
        assertFalse(ad.isVpaidCreative());
        // Progress trackers are keyed by event name plus offset in milliseconds: "progress" with
        // offset 00:00:10 becomes "progress10000".
        assertEquals(1, ad.getEvents().getEventTrackers("progress10000").length);
        assertEquals(1, ad.getEvents().getImpressionTrackers().length);
        // The companion's StaticResource becomes the end card's fallback URL.
        assertEquals("http://m.example/e.png", ad.getEndCard().fallbackUrl);

        // Removing the Duration element alone makes the whole parse fail.
        assertFalse(VastParser.parseVast(INLINE.replace("<Duration>00:01:00</Duration>", ""), new VastVideoAd()));
        // String.replace swaps both the opening and closing InLine tags, leaving an Ad with no
        // InLine, which fails.
        assertFalse(VastParser.parseVast(INLINE.replace("InLine", "Other"), new VastVideoAd()));
    }

    @Test
    public void durationsParseAndFormat() {
        // 1 h is 3600000 ms, 2 min 120000, 3 s 3000, plus 250 ms gives 3723250.
        assertEquals(3723250, TimeFormat.parseDuration("01:02:03.250"));
        // An empty string parses to 0 instead of throwing.
        assertEquals(0, TimeFormat.parseDuration(""));
        // formatDuration takes seconds: 3725 is 1 h, 2 min, 5 s.
        assertEquals("01:02:05", TimeFormat.formatDuration(3725));
        // Under an hour the hour field is dropped: 65 s is 1 min 5 s.
        assertEquals("01:05", TimeFormat.formatDuration(65));
        // Under a minute only the seconds show, with an "s" suffix.
        assertEquals("05s", TimeFormat.formatDuration(5));
    }

    /**
     * The ad travels inside an InterstitialActivity put under the "controller" extra, so that type
     * must be Serializable or Parcelable for putExtra to take it; setup() drives the activity
     * through create, start and resume.
     */
    private static ActivityController<AirnowActivity> showHtml(InterstitialAd ad) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AirnowActivity.class)
                .putExtra("controller", new InterstitialActivity(ad));
        return Robolectric.buildActivity(AirnowActivity.class, intent).setup();
    }

    /**
     * Gives the ad a minimal body, an empty API URL and empty tracker arrays, so showing it has no
     * third-party trackers to fire.
     */
    private static InterstitialAd html(int width, int height) {
        InterstitialAd ad = new InterstitialAd();
        ad.setContent("<p>");
        ad.setApiUrl("");
        ad.setWidth(width);
        ad.setHeight(height);
        ad.setThirdPartyImpressionEvents(new String[0]);
        ad.setThirdPartyClickEvents(new String[0]);
        return ad;
    }

    /**
     * The activity rewrites the ad's own width and height while showing it, which is why the
     * assertions read them back from the same object.
     */
    @Test
    public void anAdLargerThanTheScreenIsFittedKeepingItsShape() {
        InterstitialAd ad = html(4000, 3000);
        ActivityController<AirnowActivity> controller = showHtml(ad);
        Point screen = new Point();
        controller.get().getWindowManager().getDefaultDisplay().getSize(screen);

        assertTrue(ad.getWidth() <= screen.x && ad.getHeight() <= screen.y);
        // Either the width fills the screen width, or the height stays strictly under the screen
        // height.
        assertTrue(ad.getWidth() == screen.x || ad.getHeight() < screen.y);
        // 4000 by 3000 is 4:3; the 0.02 tolerance absorbs rounding to whole pixels.
        assertEquals(4f / 3f, (float) ad.getWidth() / ad.getHeight(), 0.02f);
    }

    /**
     * A 1500 ms delay has one whole second, so the countdown ends and the button appears at 1000
     * ms.
     */
    @Test
    public void closeButtonFollowsTheWholeSecondsOfTheDelayAndThePageMayCloseOnlyAfterIt() throws Exception {
        InterstitialAd ad = html(300, 250);
        ad.setNeedAddClose(true);
        ad.setCloseDelay(1500);
        ActivityController<AirnowActivity> controller = showHtml(ad);
        AdContainerView container = Host.find(controller.get().getWindow().getDecorView(), AdContainerView.class);
        WebView page = Host.find(container, WebView.class);

        // The countdown runs the delay's whole seconds, then the button shows.
        Host.idleFor(900);
        assertFalse(container.isCloseButtonAdded());
        // At 1100 ms the one-second countdown has ended.
        Host.idleFor(200);
        assertTrue(container.isCloseButtonAdded());

        // The page's own close is taken only once the delay has passed on the clock.
        Host.js(page, "Overlay", "close");
        assertFalse(controller.get().isFinishing());
        // The sleep advances real time rather than the scheduler's, pushing the elapsed time past
        // the 1500 ms delay.
        Thread.sleep(1600);
        Host.js(page, "Overlay", "close");
        assertTrue(controller.get().isFinishing());
    }

    /**
     * The callback reports itself persistent and only records failure messages, so each failed
     * show adds one entry.
     */
    @Test
    public void aCreativeThatFailsToAttachLeavesTheContainerFree() {
        List<String> failures = new ArrayList<>();
        PersistentAdCallback callback = new PersistentAdCallback() {
            @Override public void onAdShown() { }
            @Override public void onAdDismissed() { }
            @Override public void onAdInteracted() { }
            @Override public void onAdFailed(Exception failureReason) { failures.add(failureReason.getMessage()); }
            @Override public boolean isPersistent() { return true; }
        };
        AdFactory loader = new AdFactory(RuntimeEnvironment.getApplication());
        AdOverlay container = new AdOverlay(RuntimeEnvironment.getApplication());

        // A bare BannerAd has nothing the factory can attach, so show returns false and reports
        // the failure.
        assertFalse(loader.show(container, new BannerAd(), callback));
        // A second show on the same container fails with the same message rather than finding the
        // container still taken.
        assertFalse(loader.show(container, new BannerAd(), callback));
        assertEquals(List.of("Received not supported creative", "Received not supported creative"), failures);
    }
}
