package com.cysalor;

import android.content.Context;
import android.os.Messenger;

import androidx.annotation.NonNull;

import com.cysalor.internal.VideoAdType;
import com.cysalor.internal.ads.types.interstitial.InterstitialActivity;
import com.cysalor.internal.ads.types.interstitial.InterstitialAd;
import com.cysalor.internal.ads.types.vast.OrientationLocker;
import com.cysalor.internal.ads.types.vast.VastVideoAd;
import com.cysalor.internal.ads.Creative;
import com.cysalor.internal.device.Checks;
import com.cysalor.internal.device.ViewUtils;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * An interstitial ad will take up the entire screen area with an ad.
 * <p>
 * Since an Activity is used to show the interstitial, a Context is needed to start the
 * Activity. A listener is told whenever an event occurs.
 */
public class AirnowInterstitial {
    private final Context context;
    private String requestAgent;
    private String placementName;
    private final AtomicBoolean loadRequested = new AtomicBoolean(false);
    final AtomicBoolean loaded = new AtomicBoolean(false);

    private VideoAdType adLoader;
    Creative ad;

    /**
     * @param context The context to start the interstitial from.
     */
    public AirnowInterstitial(@NonNull Context context) {
        Checks.requireNonNull(context, "Context cannot be null.");
        // Only the application context is kept, so the launched activity needs NEW_TASK, which
        // AirnowActivity.start sets.
        this.context = context.getApplicationContext();
    }

    /**
     * @param context The context to start the interstitial from.
     * @param placementName Placement associated with the interstitial.
     */
    public AirnowInterstitial(@NonNull Context context, @NonNull String placementName) {
        Checks.requireNonNull(context, "Context cannot be null.");
        Checks.requireNotEmpty(placementName, "Placement name cannot be null or empty.");
        this.context = context.getApplicationContext();
        this.placementName = placementName;
    }

    /**
     * Returns the ready status of the ad.
     *
     * @return True, if the ad is ready to be shown; false, otherwise.
     */
    public boolean isLoaded() {
        return loaded.get();
    }

    /**
     * Sets the request agent of the interstitial.
     *
     * @param s The request agent.
     */
    public void setRequestAgent(@NonNull String s) {
        requestAgent = s;
    }

    /**
     * Shows the interstitial. If no ad is loaded or the ad is still loading, the ad will not be
     * shown. The ad will only show once per loaded ad, so the method can be called
     * several times without worry.
     */
    public void show() {
        if(loaded.get()) {
            // The flag is cleared before launching, so each loaded ad starts at most once even
            // under repeated calls.
            loaded.set(false);
            // The messenger captures the listener set at this moment; a later
            // setInterstitialAdListener does not reach this showing.
            Messenger messenger = ViewUtils.createListenerMessenger(new InterstitialListenerWrapper(this, adListener));
            // Only creatives with type id 7 or 2 launch an activity. For any other id the loaded
            // flag is still consumed and nothing is shown.
            if(ad.getAdTypeId() == InterstitialAd.TYPE_ID)
            AirnowActivity.start(context, new InterstitialActivity((InterstitialAd)ad), messenger);
            else if(ad.getAdTypeId() == VastVideoAd.TYPE_ID)
            AirnowActivity.start(context, new OrientationLocker((VastVideoAd)ad), messenger);
        }
    }

    /**
     * Loads a new ad. A previously requested ad loader is destroyed first.
     */
    public void load() {
        // adLoader is non-null only after a first load, which this flag tracks.
        if(loadRequested.get()) {
            adLoader.cancel();
        }
        // isLoaded() reports false from here until the new load completes.
        loaded.set(false);
        adLoader = new VideoAdType(context, requestAgent, placementName);
        loadRequested.set(true);
        adLoader.load(new InterstitialLoadListener(this));
    }

    /**
     * Sets the listener that receives callbacks whenever an event occurs.
     *
     * @param l Listener to be notified about the events.
     */
    AirnowInterstitialAdListener adListener;
    public void setInterstitialAdListener(AirnowInterstitialAdListener l) {
        adListener = l;
    }

    /**
     * Releases the resources used by the object. Once used, the object should not be used
     * anymore.
     */
    public void destroy() {
        adListener = null;
        // adLoader is null until load() has run at least once.
        if(loadRequested.get()) {
            adLoader.cancel();
        }
    }
}
