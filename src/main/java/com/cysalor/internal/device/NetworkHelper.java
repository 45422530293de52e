/*
 * Reports whether the device is online and supplies a browser-style user agent. isNetworkAvailable
 * first asks the ConnectivityManager for a connected active network. It then confirms reachability
 * by opening a TCP socket to probeHost:probePort, so it blocks and belongs off the main thread.
 * The manager is cached behind a SoftReference and fetched again once collected. The user agent is
 * cached in a static field that both getters read.
 */
package com.cysalor.internal.device;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.TrafficStats;
import android.os.Build;
import android.webkit.WebSettings;

import androidx.annotation.WorkerThread;

import java.io.IOException;
import java.lang.ref.SoftReference;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;

public final class NetworkHelper {

    /**
     * Starts empty, so the first call fetches the manager.
     */
    private static SoftReference<ConnectivityManager> connectivityRef = new SoftReference<>(null);

    /**
     * Host and port that the reachability probe connects to; runs point them at this machine.
     */
    public static String probeHost = "8.8.8.8";
    public static int probePort = 53;

    @WorkerThread
    public static boolean isNetworkAvailable(final Context context) {
        ConnectivityManager manager = connectivityRef.get();
        if (manager == null) {
            manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            connectivityRef = new SoftReference<>(manager);
        }

        // A null manager or no active network counts as offline.
        final NetworkInfo activeNetworkInfo = manager != null ? manager.getActiveNetworkInfo() : null;
        final boolean isNetworkOn = activeNetworkInfo != null &&
                activeNetworkInfo.isConnected();

        // Short-circuits, so the socket probe runs only when the system reports a connected
        // network.
        return isNetworkOn && canReachInternet();
    }

    @WorkerThread
    private static boolean canReachInternet() {
        try {
            // Tags this thread's traffic so the socket's bytes are attributed in TrafficStats.
            TrafficStats.setThreadStatsTag(Thread.currentThread().hashCode());
            final Socket sock = new Socket();
            final SocketAddress socketAddress = new InetSocketAddress(probeHost, probePort);

            // Any connect failure, including a timeout after 2000 ms or an unresolvable host,
            // lands in the IOException branch and returns false.
            sock.connect(socketAddress, 2000);
            sock.close();

            return true;
        } catch (final IOException e) {
            return false;
        }
    }

    /**
     * Null until getUserAgent fills it; getSystemUserAgent reads it but never sets it.
     */
    private static String userAgent;

    public static String getUserAgent(Context context) {
        if (userAgent != null) {
            return userAgent;
        }
        // API 17 and later have a public getter. Older releases build the hidden classic
        // WebSettings by reflection and fall back to the http.agent system property on any
        // exception.
        if (Build.VERSION.SDK_INT >= 17) {
            userAgent = WebSettings.getDefaultUserAgent(context);
        } else {
            try {
                final Class<?> webSettingsClassicClass = Class.forName("android.webkit.WebSettingsClassic");
                final Class<?> webViewClassicClass = Class.forName("android.webkit.WebViewClassic");
                final Constructor<?> constructor = webSettingsClassicClass.getDeclaredConstructor(Context.class, webViewClassicClass);
                constructor.setAccessible(true);
                final Method getUA = webSettingsClassicClass.getMethod("getUserAgentString");
                userAgent = (String) getUA.invoke(constructor.newInstance(context, null));
            } catch (Exception e) {
                userAgent = System.getProperty("http.agent");
            }
        }
        return userAgent;
    }

    /**
     * Returns the cached value if getUserAgent already ran; otherwise returns the http.agent
     * property without caching it.
     */
    public static String getSystemUserAgent() {
        if (userAgent != null) {
            return userAgent;
        }
        try {
            return System.getProperty("http.agent");
        } catch (Exception e) {
            return "unknown";
        }
    }

}
