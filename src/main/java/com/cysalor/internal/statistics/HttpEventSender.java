/*
 * Sends one statistics event as a single HTTP request to the event's URL, using the event's method
 * and the given user agent. It reports success only for a 200 response.
 */
package com.cysalor.internal.statistics;

import android.net.TrafficStats;

import androidx.annotation.NonNull;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Http event sender class, uses HttpURLConnection class to send events to server
 */
public final class HttpEventSender implements EventSender {

    @Override
    public boolean send(@NonNull StatisticsEvent event, @NonNull String userAgent) throws IOException {
        HttpURLConnection httpConnection = null;
        try {
            // Tags network traffic from this thread for Android's per-socket traffic stats, using
            // the thread's hash code as the tag.
            TrafficStats.setThreadStatsTag(Thread.currentThread().hashCode());
            // openConnection does not connect yet; the request is actually made by getResponseCode
            // below.
            httpConnection = (HttpURLConnection) new URL(event.url).openConnection();
            httpConnection.setRequestProperty("Accept-Charset", "UTF-8");
            httpConnection.setRequestProperty("connection", "close");
            httpConnection.addRequestProperty("User-Agent", userAgent);
            httpConnection.setRequestMethod(event.method);
            httpConnection.setUseCaches(false);
            httpConnection.setDoOutput(false);
            // Both timeouts are in milliseconds, so connecting and reading each get 5 seconds.
            httpConnection.setConnectTimeout(5000);
            httpConnection.setReadTimeout(5000);
            // Any code other than 200 yields false, even another 2xx such as 204; network failures
            // propagate as IOException.
            int responseCode = httpConnection.getResponseCode();
            return responseCode == HttpURLConnection.HTTP_OK;
        } finally {
            // The connection is released whether the request returned true, returned false or
            // threw.
            if (null != httpConnection) {
                httpConnection.disconnect();
            }
        }
    }
}
