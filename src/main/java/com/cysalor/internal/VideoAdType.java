/*
 * Describes the video format to AdContainerLoader: it carries src and placement name into a
 * VideoAdRequest and accepts both VastVideoAd and InterstitialAd creatives. The factory methods
 * dispatch on the creative's type id. A VAST creative gets a VideoAdView or VastPlayerView driven
 * by a VastAdController, and an interstitial gets an InterstitialContainer driven by an
 * InterstitialPresenter. Any other id throws InvalidStatusException from either method.
 */
package com.cysalor.internal;

import android.content.Context;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.cysalor.AirnowSdk;
import com.cysalor.internal.ads.types.interstitial.InterstitialAd;
import com.cysalor.internal.ads.types.interstitial.InterstitialContainer;
import com.cysalor.internal.ads.types.interstitial.InterstitialPresenter;
import com.cysalor.internal.ads.types.vast.VastVideoAd;
import com.cysalor.internal.ads.types.vast.VastAdController;
import com.cysalor.internal.ads.types.vast.VastBaseView;
import com.cysalor.internal.ads.types.vast.player.VastPlayerView;
import com.cysalor.internal.ads.types.vpaid.VideoAdView;
import com.cysalor.internal.ui.AdContainerView;
import com.cysalor.internal.exceptions.InvalidStatusException;
import com.cysalor.internal.ads.AdContainerLoader;
import com.cysalor.internal.ads.AdEventListener;
import com.cysalor.internal.ads.AdPresenter;
import com.cysalor.internal.ads.AdRequestSpec;
import com.cysalor.internal.ads.Creative;

public final class VideoAdType extends AdContainerLoader {

    final String src, placementName;
    /**
     * Public, static and non-final, so assigning it changes the id getContainerId reports for all
     * instances.
     */
    public static int containerId = 5;

    public VideoAdType(@NonNull Context context, @Nullable String src,
                       @Nullable String placementName) {
        super(context);
        this.src = src;
        this.placementName = placementName;
    }

    /**
     * Reports this class's static containerId, 5.
     */
    @Override
    public final int getContainerId() {
        return containerId;
    }

    @Override
    public final AdRequestSpec createRequest() {
        // Each call creates a new request reading AirnowSdk's API key and app id at that moment.
        return new VideoAdRequest(this, getContext(),
                AirnowSdk.getApiKey(), AirnowSdk.getAppId());
    }

    @Override
    public final Class[] getCreativeClasses() {
        // creative classes this ad type accepts
        return new Class[]{VastVideoAd.class, InterstitialAd.class};
    }

    /**
     * The VAST type id is tested before InterstitialAd's, and createPresenter tests them in the
     * same order, so both methods pick matching branches for one creative.
     */
    @Override
    public final View createView(Context context,
                              Creative creative) throws InvalidStatusException {
        // A VPAID creative gets a VideoAdView, any other VAST creative a VastPlayerView.
        if (creative.getAdTypeId() == VastVideoAd.TYPE_ID)
            return ((VastVideoAd) creative).isVpaidCreative()
                    ? new VideoAdView(context, (VastVideoAd) creative)
                    : new VastPlayerView(context, (VastVideoAd) creative);
        else if (creative.getAdTypeId() == InterstitialAd.TYPE_ID)
            return new InterstitialContainer(context, (InterstitialAd) creative);
        else
            throw new InvalidStatusException("Received not supported creative");
    }

    /**
     * The view is cast to VastBaseView or InterstitialContainer according to the same id, so it
     * must be the view createView made for this creative; unlike RewardedAdType, eventListener is
     * passed on without a cast.
     */
    @Override
    public final AdPresenter createPresenter(AdContainerView container,
                                                    View adView,
                                                    Creative creative,
                                                    AdEventListener eventListener) throws InvalidStatusException {
        // ensure that both ad view and controller can process the ad response
        if (creative.getAdTypeId() == VastVideoAd.TYPE_ID)
            return new VastAdController(container, (VastBaseView) adView,
                    (VastVideoAd) creative, eventListener);
        else if (creative.getAdTypeId() == InterstitialAd.TYPE_ID)
            return new InterstitialPresenter(container, (InterstitialContainer) adView,
                    (InterstitialAd) creative, eventListener);
        else
            throw new InvalidStatusException("Can't find suitable controller for creative Id: "
                    + creative.getAdTypeId());
    }
}
