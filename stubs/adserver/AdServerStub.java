/*
 * Stand-in for the ad server, its tracking endpoints and its media, which cannot be had here.
 * A small HTTP server on loopback (the JDK's com.sun.net.httpserver) that computes each answer
 * from the request it gets: ad requests (any POST) get a creative chosen by placement name,
 * VAST wrapper targets, placeholder media and tracking URLs all point back at this server, and
 * every tracking hit is recorded so a run can read it.
 */
package adserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.GZIPOutputStream;

import javax.imageio.ImageIO;

public final class AdServerStub {
    /** Reward that rewarded ads carry. */
    public static final String REWARD_NAME = "coins";
    public static final int REWARD_VALUE = 25;

    private final HttpServer server;
    private final ExecutorService executor = Executors.newCachedThreadPool();
    private final String base;
    /** Form fields of every ad request, in arrival order. */
    public final List<Map<String, String>> adRequests = Collections.synchronizedList(new ArrayList<>());
    /** Path and query of every tracking hit, in arrival order. */
    public final List<String> hits = Collections.synchronizedList(new ArrayList<>());

    private AdServerStub() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        base = "http://127.0.0.1:" + server.getAddress().getPort();
        server.createContext("/", this::handle);
        server.setExecutor(executor);
    }

    /** Starts a server on a free loopback port. */
    public static AdServerStub start() throws IOException {
        AdServerStub stub = new AdServerStub();
        stub.server.start();
        return stub;
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    public String baseUrl() {
        return base;
    }

    public int port() {
        return server.getAddress().getPort();
    }

    /** Tracking hits whose path and query contain the given text. */
    public List<String> hitsContaining(String text) {
        List<String> found = new ArrayList<>();
        synchronized (hits) {
            for (String hit : hits) {
                if (hit.contains(text)) found.add(hit);
            }
        }
        return found;
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            String query = exchange.getRequestURI().getRawQuery();
            if ("POST".equals(exchange.getRequestMethod())) {
                adRequest(exchange, form(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
            } else if (path.startsWith("/track/")) {
                hits.add(query == null ? path : path + "?" + query);
                reply(exchange, 200, "text/plain", new byte[0]);
            } else if (path.startsWith("/vast/")) {
                vastTarget(exchange, path.substring("/vast/".length()));
            } else if (path.startsWith("/media/")) {
                media(exchange, path.substring("/media/".length()));
            } else {
                reply(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            }
        } finally {
            exchange.close();
        }
    }

    private void adRequest(HttpExchange exchange, Map<String, String> form) throws IOException {
        adRequests.add(form);
        if (isEmpty(form.get("APIKEY")) || isEmpty(form.get("appId"))) {
            reply(exchange, 403, "text/plain", "api key and app id required".getBytes(StandardCharsets.UTF_8));
            return;
        }
        String placement = form.getOrDefault("placement_name", "");
        // Test-mode requests are answered with creatives marked as test ones.
        String creativeId = ("true".equals(form.get("verification")) ? "test-" : "") + placement;
        String answer;
        if ("true".equals(form.get("rewarded"))) {
            String vast = vastFor(placement);
            answer = vast == null ? noFill() : envelope("REWARDED", creativeId,
                    "\"adm\":" + quote(vast) + ",\"reward\":{\"name\":\"" + REWARD_NAME + "\",\"value\":" + REWARD_VALUE + "}");
        } else if (placement.equals("banner") || placement.equals("app_banner")) {
            answer = banner(placement.equals("banner") ? "BAU" : "ABU", creativeId,
                    intOr(form.get("cWidth"), 320), intOr(form.get("cHeight"), 50));
        } else if (placement.equals("interstitial")) {
            answer = envelope("DAU", creativeId, "\"tag\":" + quote(page("Interstitial"))
                    + ",\"isFullpage\":0,\"width\":300,\"height\":250"
                    + ",\"api_url\":\"" + base + "/track/api?e=%event%\""
                    + ",\"impurl\":\"" + base + "/track/impression\",\"click_url\":\"" + base + "/track/click\""
                    + ",\"imp_beacon\":[\"" + base + "/track/beacon-impression\"]"
                    + ",\"click_beacon\":[\"" + base + "/track/beacon-click\"]"
                    + ",\"addClose\":true,\"cicon\":\"" + base + "/media/close.png\"");
        } else {
            String vast = vastFor(placement);
            answer = vast == null ? noFill() : envelope("VAST", creativeId, "\"adm\":" + quote(vast));
        }
        boolean gzip = String.valueOf(exchange.getRequestHeaders().getFirst("Accept-Encoding")).contains("gzip");
        byte[] body = answer.getBytes(StandardCharsets.UTF_8);
        if (gzip) {
            exchange.getResponseHeaders().add("Content-Encoding", "gzip");
            body = gzip(body);
        }
        reply(exchange, 200, "application/json", body);
    }

    private String banner(String adType, String creativeId, int width, int height) {
        return "{\"status\":200,\"message\":\"Success\",\"adtype\":\"" + adType + "\",\"creativeid\":\"" + creativeId + "\""
                + ",\"refreshtime\":30,\"crt\":40,\"clkt\":45,\"data\":{\"istag\":1,\"tag\":" + quote(page("Banner"))
                + ",\"width\":" + width + ",\"height\":" + height
                + ",\"api_url\":\"" + base + "/track/api?e=%event%\""
                + ",\"imp_url\":\"" + base + "/track/impression\",\"click_url\":\"" + base + "/track/click\""
                + ",\"imp_beacon\":[\"" + base + "/track/beacon-impression\"]"
                + ",\"click_beacon\":[\"" + base + "/track/beacon-click\"]"
                + ",\"cdd\":3,\"addClose\":true,\"cld\":500}}";
    }

    private String envelope(String adType, String creativeId, String data) {
        return "{\"status\":200,\"message\":\"Success\",\"adtype\":\"" + adType + "\",\"creativeid\":\""
                + creativeId + "\",\"data\":{" + data + "}}";
    }

    /** An answer that no parser accepts, which the SDK reports as "No fill". */
    private static String noFill() {
        return "{\"status\":204,\"message\":\"No fill\",\"data\":{}}";
    }

    private String page(String title) {
        return "<html><body><a href='" + base + "/landing'>" + title + " ad</a></body></html>";
    }

    /**
     * VAST for a placement: video (with end card when asked), VPAID, or a wrapper whose tag URI
     * leads to an inline ad, to another wrapper, to an empty or a non-VAST body, or is missing.
     * Null for a placement it does not know.
     */
    private String vastFor(String placement) {
        switch (placement) {
            case "video":
            case "rewarded":
                return inline(false, false);
            case "video_endcard":
            case "rewarded_endcard":
                return inline(false, true);
            case "vpaid":
            case "rewarded_vpaid":
                return inline(true, false);
            case "wrapper":
                return wrapper("inline");
            case "wrapper_chain":
                return wrapper("wrapper");
            case "wrapper_empty":
                return wrapper("empty");
            case "wrapper_text":
                return wrapper("text");
            case "wrapper_notag":
                return wrapper(null);
            default:
                return null;
        }
    }

    private void vastTarget(HttpExchange exchange, String kind) throws IOException {
        String body;
        switch (kind) {
            case "inline":
                body = inline(false, false);
                break;
            case "wrapper":
                body = wrapper("wrapper");
                break;
            case "text":
                body = "no ad here";
                break;
            default:
                body = "";
        }
        reply(exchange, 200, "application/xml", body.getBytes(StandardCharsets.UTF_8));
    }

    private String inline(boolean vpaid, boolean endCard) {
        StringBuilder tracking = new StringBuilder();
        for (String event : new String[]{"creativeView", "start", "firstQuartile", "midpoint", "thirdQuartile",
                "complete", "pause", "resume", "mute", "unmute", "skip", "click", "fullscreen", "closeLinear"}) {
            tracking.append("<Tracking event=\"").append(event).append("\">").append(base).append("/track/").append(event).append("</Tracking>");
        }
        tracking.append("<Tracking event=\"progress\" offset=\"00:00:10\">").append(base).append("/track/progress10</Tracking>");
        String media = vpaid
                ? "<MediaFile delivery=\"progressive\" type=\"application/javascript\" apiFramework=\"VPAID\" width=\"640\" height=\"360\">" + base + "/media/vpaid.js</MediaFile>"
                : "<MediaFile delivery=\"progressive\" type=\"video/mp4\" width=\"640\" height=\"360\">" + base + "/media/video.mp4</MediaFile>";
        String companion = !endCard ? "" : "<Creative AdID=\"endcard\"><CompanionAds><Companion width=\"320\" height=\"480\">"
                + "<StaticResource creativeType=\"image/png\">" + base + "/media/endcard.png</StaticResource>"
                + "<AltText>Stub end card</AltText>"
                + "<CompanionClickThrough>" + base + "/landing</CompanionClickThrough>"
                + "<TrackingEvents><Tracking event=\"creativeView\">" + base + "/track/endcard-impression</Tracking></TrackingEvents>"
                + "<CompanionClickTracking><ClickTracking>" + base + "/track/endcard-click</ClickTracking></CompanionClickTracking>"
                + "</Companion></CompanionAds></Creative>";
        return "<VAST version=\"3.0\"><Ad id=\"1\"><InLine><AdSystem>stub</AdSystem><AdTitle>Stub video</AdTitle>"
                + "<Error>" + base + "/track/error?code=[ERRORCODE]</Error>"
                + "<Impression>" + base + "/track/vast-impression</Impression>"
                + "<Creatives><Creative AdID=\"video\"><Linear skipoffset=\"00:00:05\"><Duration>00:00:30</Duration>"
                + "<TrackingEvents>" + tracking + "</TrackingEvents>"
                + "<AdParameters><![CDATA[{\"cdd\":1,\"addClose\":true,\"cicon\":\"" + base + "/media/close.png\""
                // an end card's clicks go out by way of the server's click tracker
                + (endCard ? ",\"is_sdk_redirect\":false,\"track_url\":\"" + base + "/track/redirect?ad=1\"" : "")
                + "}]]></AdParameters>"
                + "<VideoClicks><ClickThrough>" + base + "/landing</ClickThrough>"
                + "<ClickTracking>" + base + "/track/video-click</ClickTracking></VideoClicks>"
                + "<MediaFiles>" + media + "</MediaFiles></Linear></Creative>" + companion
                + "</Creatives></InLine></Ad></VAST>";
    }

    /** A wrapper pointing at /vast/{target}, or with no tag URI when target is null. */
    private String wrapper(String target) {
        return "<VAST version=\"3.0\"><Ad id=\"w\"><Wrapper><AdSystem>stub</AdSystem>"
                + (target == null ? "" : "<VASTAdTagURI>" + base + "/vast/" + target + "</VASTAdTagURI>")
                + "<Error>" + base + "/track/wrapper-error?code=[ERRORCODE]</Error>"
                + "<Impression>" + base + "/track/wrapper-impression</Impression>"
                + "<Creatives><Creative><Linear><TrackingEvents>"
                + "<Tracking event=\"start\">" + base + "/track/wrapper-start</Tracking>"
                + "</TrackingEvents></Linear></Creative></Creatives></Wrapper></Ad></VAST>";
    }

    private void media(HttpExchange exchange, String name) throws IOException {
        switch (name) {
            case "video.mp4":
                // The body is a short line of text, not a playable MP4, so unlike a real ad
                // server's media file it cannot be decoded as video.
                reply(exchange, 200, "video/mp4", "placeholder video".getBytes(StandardCharsets.UTF_8));
                break;
            case "vpaid.js":
                // The VPAID standard requires getVPAIDAd to return an object with methods such as
                // handshakeVersion, initAd and startAd, but this script returns an empty object
                // with none of them.
                reply(exchange, 200, "application/javascript",
                        "function getVPAIDAd(){return {};}".getBytes(StandardCharsets.UTF_8));
                break;
            case "close.png":
                reply(exchange, 200, "image/png", disc(new Color(0x33, 0x33, 0x33)));
                break;
            case "endcard.png":
                reply(exchange, 200, "image/png", disc(new Color(0x1e, 0x88, 0xe5)));
                break;
            default:
                reply(exchange, 404, "text/plain", new byte[0]);
        }
    }

    /** Placeholder art: one solid disc on a transparent square. */
    private static byte[] disc(Color color) throws IOException {
        BufferedImage image = new BufferedImage(64, 64, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = image.createGraphics();
        g.setColor(color);
        g.fillOval(0, 0, 64, 64);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    private static void reply(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().add("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        }
    }

    private static Map<String, String> form(String body) {
        Map<String, String> fields = new HashMap<>();
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                fields.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return fields;
    }

    private static byte[] gzip(byte[] data) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (GZIPOutputStream gz = new GZIPOutputStream(out)) {
            gz.write(data);
        }
        return out.toByteArray();
    }

    private static String quote(String s) {
        StringBuilder sb = new StringBuilder("\"");
        for (char c : s.toCharArray()) {
            if (c == '"' || c == '\\') sb.append('\\');
            sb.append(c);
        }
        return sb.append('"').toString();
    }

    private static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }

    private static int intOr(String s, int fallback) {
        try {
            return Integer.parseInt(s);
        } catch (NumberFormatException e) {
            return fallback;
        }
    }
}
