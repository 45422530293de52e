/*
 * Turns each rewarded-ad and banner callback into a short event string and appends it to a list
 * the caller supplies. Every callback goes through keep, so several Callbacks objects can share
 * one list and record their events in the order they arrive.
 */
package com.cysalor.example;

import com.cysalor.AirnowBannerAdListener;
import com.cysalor.AirnowRewardedAdListener;
import com.cysalor.internal.ads.types.rewarded.AirnowReward;

import java.util.List;

/**
 * Keeps every listener callback of one ad, in order, as "ad: event"; with an ad name it also
 * prints them, and without one it keeps the bare event.
 */
public class Callbacks implements AirnowRewardedAdListener, AirnowBannerAdListener {
    private final String ad;
    /**
     * This list belongs to the caller and is not copied, so anything added here shows up in the
     * caller's list.
     */
    private final List<String> events;

    public Callbacks(String ad, List<String> events) {
        this.ad = ad;
        this.events = events;
    }

    public Callbacks(List<String> events) {
        this(null, events);
    }

    /**
     * When ad is null, the event is stored bare, for example "closed". When ad is "rewarded", the
     * line is printed and stored as "rewarded: closed".
     */
    private void keep(String event) {
        if (ad == null) {
            events.add(event);
        } else {
            System.out.println(ad + ": " + event);
            events.add(ad + ": " + event);
        }
    }

    @Override public void onAdLoadSuccess() { keep("load success"); }
    /**
     * A null error still gets recorded, because string concatenation turns it into "load failure
     * null".
     */
    @Override public void onAdLoadFailure(String error) { keep("load failure " + error); }
    @Override public void onAdClicked() { keep("clicked"); }
    @Override public void onAdOpened() { keep("opened"); }
    @Override public void onAdClosed() { keep("closed"); }
    @Override public void onAdLeaveApplication() { keep("left application"); }
    @Override public void onAdCompleted() { keep("completed"); }
    @Override public void onAdShowFailure(String reason) { keep("show failure " + reason); }
    @Override public void onRewardedAdStarted() { keep("started"); }
    /**
     * A reward with label "coins" and amount 5 is stored as "reward coins 5".
     */
    @Override public void onReceivedReward(AirnowReward reward) {
        keep("reward " + reward.getLabel() + " " + reward.getAmount());
    }
}
