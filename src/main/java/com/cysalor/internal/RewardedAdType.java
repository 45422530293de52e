/*
 * Describes the rewarded video format to AdContainerLoader: it holds src, placement name and the
 * rewarded user id for RewardedAdRequest, and accepts RewardedAdData creatives. For
 * RewardedAdData's type id it builds a video view and then a RewardedVideoController around that
 * view. Other ids make both factory methods throw InvalidStatusException.
 */
package com.cysalor.internal;

import android.content.Context;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.cysalor.AirnowSdk;
import com.cysalor.internal.ads.types.rewarded.RewardedAdData;
import com.cysalor.internal.ads.types.rewarded.RewardedVideoController;
import com.cysalor.internal.ads.types.vast.VastBaseView;
import com.cysalor.internal.ads.types.vast.player.VastPlayerView;
import com.cysalor.internal.ads.types.vpaid.VideoAdView;
import com.cysalor.internal.ui.AdContainerView;
import com.cysalor.internal.exceptions.InvalidStatusException;
import com.cysalor.internal.ads.AdContainerLoader;
import com.cysalor.internal.ads.AdEventListener;
import com.cysalor.internal.ads.AdLifecycleListener;
import com.cysalor.internal.ads.AdPresenter;
import com.cysalor.internal.ads.AdRequestSpec;
import com.cysalor.internal.ads.Creative;

public final class RewardedAdType extends AdContainerLoader {

    /**
     * All three may be null; RewardedAdRequest drops any that are null or empty.
     */
    final String src, placementName, rewardedUserId;
    /**
     * Same value as VideoAdType's containerId.
     */
    public static int containerId = 5;

    public RewardedAdType(@NonNull Context context, @Nullable String src,
                          @Nullable String placementName, @Nullable String rewardedUserId) {
        super(context);
        this.src = src;
        this.placementName = placementName;
        this.rewardedUserId = rewardedUserId;
    }

    @Override
    public final int getContainerId() {
        return containerId;
    }

    @Override
    public final AdRequestSpec createRequest() {
        // Each call creates a new request that reads AirnowSdk's API key and app id at that time.
        return new RewardedAdRequest(this, getContext(),
                AirnowSdk.getApiKey(), AirnowSdk.getAppId());
    }

    @Override
    public final Class[] getCreativeClasses() {
        // creative classes this ad type accepts
        return new Class[]{RewardedAdData.class};
    }

    /**
     * A VPAID creative gets a VideoAdView, any other a VastPlayerView; ids other than 8 throw
     * InvalidStatusException.
     */
    @Override
    public final View createView(Context context,
                              Creative creative) throws InvalidStatusException {
        // The VPAID check runs on the same RewardedAdData object, so the choice between the two
        // views is made per creative, not per ad type.
        if (creative.getAdTypeId() == RewardedAdData.TYPE_ID)
            return ((RewardedAdData) creative).isVpaidCreative()
                    ? new VideoAdView(context, (RewardedAdData) creative)
                    : new VastPlayerView(context, (RewardedAdData) creative);
        else
            throw new InvalidStatusException("Received not supported creative");
    }

    /**
     * The presenter casts the view to VastBaseView and the event listener to AdLifecycleListener,
     * so a caller must pass the view from createView and a listener of that narrower type,
     * otherwise ClassCastException is thrown before the controller exists.
     */
    @Override
    public final AdPresenter createPresenter(AdContainerView container,
                                                    View adView,
                                                    Creative creative,
                                                    AdEventListener eventListener) throws InvalidStatusException {
        // ensure that both ad view and controller can process the ad response
        if (creative.getAdTypeId() == RewardedAdData.TYPE_ID)
            return new RewardedVideoController(container, (VastBaseView) adView,
                    (RewardedAdData) creative, (AdLifecycleListener) eventListener);
        else
            throw new InvalidStatusException("Can't find suitable controller for creative Id: "
                    + creative.getAdTypeId());
    }
}
