/*
 * Handles WebAdView callbacks for a RefreshingAdController. A click opens the payload link, logs
 * the click events, tears down the banner, restarts the countdown with clickRefreshTime and then
 * notifies the listener. Ready logs impression events only when the listener allows showing.
 */
package com.cysalor.internal.ads.types.banner;

import com.cysalor.internal.ads.payload.AdPayload;
import com.cysalor.internal.statistics.StatisticsReporter;
import com.cysalor.internal.ui.IntentUtils;

final class WebAdEventsHandler implements WebAdListener {

    final RefreshingAdController controller;

    WebAdEventsHandler(RefreshingAdController controller) {
        this.controller = controller;
    }

    @Override
    public final void onAdClick(AdPayload payload) {
        IntentUtils.openLink(controller.container.getContext(), payload);
        StatisticsReporter.getInstance().logEvent(controller.creative.getClickEvents());
        controller.onDetach();
        // The callbacks are cleared before the new timer is started, so the fresh countdown post
        // is not removed.
        controller.handler.removeCallbacksAndMessages(null);
        controller.startRefreshTimer(controller.creative.getClickRefreshTime());

        controller.listener.onClicked();
    }

    @Override
    public final void onAdReady() {
        if (controller.listener.canShow()) {
            StatisticsReporter.getInstance().logEvent(controller.creative.getImpressionEvents());
        }
    }
}
