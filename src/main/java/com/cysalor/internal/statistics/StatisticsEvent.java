/*
 * Holds a tracking URL and an HTTP method to send as a statistics event. Events can only be made
 * through create, which checks the URL format first.
 */
package com.cysalor.internal.statistics;

import android.util.Patterns;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.Serializable;

/**
 * Statistic event class.
 */
public class StatisticsEvent implements Serializable {

    @NonNull
    final String url;
    final String method;

    private StatisticsEvent(@NonNull String url, String method) {
        this.url = url;
        this.method = method;
    }

    @Nullable
    public static StatisticsEvent create(@NonNull String trackingUrl) {
        // Only strings matching Android's web-URL pattern become events, always with method GET;
        // other strings yield null, which logEvent skips.
        if (Patterns.WEB_URL.matcher(trackingUrl).matches()) {
            return new StatisticsEvent(trackingUrl, "GET");
        }
        // Invalid url: no event is created
        return null;
    }
}
