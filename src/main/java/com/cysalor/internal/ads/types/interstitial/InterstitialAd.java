/*
 * Holds one parsed interstitial creative: its HTML content, size, close-button settings, tracking
 * URLs, and the api URL template that the web view fills with event codes. prepare runs on a
 * worker thread before showing and downloads the close icon to the cache. getCloseButtonImage
 * later decodes that file and deletes it, so the icon can be read once per prepare.
 * getImpressionEvents and getClickEvents turn the first-party URL and the third-party list into
 * statistics events, putting the first-party event first. Width and height arrive in dp from the
 * parser and may be overwritten with pixels by the activity.
 */
package com.cysalor.internal.ads.types.interstitial;

import android.content.Context;
import android.graphics.Bitmap;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;

import com.cysalor.internal.ads.Creative;
import com.cysalor.internal.statistics.StatisticsEvent;
import com.cysalor.internal.ui.ApiCache;
import com.cysalor.internal.device.ViewUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class InterstitialAd extends Creative implements Serializable {
    public static final int TYPE_ID = 7;

    /**
     * True for every ad type except exactly OLAU, as set by the parser; it chooses which event
     * codes the web view sends.
     */
    private boolean isDialog = false;

    private String                     apiUrl;
    private boolean                    isFullPage;
    private boolean                    needAddClose;
    /**
     * In dp as parsed, with 0 for full-page ads; the activity may replace these with a pixel size.
     */
    private int                        height;
    private int                        width;
    private String                     content;
    private String                     apClickEvent;
    private String                     apImpressionEvent;
    private String[]                   thirdPartyClickEvents;
    private String[]                   thirdPartyImpressionEvents;
    private String                     closeButtonUrl;
    /**
     * Cache path of the downloaded close icon; prepare sets it and getCloseButtonImage clears it.
     */
    private String                     closeButtonLocalUri;

    @Override
    public int getAdTypeId() {
        return TYPE_ID;
    }

    @Override
    public Class<? extends InterstitialAdParser> getParser() {
        return null;
    }

    @Override
    @WorkerThread
    public boolean prepare(@NonNull Context context) {
        // With no icon URL there is nothing to fetch, so preparation succeeds; a failed download
        // makes the whole preparation fail.
        if ((this.closeButtonUrl != null) && !this.closeButtonUrl.isEmpty()) {
            this.closeButtonLocalUri = ApiCache.downloadToCache(context, this.closeButtonUrl);
            if (this.closeButtonLocalUri == null)
                return false;
        }
        return true;
    }

    @Nullable
    public Bitmap getCloseButtonImage() {
        // The file is decoded before it is deleted, since it is gone afterwards; a second call
        // passes a null path.
        Bitmap bitmap = ViewUtils.decodeBitmapFile(this.closeButtonLocalUri);
        if (this.closeButtonLocalUri != null) {
            ApiCache.deleteFile(this.closeButtonLocalUri);
            this.closeButtonLocalUri = null;
        }
        return bitmap;
    }

    public void setCloseButtonUrl(String closeButtonUrl) {
        this.closeButtonUrl = closeButtonUrl;
    }

    public boolean isDialog() {
        return isDialog;
    }

    public void setDialog(boolean isDialog) {
        this.isDialog = isDialog;
    }

    public String getApiUrl() {
        return apiUrl;
    }

    public void setApiUrl(String apiUrl) {
        this.apiUrl = apiUrl;
    }

    public boolean isFullPage() {
        return isFullPage;
    }

    public void setFullPage(boolean fullPage) {
        isFullPage = fullPage;
    }

    public boolean isNeedAddClose() {
        return needAddClose;
    }

    public void setNeedAddClose(boolean needAddClose) {
        this.needAddClose = needAddClose;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public void setThirdPartyImpressionEvents(final String[] impressionEvents) {
        this.thirdPartyImpressionEvents = impressionEvents;
    }

    public void setThirdPartyClickEvents(String[] thirdPartyClickEvents) {
        this.thirdPartyClickEvents = thirdPartyClickEvents;
    }

    public void setApImpressionEvent(String apImpressionEvent) {
        this.apImpressionEvent = apImpressionEvent;
    }

    public void setApClickEvent(String apClickEvent) {
        this.apClickEvent = apClickEvent;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public StatisticsEvent[] getImpressionEvents() {
        // The first-party impression URL comes first, followed by each third-party URL in its
        // original order.
        List<StatisticsEvent> events = new ArrayList<>();
        events.add(StatisticsEvent.create(this.apImpressionEvent));
        for (String event : thirdPartyImpressionEvents) {
            events.add(StatisticsEvent.create(event));
        }
        return events.toArray(new StatisticsEvent[0]);
    }

    public StatisticsEvent[] getClickEvents() {
        final List<StatisticsEvent> events = new ArrayList<>();
        events.add(StatisticsEvent.create(this.apClickEvent));
        // Same order as impressions: the first-party click event, then the third-party ones.
        for (String event : this.thirdPartyClickEvents) {
            events.add(StatisticsEvent.create(event));
        }
        return events.toArray(new StatisticsEvent[0]);
    }
}
