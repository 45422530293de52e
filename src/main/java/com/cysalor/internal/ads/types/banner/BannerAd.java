/*
 * Holds a banner creative as filled in by BannerAdParser: display size, refresh timings,
 * close-button settings and tracking URLs. Events are built by putting an event code into the
 * %event% placeholder of apiUrl; ABU banners use the in-app codes and all other types the inline
 * codes. The impression and click lists also add the ad's own tracking URL and one event per
 * third-party beacon. prepare downloads an optional close-button image to the cache on a worker
 * thread, and getCloseButtonImage decodes it and then deletes the cached file.
 */
package com.cysalor.internal.ads.types.banner;

import android.content.Context;
import android.graphics.Bitmap;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;

import com.cysalor.internal.ads.Creative;
import com.cysalor.internal.statistics.StatisticsEvent;
import com.cysalor.internal.ui.ApiCache;
import com.cysalor.internal.device.ViewUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Simple banner ad representation
 */
public class BannerAd extends Creative {

    public static final int TYPE_ID = 4;

    /**
     * These codes are substituted for %event% in apiUrl. The in-app codes apply only when the type
     * equals ABU_TYPE exactly, and the inline codes apply to every other type; inline banners have
     * no close code.
     */
    private static final String EVENT_BANNER_INLINE_IMPRESSION = "14";
    private static final String EVENT_BANNER_INLINE_CLICK = "13";

    private static final String EVENT_BANNER_IN_APP_IMPRESSION = "37";
    private static final String EVENT_BANNER_IN_APP_CLICK = "29";
    private static final String EVENT_BANNER_IN_APP_CLOSE = "72";


    /**
     * url is the banner content read from data.url, while apiUrl is the event template containing
     * %event%.
     */
    protected String url;
    protected String apiUrl;
    protected int width;
    protected int height;
    /**
     * The clickable delay is in milliseconds. refreshTime, clickRefreshTime and closeRefreshTime
     * are seconds that RefreshingAdController.startRefreshTimer multiplies by 1000.
     */
    protected long clickableDelayMills;
    protected int refreshTime;
    protected int clickRefreshTime;
    protected int closeRefreshTime;
    protected String apImpressionEvent;
    protected String apClickEvent;
    protected int closableDelay;
    protected boolean needAddCloseButton = false;

    private String[] thirdPartyImpressionEvents;
    private String[] thirdPartyClickEvents;
    private String tag;
    private int tagType;
    private String closeButtonUrl;
    private String closeButtonLocalUri;

    public boolean isNeedAddCloseButton() {
        return needAddCloseButton;
    }

    public void setNeedAddCloseButton(boolean needAddCloseButton) {
        this.needAddCloseButton = needAddCloseButton;
    }

    public long getClickableDelayMills() {
        return clickableDelayMills;
    }

    public void setClickableDelayMills(long clickableDelayMills) {
        this.clickableDelayMills = clickableDelayMills;
    }

    public int getClickRefreshTime() {
        return clickRefreshTime;
    }

    public void setClickRefreshTime(int clickRefreshTime) {
        this.clickRefreshTime = clickRefreshTime;
    }

    public int getCloseRefreshTime() {
        return closeRefreshTime;
    }

    public void setCloseRefreshTime(int closeRefreshTime) {
        this.closeRefreshTime = closeRefreshTime;
    }

    /**
     * Only ABU banners have a close event, and it is still null when apiUrl lacks the %event%
     * placeholder.
     */
    public @Nullable
    StatisticsEvent getApCloseEvent() {
        String event;
        // getType() is dereferenced directly, so the type must have been set, as the parser does,
        // before any event getter runs.
        if (getType().equals(BannerAdParser.ABU_TYPE)) {
            event = EVENT_BANNER_IN_APP_CLOSE;
        } else {
            return null;
        }
        return createEvent(event);
    }

    public int getClosableDelay() {
        return closableDelay;
    }

    public void setClosableDelay(int closableDelay) {
        this.closableDelay = closableDelay;
    }

