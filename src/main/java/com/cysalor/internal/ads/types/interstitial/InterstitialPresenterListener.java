/*
 * Turns web view events into statistics logging, link opening and calls to the presenter's
 * listener. An impression is logged only when that listener allows showing, and the close button
 * is added at that point if the timer has not added it yet. A click logs the click events, opens
 * the link and reports clicked. A dismiss destroys the view before reporting.
 */
package com.cysalor.internal.ads.types.interstitial;

import com.cysalor.internal.ads.payload.AdPayload;
import com.cysalor.internal.statistics.StatisticsEvent;
import com.cysalor.internal.statistics.StatisticsReporter;
import com.cysalor.internal.ui.IntentUtils;

final class InterstitialPresenterListener implements InterstitialEventListener {
    final InterstitialPresenter presenter;

    InterstitialPresenterListener(final InterstitialPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public final void onShown() {
        // When canShow is false, nothing is logged and the close button is not added early.
        if (this.presenter.listener.canShow()) {
            StatisticsReporter.getInstance().logEvent(
                    this.presenter.creative.getImpressionEvents());
            // Prevents a second button when the close timer has already fired.
            if (!this.presenter.container.isCloseButtonAdded()) {
                this.presenter.showCloseButton();
            }
        }
    }

    @Override
    public final void onThirdPartyEvent(StatisticsEvent event) {
        // event is null when the api URL has no placeholder, and it is passed on as it is.
        StatisticsReporter.getInstance().logEvent(event);
    }

    @Override
    public final void onAdClick(AdPayload payload) {
        // Tracking is logged before the link opens and before the listener hears of the click.
        StatisticsReporter.getInstance().logEvent(this.presenter.creative.getClickEvents());
        IntentUtils.openLink(this.presenter.container.getContext(), payload);
        this.presenter.listener.onClicked();
    }

    @Override
    public final void onDismiss() {
        this.presenter.view.destroy();
        this.presenter.listener.onDismissed();
    }

    @Override
    public final boolean canClose() {
        // Strictly after the delay, e.g. start 10000 ms with a 3000 ms delay allows closing from
        // 13001 ms. When it allows, it also destroys the view and reports dismissed.
        if ((this.presenter.startTime + this.presenter.creative.getCloseDelay())
                < System.currentTimeMillis()) {
            this.presenter.view.destroy();
            this.presenter.listener.onDismissed();
            return true;
        }
        return false;
    }
}
