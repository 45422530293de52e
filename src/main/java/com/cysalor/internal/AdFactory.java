/*
 * Supplies the pieces a container loader needs to show VAST video creatives: a container id, a
 * request object, a view and a presenter. createRequest returns an UnsupportedRequest, and that
 * request throws MalformedURLException whenever its URL is read. createView picks one of two video
 * views from the creative's video params resourceType. createPresenter wraps the view in a
 * VastAdController. Both createView and createPresenter throw InvalidStatusException for any
 * creative whose type id differs from VastVideoAd.TYPE_ID.
 */
package com.cysalor.internal;

import android.content.Context;
import android.view.View;

import com.cysalor.AirnowSdk;
import com.cysalor.internal.ads.types.vast.VastVideoAd;
import com.cysalor.internal.ads.types.vast.VastAdController;
import com.cysalor.internal.ads.types.vast.VastBaseView;
import com.cysalor.internal.ads.types.vast.player.VastPlayerView;
import com.cysalor.internal.ads.types.vpaid.VideoAdView;
import com.cysalor.internal.ads.AdContainerLoader;
import com.cysalor.internal.ads.AdEventListener;
import com.cysalor.internal.ads.AdPresenter;
import com.cysalor.internal.ads.AdRequestSpec;
import com.cysalor.internal.ads.Creative;
import com.cysalor.internal.ui.AdContainerView;
import com.cysalor.internal.exceptions.InvalidStatusException;

/**
 * Loader that builds views and presenters only for creatives with ad type id 2, cast as
 * VastVideoAd; any other id throws InvalidStatusException.
 */
public class AdFactory extends AdContainerLoader {

    /**
     * This field is public, static and not final, so any code can reassign it, and getContainerId
     * on every instance then returns the new value; it starts at 6.
     */
    public static int containerId = 6;

    public AdFactory(Context context) {
        super(context);
    }

    @Override
    public final int getContainerId() {
        return containerId;
    }

    @Override
    public final AdRequestSpec createRequest() {
        // The SDK api key and app id are passed as the request's two credential strings; this
        // request never yields a URL.
        return new UnsupportedRequest(this, getContext(), AirnowSdk.getApiKey(),
                AirnowSdk.getAppId());
    }

    @Override
    public final Class<? extends Creative>[] getCreativeClasses() {
        // Only VastVideoAd is listed, matching createView and createPresenter, which accept only
        // type id 2.
        return new Class[]{VastVideoAd.class};
    }

    @Override
    public final View createView(Context context, Creative creative) throws InvalidStatusException {
        if (creative.getAdTypeId() == VastVideoAd.TYPE_ID) {
            // playerType 0 selects VideoAdView; any other value selects VastPlayerView.
            if (((VastVideoAd) creative).getVideoParams().resourceType == 0) {
                return new VideoAdView(context, (VastVideoAd) creative);
            } else {
                return new VastPlayerView(context, (VastVideoAd) creative);
            }
        } else {
            throw new InvalidStatusException("Received not supported creative");
        }
    }

    @Override
    public final AdPresenter createPresenter(AdContainerView nativePlayerLayout,
                                             View view,
                                             Creative creative,
                                             AdEventListener adEventListener) throws InvalidStatusException {
        if (creative.getAdTypeId() == VastVideoAd.TYPE_ID) {
            // The view must be a VastBaseView, otherwise the cast throws ClassCastException before
            // any controller is built.
            return new VastAdController(nativePlayerLayout, (VastBaseView) view,
                    (VastVideoAd) creative, adEventListener);
        } else {
            throw new InvalidStatusException("Can't find suitable controller for creative Id: "
                    + creative.getAdTypeId());
        }
    }

}
