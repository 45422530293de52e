/*
 * Holds one ad's media, either an HTML resource or alt text, plus fallback and companion URLs. It
 * also gathers impression and click tracking URLs. The tracker getters build a new StatisticsEvent
 * array from the current lists on each call, so URLs added later appear in later results.
 */
package com.cysalor.internal.ads.types.vast.model;

import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.cysalor.internal.statistics.StatisticsEvent;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class VastAdMedia implements Serializable {
    public final ArrayList<String> impressionUrls = new ArrayList<>();
    public final ArrayList<String> clickUrls = new ArrayList<>();
    public String htmlResource;
    public String altText;
    public String fallbackUrl;
    public String companionUrl;

    /**
     * True when either htmlResource or altText is non-empty; null and "" both count as absent.
     * fallbackUrl and companionUrl are ignored here.
     */
    public final boolean hasMediaUrl() {
        if (TextUtils.isEmpty(htmlResource) && TextUtils.isEmpty(altText)) {
            return false;
        }
        return true;
    }

    /**
     * Creates one event per URL in list order, duplicates included. An empty list gives an empty
     * array, never null.
     */
    public final StatisticsEvent[] getImpressionTrackers() {
        ArrayList<StatisticsEvent> eventList = new ArrayList<>();

        for (String url : impressionUrls) {
            eventList.add(StatisticsEvent.create(url));
        }

        return eventList.toArray(new StatisticsEvent[0]);
    }

    /**
     * Works the same way as getImpressionTrackers, but over clickUrls.
     */
    public final StatisticsEvent[] getClickTrackers() {
        ArrayList<StatisticsEvent> eventList = new ArrayList<>();

        for (String url : clickUrls) {
            eventList.add(StatisticsEvent.create(url));
        }

        return eventList.toArray(new StatisticsEvent[0]);
    }

    /**
     * A null list is skipped. URLs are appended to what is already there, so repeated calls add up
     * and duplicates are kept.
     */
    public final void addClickUrls(@Nullable List<String> urls) {
        if (urls != null) {
            this.clickUrls.addAll(urls);
        }
    }

    /**
     * Same rules as addClickUrls, applied to impressionUrls.
     */
    public final void addImpressionUrls(@Nullable List<String> urls) {
        if (urls != null) {
            this.impressionUrls.addAll(urls);
        }
    }
}
