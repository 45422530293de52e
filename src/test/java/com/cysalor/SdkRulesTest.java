/*
 * Unit checks for pieces that work without the ad server, so this class runs under Robolectric
 * directly instead of extending StandInTest. The parser chain test builds codecs with the codec
 * helper, whose shared seen list records every decode and accepts call in order. That lets the
 * assertions fix which codec is asked what, and when. The view container test builds a real
 * activity and moves time through Host to watch the countdown turn into a close button. The other
 * tests call static helpers with fixed input and compare the results.
 */
package com.cysalor;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.cysalor.example.Host;

import com.cysalor.internal.ads.Creative;
import com.cysalor.internal.device.DeviceInfo;
import com.cysalor.internal.device.RandomStrings;
import com.cysalor.internal.exceptions.InvalidStatusException;
import com.cysalor.internal.parse.Codec;
import com.cysalor.internal.parse.EmptyParseResult;
import com.cysalor.internal.parse.ParserChain;
import com.cysalor.internal.ui.AdContainerView;
import com.cysalor.internal.ui.GzipUtils;
import com.cysalor.internal.validation.StatusCodeChecker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.GZIPOutputStream;

/**
 * The view container apps may use, the parser chain's order and fallback, the status check,
 * gunzipping, and the hashes and random names the request and caches use.
 */
@RunWith(RobolectricTestRunner.class)
public class SdkRulesTest {

    /** A codec that decodes to text and answers as it is told, recording what it saw. */
    private static Codec<String> codec(List<String> seen, String name, boolean decodes, boolean accepts,
                                       Creative entity, EmptyParseResult fallback) {
        // Returns the fixed answers it was built with. decode gives null when decodes is false,
        // and otherwise the name, a colon and the bytes as text, so the seen list shows whose text
        // later codecs are asked to accept.
        return new Codec<String>() {
            @Override public boolean accepts(Object data) { seen.add(name + " accepts " + data); return accepts; }
            @Override public String decode(byte[] data) { seen.add(name + " decodes"); return decodes ? name + ":" + new String(data) : null; }
            @Override public Creative toEntity(String rawData) { return entity; }
            @Override public EmptyParseResult tryFallback(Object data) { return fallback; }
        };
    }

    @Test
    public void parserChainDecodesOnceAndTakesTheFirstEntityOrFallback() {
        Creative entity = new com.cysalor.internal.ads.types.vast.VastVideoAd();
        List<String> seen = new ArrayList<>();
        // a yields no text and b does, so only b's text "b:x" goes on and no later codec decodes
        // again. b rejects it and c accepts, so c's entity is returned and d is never asked.
        ParserChain chain = new ParserChain(new Codec[]{
                codec(seen, "a", false, false, null, null),
                codec(seen, "b", true, false, null, null),
                codec(seen, "c", true, true, entity, null),
                codec(seen, "d", true, true, null, null)});
        assertSame(entity, chain.parse("x".getBytes()));
        assertEquals(List.of("a decodes", "b decodes", "b accepts b:x", "c accepts b:x"), seen);

        EmptyParseResult empty = new EmptyParseResult();
        seen.clear();
        // A rejecting codec's non-null fallback is returned at once, even though the next codec
        // would accept and give an entity.
        assertSame(empty, new ParserChain(new Codec[]{codec(seen, "a", true, false, null, empty),
                codec(seen, "b", true, true, entity, null)}).parse("x".getBytes()));
        // A codec that accepts but builds no entity, with no fallback, leaves the chain returning
        // null.
        assertNull(new ParserChain(new Codec[]{codec(seen, "a", true, true, null, null)}).parse("x".getBytes()));
    }

    @Test
    public void viewContainerCountsDownInItsCornerThenItsCloseButtonCloses() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AirnowViewContainer container = new AirnowViewContainer(activity);
        activity.setContentView(container);
        List<String> closed = new ArrayList<>();
        // The timer's end callback adds the close button to the same corner; closed counts how
        // often the close callback runs.
        container.addTimer(AdContainerView.LEFT_BOTTOM, 2,
                () -> container.addCloseButton(AdContainerView.LEFT_BOTTOM, () -> closed.add("closed")));

        // The first ImageView in the container is the countdown; its layout rules put LEFT_BOTTOM
        // at the parent's left and bottom edges.
        ImageView corner = Host.find(container, ImageView.class);
        int[] rules = ((RelativeLayout.LayoutParams) corner.getLayoutParams()).getRules();
        assertEquals(RelativeLayout.TRUE, rules[RelativeLayout.ALIGN_PARENT_LEFT]);
        assertEquals(RelativeLayout.TRUE, rules[RelativeLayout.ALIGN_PARENT_BOTTOM]);
        // At 1.9 s of the 2 s countdown there is no close button yet. By 2.1 s it is there, and
        // the click on the countdown has recorded no close.
        Host.idleFor(1900);
        assertFalse(container.isCloseButtonAdded());
        corner.performClick();
        Host.idleFor(200);
        assertTrue(container.isCloseButtonAdded());
        // The ImageView found now is clicked, and the close callback runs exactly once.
        Host.find(container, ImageView.class).performClick();
        assertEquals(List.of("closed"), closed);
    }

    @Test
    public void onlyStatus200Passes() throws Exception {
        StatusCodeChecker.checkStatus(200);
        assertThrows(InvalidStatusException.class, () -> StatusCodeChecker.checkStatus(204));
        assertThrows(InvalidStatusException.class, () -> StatusCodeChecker.checkStatus(500));
    }

    @Test
    public void gunzipInflatesAndGivesNothingForEmptyOrBrokenInput() throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (GZIPOutputStream gz = new GZIPOutputStream(out)) {
            gz.write("{\"status\":200}".getBytes(StandardCharsets.UTF_8));
        }
        assertEquals("{\"status\":200}", new String(GzipUtils.gunzip(out.toByteArray()), StandardCharsets.UTF_8));
        // Empty input and bytes that are not gzip both give an empty array rather than an
        // exception.
        assertArrayEquals(new byte[0], GzipUtils.gunzip(new byte[0]));
        assertArrayEquals(new byte[0], GzipUtils.gunzip("plain".getBytes(StandardCharsets.UTF_8)));
    }

    @Test
    public void hashesCoverEveryByteAndRandomNamesHaveTheAskedLength() {
        // "é" takes two bytes, so hashing only length() bytes would leave the last letter out
        assertNotEquals(DeviceInfo.md5("éa"), DeviceInfo.md5("éb"));
        assertNotEquals(DeviceInfo.sha1("éa"), DeviceInfo.sha1("éb"));
        assertEquals(12, RandomStrings.randomLowercase(12).length());
    }
}