    public void setApiUrl(String url) {
        this.apiUrl = url;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public int getRefreshTime() {
        return refreshTime;
    }

    public void setRefreshTime(int refreshTime) {
        this.refreshTime = refreshTime;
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

    public void setApImpressionEvent(String url) {
        this.apImpressionEvent = url;
    }

    public void setApClickEvent(String url) {
        this.apClickEvent = url;
    }

    public void setThirdPartyImpressionEvents(String[] thirdPartyImpressionEvents) {
        this.thirdPartyImpressionEvents = thirdPartyImpressionEvents;
    }

    public void setThirdPartyClickEvents(String[] thirdPartyClickEvents) {
        this.thirdPartyClickEvents = thirdPartyClickEvents;
    }

    /**
     * The result holds two entries plus one per beacon, and the first entry is null when apiUrl
     * has no placeholder. For example, an ABU banner with apiUrl t?e=%event% gets t?e=37 first.
     * The beacon array must be non-null for the loop.
     */
    public StatisticsEvent[] getImpressionEvents() {
        final List<StatisticsEvent> events = new ArrayList<>();
        String event;
        if (getType().equals(BannerAdParser.ABU_TYPE)) {
            event = EVENT_BANNER_IN_APP_IMPRESSION;
        } else {
            event = EVENT_BANNER_INLINE_IMPRESSION;
        }
        events.add(createEvent(event));
        events.add(StatisticsEvent.create(apImpressionEvent));
        for (String url : thirdPartyImpressionEvents) {
            events.add(StatisticsEvent.create(url));
        }
        return events.toArray(new StatisticsEvent[0]);
    }

    public StatisticsEvent[] getClickEvents() {
        final List<StatisticsEvent> events = new ArrayList<>();
        String event;
        if (getType().equals(BannerAdParser.ABU_TYPE)) {
            event = EVENT_BANNER_IN_APP_CLICK;
        } else {
            event = EVENT_BANNER_INLINE_CLICK;
        }
        events.add(createEvent(event));
        events.add(StatisticsEvent.create(apClickEvent));
        for (String url : thirdPartyClickEvents) {
            events.add(StatisticsEvent.create(url));
        }
        return events.toArray(new StatisticsEvent[0]);
    }

    /**
     * Replaces every %event% occurrence; returns null when the placeholder is absent, including
     * when the parser fell back to an empty apiUrl. apiUrl must be non-null.
     */
    private StatisticsEvent createEvent(String event) {
        if (apiUrl.contains("%event%")) {
            return StatisticsEvent.create(apiUrl.replace("%event%", event));
        }
        return null;
    }

    public String getTag() {
        return tag;
    }

    protected void setTag(String tag) {
        this.tag = tag;
    }

    public int getTagType() {
        return tagType;
    }

    public void setTagType(int tagType) {
        this.tagType = tagType;
    }

    @Override
    public int getAdTypeId() {
        return TYPE_ID;
    }

    @Override
    public Class<? extends BannerAdParser> getParser() {
        return null;
    }

    /**
     * Blocking download, hence the worker thread. Returns true without I/O when no close-button
     * URL is set, otherwise true only if the cache returned a local path.
     */
    @WorkerThread
    @Override
    public boolean prepare(@NonNull Context context) {
        if (closeButtonUrl == null || closeButtonUrl.isEmpty()) {
            // usual case when there is no need to add close button
            return true;
        }
        closeButtonLocalUri = ApiCache.downloadToCache(context, closeButtonUrl);
        if (closeButtonLocalUri != null) {
            return true;
        }
        return false;
    }

    @Nullable
    public Bitmap getCloseButtonImage() {
        Bitmap bitmap = ViewUtils.decodeBitmapFile(closeButtonLocalUri);
        // The cached file is deleted and its path cleared after decoding, so only the first call
        // can find a file to decode.
        if (closeButtonLocalUri != null) {
            ApiCache.deleteFile(closeButtonLocalUri);
            closeButtonLocalUri = null;
        }
        return bitmap;
    }

    public void setCloseButtonUrl(String adsUrl) {
        closeButtonUrl = adsUrl;
    }
}
