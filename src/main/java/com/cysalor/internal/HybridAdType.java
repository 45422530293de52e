/*
 * Loader for an interstitial-style format whose creatives are InterstitialAd, shown in an
 * InterstitialContainer and driven by an InterstitialPresenter. Its createRequest yields an
 * UnsupportedAdRequest, whose getUrl throws MalformedURLException, so fetching through this type
 * fails when the URL is built.
 */
package com.cysalor.internal;

import android.content.Context;
import android.view.View;

import com.cysalor.AirnowSdk;
import com.cysalor.internal.ads.types.interstitial.InterstitialAd;
import com.cysalor.internal.ads.types.interstitial.InterstitialContainer;
import com.cysalor.internal.ads.types.interstitial.InterstitialPresenter;
import com.cysalor.internal.ui.AdContainerView;
import com.cysalor.internal.exceptions.InvalidStatusException;
import com.cysalor.internal.ads.AdContainerLoader;
import com.cysalor.internal.ads.AdEventListener;
import com.cysalor.internal.ads.AdPresenter;
import com.cysalor.internal.ads.AdRequestSpec;
import com.cysalor.internal.ads.Creative;

/**
 * Unlike the other ad types the class is not final, yet every override here is final, so a
 * subclass can add members but not change these behaviours.
 */
public class HybridAdType extends AdContainerLoader {

    /**
     * Not final, so other code can change the value getContainerId reports.
     */
    public static int containerId = 4;

    public HybridAdType(Context context) {
        super(context);
    }

    @Override
    public final int getContainerId() {
        return containerId;
    }

    @Override
    public final AdRequestSpec createRequest() {
        // Building the request does not fail; the error surfaces only when its URL is asked for.
        return new UnsupportedAdRequest(this, getContext(),
                AirnowSdk.getApiKey(), AirnowSdk.getAppId());
    }

    @Override
    public final Class[] getCreativeClasses() {
        // creative classes this ad type accepts
        return new Class[]{InterstitialAd.class};
    }

    @Override
    public final View createView(Context context,
                              Creative creative) throws InvalidStatusException {
        if (creative.getAdTypeId() == InterstitialAd.TYPE_ID)
            return new InterstitialContainer(context, (InterstitialAd) creative);
        else
            throw new InvalidStatusException("Received not supported creative");
    }

    /**
     * Both factories branch on InterstitialAd's type id, and the presenter casts the view to
     * InterstitialContainer, so pass the view createView made for the same creative.
     */
    @Override
    public final AdPresenter createPresenter(AdContainerView container,
                                                    View adView,
                                                    Creative creative,
                                                    AdEventListener eventListener) throws InvalidStatusException {
        // ensure that both ad view and controller can process the ad response
        if (creative.getAdTypeId() == InterstitialAd.TYPE_ID)
            return new InterstitialPresenter(container, (InterstitialContainer) adView,
                    (InterstitialAd) creative, eventListener);
        else
            throw new InvalidStatusException("Can't find suitable controller for creative Id: "
                    + creative.getAdTypeId());
    }
}
