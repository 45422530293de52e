/*
 * Chains three ads by overriding their listeners: the interstitial's load success shows it, and
 * its close starts the rewarded load. The rewarded ad's load success then shows it. The rewarded
 * ad therefore loads only after the interstitial has closed. All three listeners append to the
 * single callbacks list.
 */
package com.cysalor.example;

import android.app.Activity;
import android.os.Bundle;
import android.widget.FrameLayout;

import com.cysalor.AirnowAppBanner;
import com.cysalor.AirnowInterstitial;
import com.cysalor.AirnowRewarded;
import com.cysalor.AirnowSdk;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * What an app does: init the SDK, put an app banner on screen, then load and show an interstitial
 * and, once it has closed, a rewarded video. Every listener callback is printed and kept.
 */
public class ExampleActivity extends Activity {
    /**
     * All three Callbacks share this list. A copy-on-write list lets readers iterate over it while
     * callbacks are still adding entries.
     */
    public final List<String> callbacks = new CopyOnWriteArrayList<>();
    public AirnowAppBanner banner;
    public AirnowInterstitial interstitial;
    public AirnowRewarded rewarded;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(new FrameLayout(this));
        // The SDK is initialised before any of the ad objects below are created.
        AirnowSdk.init(this, "example-key", "example-app");

        banner = new AirnowAppBanner(this);
        banner.setPlacementName("app_banner");
        banner.setBannerAdListener(new Callbacks("app banner", callbacks));
        banner.load();

        interstitial = new AirnowInterstitial(this, "interstitial");
        interstitial.setInterstitialAdListener(new Callbacks("interstitial", callbacks) {
            @Override
            public void onAdLoadSuccess() {
                super.onAdLoadSuccess();
                // The interstitial is shown from inside its own load-success callback, as soon as
                // it has loaded.
                interstitial.show();
            }

            @Override
            public void onAdClosed() {
                super.onAdClosed();
                // This reads the rewarded field, which is assigned only later in onCreate. So this
                // callback must not run before that assignment.
                rewarded.load();
            }
        });
        interstitial.load();

        rewarded = new AirnowRewarded(this, "rewarded");
        // Nothing in this method loads the rewarded ad directly. Its load starts from the
        // interstitial's onAdClosed.
        rewarded.setRewardedAdListener(new Callbacks("rewarded", callbacks) {
            @Override
            public void onAdLoadSuccess() {
                super.onAdLoadSuccess();
                rewarded.show();
            }
        });
    }
}
