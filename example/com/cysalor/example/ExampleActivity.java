package com.cysalor.example;

import android.app.Activity;
import android.os.Bundle;
import android.widget.FrameLayout;

import com.cysalor.AirnowAppBanner;
import com.cysalor.AirnowBannerAdListener;
import com.cysalor.AirnowInterstitial;
import com.cysalor.AirnowRewarded;
import com.cysalor.AirnowRewardedAdListener;
import com.cysalor.AirnowSdk;
import com.cysalor.internal.ads.types.rewarded.AirnowReward;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * What an app does: init the SDK, put an app banner on screen, then load and show an interstitial
 * and, once it has closed, a rewarded video. Every listener callback is printed and kept.
 */
public class ExampleActivity extends Activity {
    public final List<String> callbacks = new CopyOnWriteArrayList<>();
    public AirnowAppBanner banner;
    public AirnowInterstitial interstitial;
    public AirnowRewarded rewarded;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(new FrameLayout(this));
        AirnowSdk.init(this, "example-key", "example-app");

        banner = new AirnowAppBanner(this);
        banner.setPlacementName("app_banner");
        banner.setBannerAdListener(new Printer("app banner"));
        banner.load();

        interstitial = new AirnowInterstitial(this, "interstitial");
        interstitial.setInterstitialAdListener(new Printer("interstitial") {
            @Override
            public void onAdLoadSuccess() {
                super.onAdLoadSuccess();
                interstitial.show();
            }

            @Override
            public void onAdClosed() {
                super.onAdClosed();
                rewarded.load();
            }
        });
        interstitial.load();

        rewarded = new AirnowRewarded(this, "rewarded");
        rewarded.setRewardedAdListener(new Printer("rewarded") {
            @Override
            public void onAdLoadSuccess() {
                super.onAdLoadSuccess();
                rewarded.show();
            }
        });
    }

    /** Prints and keeps each callback as "ad: event". */
    public class Printer implements AirnowRewardedAdListener, AirnowBannerAdListener {
        private final String ad;

        Printer(String ad) {
            this.ad = ad;
        }

        void print(String event) {
            System.out.println(ad + ": " + event);
            callbacks.add(ad + ": " + event);
        }

        @Override public void onAdLoadSuccess() { print("load success"); }
        @Override public void onAdLoadFailure(String error) { print("load failure " + error); }
        @Override public void onAdClicked() { print("clicked"); }
        @Override public void onAdOpened() { print("opened"); }
        @Override public void onAdClosed() { print("closed"); }
        @Override public void onAdLeaveApplication() { print("left application"); }
        @Override public void onAdCompleted() { print("completed"); }
        @Override public void onAdShowFailure(String reason) { print("show failure " + reason); }
        @Override public void onRewardedAdStarted() { print("started"); }
        @Override public void onReceivedReward(AirnowReward reward) {
            print("reward " + reward.getLabel() + " " + reward.getAmount());
        }
    }
}
