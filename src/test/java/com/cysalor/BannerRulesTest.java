/*
 * Tests BannerAdParser's accept rules and the defaults it fills in, and how RefreshingAdController
 * places the close button on an AdOverlay for different closable delays. Parser input is the
 * server envelope that banner() builds. The close-delay test shows each ad through a real
 * controller and moves time forward with Host.idleFor.
 */
package com.cysalor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.cysalor.example.Host;
import com.cysalor.internal.ads.AdEventListener;
import com.cysalor.internal.ads.types.banner.BannerAd;
import com.cysalor.internal.ads.types.banner.BannerAdParser;
import com.cysalor.internal.ads.types.banner.RefreshingAdController;
import com.cysalor.internal.ads.types.banner.WebAdView;
import com.cysalor.internal.ui.AdOverlay;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The banner parser's accept/reject rules and defaults, and the close-delay branches. */
@RunWith(RobolectricTestRunner.class)
public class BannerRulesTest {
    private final BannerAdParser parser = new BannerAdParser();

    /**
     * Builds a status 200 envelope with the given adtype. The data text is inserted unquoted, so
     * it must itself be valid JSON.
     */
    private static JSONObject banner(String adType, String data) throws Exception {
        return new JSONObject("{\"status\":200,\"message\":\"Success\",\"adtype\":\"" + adType + "\",\"data\":" + data + "}");
    }

    @Test
    public void parserAcceptsOnlyTagBannersOfItsTypes() throws Exception {
        // The cases together show the rules: the adtype matches regardless of case, istag 1 and 3
        // pass but 2 fails, an empty tag or empty data fails, DAU and status 204 fail, and a
        // non-JSON string is rejected instead of throwing.
        assertTrue(parser.accepts(banner("BAU", "{\"istag\":1,\"tag\":\"<p>\"}")));
        assertTrue(parser.accepts(banner("abu", "{\"istag\":3,\"tag\":\"<p>\"}")));
        assertFalse(parser.accepts(banner("BAU", "{\"istag\":2,\"tag\":\"<p>\"}")));
        assertFalse(parser.accepts(banner("BAU", "{\"istag\":1,\"tag\":\"\"}")));
        assertFalse(parser.accepts(banner("DAU", "{\"istag\":1,\"tag\":\"<p>\"}")));
        assertFalse(parser.accepts(banner("BAU", "{}")));
        assertFalse(parser.accepts(new JSONObject("{\"status\":204,\"message\":\"Success\",\"adtype\":\"BAU\",\"data\":{\"istag\":1,\"tag\":\"<p>\"}}")));
        assertFalse(parser.accepts("not json"));
    }

    @Test
    public void parserFillsDefaultsAndDropsTheCloseButtonWhenItWouldOutlastTheRefresh() throws Exception {
        BannerAd ad = (BannerAd) parser.toEntity(banner("BAU", "{\"istag\":1,\"tag\":\"<p>\",\"track_url\":\"http://t.example/%event%\"}"));
        // With only istag, tag and track_url given, every timing and size comes from a default:
        // refresh 30 s, click refresh 45 s, close refresh 43 s, closable delay 3 s, clickable
        // delay 500 ms, and a 320x50 size.
        assertEquals(30, ad.getRefreshTime());
        assertEquals(45, ad.getClickRefreshTime());
        assertEquals(43, ad.getCloseRefreshTime());
        assertEquals(3, ad.getClosableDelay());
        assertEquals(500L, ad.getClickableDelayMills());
        assertEquals(320, ad.getWidth());
        assertEquals(50, ad.getHeight());
        assertTrue(ad.isNeedAddCloseButton());
        assertEquals(1, ad.getTagType());
        // only app banners have a close event
        assertNull(ad.getApCloseEvent());

        // A closable delay of 30 s against a 30 s refresh drops the button, so a delay equal to
        // the refresh counts as outlasting it; the default 3 s against 30 s keeps it.
        JSONObject late = banner("ABU", "{\"istag\":1,\"tag\":\"<p>\",\"cdd\":30}");
        late.put("refreshtime", 30);
        assertFalse(((BannerAd) parser.toEntity(late)).isNeedAddCloseButton());
    }

    /** Shows a banner with the given closable delay through its controller. */
    private AdOverlay showWithCloseDelay(int seconds) throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AirnowSdk.init(RuntimeEnvironment.getApplication(), "key", "app");
        // A 300 s refresh keeps the refresh from firing during the delays tested, which are at
        // most 120 s. put returns the same object, so the call can be chained.
        BannerAd ad = (BannerAd) parser.toEntity(banner("BAU", "{\"istag\":1,\"tag\":\"<p>\",\"cdd\":" + seconds + "}").put("refreshtime", 300));
        AdOverlay container = new AdOverlay(activity);
        activity.setContentView(container);
        // The listener does nothing except answer canShow with true; the test looks only at the
        // container.
        new RefreshingAdController(container, new WebAdView(activity, ad), ad, new AdEventListener() {
            @Override public void onDismissed() { }
            @Override public void onClicked() { }
            @Override public void onFailed() { }
            @Override public void onAttachRequested() { }
            @Override public boolean canShow() { return true; }
        }).show();
        return container;
    }

    @Test
    public void closeButtonComesAtOnceAfterACountdownOrAfterALongDelay() throws Exception {
        // A delay of 0 gives the button after one idle. A delay of 5 gives no button at 4.9 s and
        // a button at 5.1 s. A delay of 120 gives no button at 119 s and a button at 120 s.
        AdOverlay atOnce = showWithCloseDelay(0);
        Host.idleFor(0);
        assertTrue(atOnce.isCloseButtonAdded());

        AdOverlay counted = showWithCloseDelay(5);
        Host.idleFor(4900);
        assertFalse(counted.isCloseButtonAdded());
        Host.idleFor(200);
        assertTrue(counted.isCloseButtonAdded());

        AdOverlay posted = showWithCloseDelay(120);
        Host.idleFor(119000);
        assertFalse(posted.isCloseButtonAdded());
        Host.idleFor(1000);
        assertTrue(posted.isCloseButtonAdded());
    }
}
