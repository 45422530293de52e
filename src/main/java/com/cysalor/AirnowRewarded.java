package com.cysalor;

import android.content.Context;
import android.os.Messenger;

import androidx.annotation.NonNull;

import com.cysalor.internal.RewardedAdType;
import com.cysalor.internal.ads.types.rewarded.AirnowReward;
import com.cysalor.internal.ads.types.rewarded.RewardedActivity;
import com.cysalor.internal.ads.types.rewarded.RewardedAdData;
import com.cysalor.internal.ads.Creative;
import com.cysalor.internal.device.Checks;
import com.cysalor.internal.device.ViewUtils;

import java.util.concurrent.atomic.AtomicBoolean;

public class AirnowRewarded {
    private final Context context;
    private String requestAgent;
    private final String placementName;
    private String userId;
    private final AtomicBoolean loadRequested = new AtomicBoolean(false);
    final AtomicBoolean loaded = new AtomicBoolean(false);

    private RewardedAdType adLoader;
    Creative ad;
    /**
     * A non-empty placement name is required, and only the application context is kept.
     */
    public AirnowRewarded(@NonNull Context context, @NonNull String placementName) {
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
     * Sets the request agent of the rewarded ad.
     *
     * @param s The request agent.
     */
    public void setRequestAgent(@NonNull String s) {
        requestAgent = s;
    }

    /**
     * Read when load() builds the loader, so it must be set before load() to take effect.
     */
    public void setUserId(@NonNull String userId) {
        this.userId = userId;
    }

    public AirnowReward getReward() {
        // Once show() clears loaded, this returns the failure reward even though an ad was shown.
        return loaded.get()? ((RewardedAdData)ad).getReward() : AirnowReward.failure();
    }

    /**
     * Shows the rewarded ad. If no ad is loaded or the ad is still loading, the ad will not be
     * shown. The ad will only show once per loaded ad, so the method can be called
     * several times without worry.
     */
    public void show() {
        if(loaded.get()) {
            // Cleared before launching so repeated show() calls start the ad only once.
            loaded.set(false);
            // The messenger captures the current listener and reward; later changes do not affect
            // this showing.
            Messenger messenger = ViewUtils.createRewardedMessenger(new RewardedListenerWrapper(this, adListener), ((RewardedAdData)ad).getReward());
            // Only type id 8 launches. Any other id consumes the loaded flag without showing.
            if(ad.getAdTypeId() == RewardedAdData.TYPE_ID) AirnowActivity.start(context,
                    new RewardedActivity((RewardedAdData)ad), messenger);
        }
    }

    /**
     * Loads a new ad. A previously requested ad loader is destroyed first.
     */
    public void load() {
        if(loadRequested.get()) {
            adLoader.cancel();
        }
        loaded.set(false);
        // requestAgent, placementName and userId are captured here; setting them afterwards
        // affects only the next load.
        adLoader = new RewardedAdType(context, requestAgent, placementName, userId);
        loadRequested.set(true);
        adLoader.load(new RewardedLoadListener(this));
    }

    /**
     * Sets the listener that receives callbacks whenever an event occurs.
     *
     * @param l Listener to be notified about the events.
     */
    AirnowRewardedAdListener adListener;
    public void setRewardedAdListener(AirnowRewardedAdListener l) {
        adListener = l;
    }

    /**
     * Releases the resources used by the object. Once used, the object should not be used
     * anymore.
     */
    public void destroy() {
        adListener = null;
        // adLoader exists only after load() has run.
        if(loadRequested.get()) {
            adLoader.cancel();
        }
    }

}
