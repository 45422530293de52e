/*
 * Gathers the tracking URLs for one VAST ad: error, impression, click, custom click and per-event
 * sets. It turns them into StatisticsEvent arrays when asked. Error URLs are private and filled
 * only through addErrorUrls. Each getter builds a new array from the current contents, so its
 * result shows everything added before the call.
 */
package com.cysalor.internal.ads.types.vast.model;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.cysalor.internal.ads.types.vast.VastError;
import com.cysalor.internal.statistics.StatisticsEvent;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

public class VastTrackingEvents implements Serializable {
    private final ArrayList<String> errorUrls = new ArrayList<>();
    public final ArrayList<String> impressionUrls = new ArrayList<>();
    public final ArrayList<String> clickTrackingUrls = new ArrayList<>();
    public final ArrayList<String> customClickUrls = new ArrayList<>();

    /**
     * Maps an event name to its URLs. Because the values are sets, a URL added twice for one event
     * is tracked once, and the order of the resulting events is not fixed.
     */
    public HashMap<String, HashSet<String>> eventUrlMap = new HashMap<>();

    public final StatisticsEvent[] getEventTrackers(String event) {
        ArrayList<StatisticsEvent> eventList;

        eventList = new ArrayList<>();
        HashSet<String> urlSet;

        // An event name with no entry gives an empty array rather than null.
        if ((urlSet = eventUrlMap.get(event)) != null) {
            for (String url : urlSet) {
                eventList.add(StatisticsEvent.create(url));
            }
        }

        return eventList.toArray(new StatisticsEvent[0]);
    }

    public final StatisticsEvent[] getErrorTrackers(@NonNull String errorCode) {
        ArrayList<StatisticsEvent> eventList = new ArrayList<>();

        for (String url : errorUrls) {
            // An empty or null code becomes VAST_UNDEFINED_ERROR's code. Every "[ERRORCODE]" in
            // the URL is then replaced, so "x?e=[ERRORCODE]" with "402" gives "x?e=402". URLs
            // without the macro are sent unchanged.
            final String finalErrorCode = TextUtils.isEmpty(errorCode) ? VastError.VAST_UNDEFINED_ERROR.code : errorCode;
            eventList.add(StatisticsEvent.create(url.replace("[ERRORCODE]", finalErrorCode)));
        }

        return eventList.toArray(new StatisticsEvent[0]);
    }

    public final StatisticsEvent[] getImpressionTrackers() {
        ArrayList<StatisticsEvent> eventList = new ArrayList<>();

        for (String url : impressionUrls) {
            eventList.add(StatisticsEvent.create(url));
        }

        return eventList.toArray(new StatisticsEvent[0]);
    }

    public final StatisticsEvent[] getClickTrackers() {
        ArrayList<StatisticsEvent> eventList = new ArrayList<>();

        for (String url : clickTrackingUrls) {
            eventList.add(StatisticsEvent.create(url));
        }

        return eventList.toArray(new StatisticsEvent[0]);
    }

    /**
     * A null list is ignored, and duplicates are kept.
     */
    public final void addErrorUrls(List<String> urls) {
        if (urls != null) {
            this.errorUrls.addAll(urls);
        }
    }

    public final StatisticsEvent[] getCustomClickTrackers() {
        ArrayList<StatisticsEvent> eventList = new ArrayList<>();

        for (String url : customClickUrls) {
            eventList.add(StatisticsEvent.create(url));
        }

        return eventList.toArray(new StatisticsEvent[0]);
    }
}
