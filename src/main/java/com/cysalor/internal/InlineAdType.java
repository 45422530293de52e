/*
 * Describes the inline format to AdContainerLoader: it carries the requested src, placement name
 * and size into an InlineAdRequest built with the SDK's API key and app id, and lists VastVideoAd
 * and BannerAd as accepted creative classes. Views and presenters come from matching the
 * creative's type id against BannerAd.TYPE_ID, giving a WebAdView paired with a
 * RefreshingAdController.
 */
package com.cysalor.internal;

import android.content.Context;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.cysalor.AirnowSdk;
import com.cysalor.internal.ads.types.banner.BannerAd;
import com.cysalor.internal.ads.types.banner.RefreshingAdController;
import com.cysalor.internal.ads.types.banner.WebAdView;
import com.cysalor.internal.ads.types.vast.VastVideoAd;
import com.cysalor.internal.ui.AdContainerView;
import com.cysalor.internal.exceptions.InvalidStatusException;
import com.cysalor.internal.ads.AdContainerLoader;
import com.cysalor.internal.ads.AdEventListener;
import com.cysalor.internal.ads.AdPresenter;
import com.cysalor.internal.ads.AdRequestSpec;
import com.cysalor.internal.ads.Creative;

/**
 * Loader for inline ads; it accepts VastVideoAd and BannerAd, but only type id 4 gets a view or
 * presenter.
 */
public final class InlineAdType extends AdContainerLoader {

    final int width, height;
    final String src, placementName;
    /**
     * Public, static and non-final, so any code can change the id that getContainerId reports for
     * every instance.
     */
    public static int containerId = 0;

    /**
     * Takes height before width, the reverse of the field declaration; swapping the arguments
     * swaps the cWidth and cHeight the request sends.
     */
    public InlineAdType(@NonNull Context context, @Nullable String src,
                        @Nullable String placementName, int height, int width) {
        super(context);
        this.src = src;
        this.placementName = placementName;
        this.height = height;
        this.width = width;
    }

    /**
     * Reports this class's static containerId, 0.
     */
    @Override
    public final int getContainerId() {
        return containerId;
    }

    @Override
    public final AdRequestSpec createRequest() {
        // A fresh request is created on every call, reading the API key and app id from AirnowSdk
        // at that moment.
        return new InlineAdRequest(this, getContext(),
                AirnowSdk.getApiKey(), AirnowSdk.getAppId());
    }

    @Override
    public final Class<? extends Creative>[] getCreativeClasses() {
        // creative classes this ad type accepts
        return new Class[]{VastVideoAd.class, BannerAd.class};
    }

    @Override
    public final View createView(Context context,
                              Creative creative) throws InvalidStatusException {
        // Only type id 4 yields a WebAdView; every other id, including a VastVideoAd creative's,
        // throws InvalidStatusException.
        if (creative.getAdTypeId() == BannerAd.TYPE_ID)
            return new WebAdView(context, (BannerAd) creative);
        else
            throw new InvalidStatusException("Received not supported creative");
    }

    /**
     * The view is cast to WebAdView, so it has to be the view createView built for the same
     * creative; anything else raises ClassCastException.
     */
    @Override
    public final AdPresenter createPresenter(AdContainerView container,
                                                    View adView,
                                                    Creative creative,
                                                    AdEventListener eventListener) throws InvalidStatusException {
        // ensure that both ad view and controller can process the ad response
        if (creative.getAdTypeId() == BannerAd.TYPE_ID)
            return new RefreshingAdController(container, (WebAdView) adView,
                    (BannerAd) creative, eventListener);
        else
            throw new InvalidStatusException("Can't find suitable controller for creative Id: "
                    + creative.getAdTypeId());
    }
}
