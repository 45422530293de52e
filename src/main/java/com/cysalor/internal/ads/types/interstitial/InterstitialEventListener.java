/*
 * Events an interstitial web view raises for its presenter: shown, a tracking event, a click, a
 * dismiss, and whether it may close now.
 */
package com.cysalor.internal.ads.types.interstitial;

import com.cysalor.internal.ads.payload.AdPayload;
import com.cysalor.internal.statistics.StatisticsEvent;

public interface InterstitialEventListener {
    void onShown();

    void onThirdPartyEvent(final StatisticsEvent event);

    void onAdClick(final AdPayload payload);

    void onDismiss();

    boolean canClose();
}
