package com.cysalor.example;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.res.Configuration;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.VideoView;

import com.cysalor.AirnowActivity;
import com.cysalor.internal.device.NetworkHelper;
import com.cysalor.internal.http.HttpClient;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Base64;
import java.util.function.BooleanSupplier;

import adserver.AdServerStub;

/**
 * Plays the Android host's part under Robolectric: runs the main looper, finishes web pages,
 * builds the activities the SDK starts and rotates them. It does nothing an ad or the SDK does.
 */
public final class Host {

    /**
     * Starts the ad server stand-in and points the SDK's base URL and network probe at it. The
     * device is on Wi-Fi, with the type name a real device reports.
     */
    public static AdServerStub serve() throws IOException {
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        ReflectionHelpers.setField(wifi, "mTypeName", "WIFI");
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(wifi);
        AdServerStub stub = AdServerStub.start();
        HttpClient.encodedBaseUrl = Base64.getEncoder().encodeToString(stub.baseUrl().getBytes(StandardCharsets.UTF_8));
        NetworkHelper.probeHost = "127.0.0.1";
        NetworkHelper.probePort = stub.port();
        return stub;
    }

    /** Runs the main looper until the condition holds; false after ten seconds. */
    public static boolean idleUntil(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return true;
            Thread.sleep(10);
        }
        return false;
    }

    /** Lets the given time pass on the main looper. */
    public static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** The first view of the given type in the tree, or null. */
    public static <T extends View> T find(View root, Class<T> type) {
        if (type.isInstance(root)) return type.cast(root);
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = find(((ViewGroup) root).getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** What the web view reports once its page has loaded. */
    public static void pageFinished(WebView webView) {
        shadowOf(webView).getWebViewClient().onPageFinished(webView, "about:blank");
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A navigation the page makes, as the web view asks its client about it. */
    public static boolean navigate(WebView webView, String url) {
        boolean handled = shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, url);
        shadowOf(Looper.getMainLooper()).idle();
        return handled;
    }

    /** The first view of the given type in the activity's window, or null. */
    public static <T extends View> T find(ActivityController<?> controller, Class<T> type) {
        return find(controller.get().getWindow().getDecorView(), type);
    }

    /** Waits for the stand-in to receive a tracking hit that contains the text. */
    public static boolean received(AdServerStub stub, String text) throws InterruptedException {
        return idleUntil(() -> !stub.hitsContaining(text).isEmpty());
    }

    /** The video reaches the given position; the player's progress tick runs. */
    public static void playTo(VideoView video, int millis) {
        video.seekTo(millis);
        idleFor(500);
    }

    /** The player reports that the video has played to its end. */
    public static void finishVideo(VideoView video) {
        shadowOf(video).getOnCompletionListener().onCompletion(new MediaPlayer());
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Calls a method of an object the page reaches through addJavascriptInterface, as its script does. */
    public static void js(WebView webView, String name, String method, Object... args) throws Exception {
        Object bridge = shadowOf(webView).getJavascriptInterface(name);
        for (Method m : bridge.getClass().getDeclaredMethods()) {
            if (m.getName().equals(method) && m.getParameterCount() == args.length) {
                m.setAccessible(true);
                m.invoke(bridge, args);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Builds and starts the AirnowActivity that the SDK asked for, or null if it asked for none. */
    public static ActivityController<AirnowActivity> startedAdActivity() {
        Intent intent;
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            if (intent.getComponent() != null && intent.getComponent().getClassName().equals(AirnowActivity.class.getName())) {
                ActivityController<AirnowActivity> controller = Robolectric.buildActivity(AirnowActivity.class, intent).setup();
                shadowOf(Looper.getMainLooper()).idle();
                return controller;
            }
        }
        return null;
    }

    /** Turns the device to landscape and tells the activity, as the system does. */
    public static void rotateToLandscape(ActivityController<?> controller) {
        RuntimeEnvironment.setQualifiers("+land");
        Configuration config = new Configuration(RuntimeEnvironment.getApplication().getResources().getConfiguration());
        config.orientation = Configuration.ORIENTATION_LANDSCAPE;
        controller.configurationChange(config);
        shadowOf(Looper.getMainLooper()).idle();
    }
}
