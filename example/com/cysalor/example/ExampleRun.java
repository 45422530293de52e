package com.cysalor.example;

import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.VideoView;

import com.cysalor.AirnowActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import adserver.AdServerStub;

/**
 * Runs the example app under Robolectric against the ad server stand-in and prints the callbacks
 * in order, then the tracking hits the stand-in received.
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleRun {

    @Test
    public void run() throws Exception {
        AdServerStub stub = Host.serve();
        try {
            ExampleActivity app = Robolectric.buildActivity(ExampleActivity.class).setup().windowFocusChanged(true).get();

            // The app banner: its page loads.
            Host.idleUntil(() -> app.callbacks.contains("app banner: opened"));
            // Loaded before its window was shown, the banner checks again ten seconds later.
            Host.idleFor(10000);
            Host.pageFinished(Host.find(app.getWindow().getDecorView(), WebView.class));

            // The interstitial: the activity it starts shows the page, then the user closes it.
            Host.idleUntil(() -> app.callbacks.contains("interstitial: load success"));
            ActivityController<AirnowActivity> interstitial = Host.startedAdActivity();
            Host.pageFinished(Host.find(interstitial, WebView.class));
            Host.find(interstitial, ImageView.class).performClick();
            Host.idleUntil(() -> app.callbacks.contains("interstitial: closed"));

            // The rewarded video: the activity turns to landscape, the video plays to its end.
            Host.idleUntil(() -> app.callbacks.contains("rewarded: load success"));
            ActivityController<AirnowActivity> rewarded = Host.startedAdActivity();
            Host.rotateToLandscape(rewarded);
            VideoView video = Host.find(rewarded, VideoView.class);
            for (int position = 0; position <= 30000; position += 5000) {
                Host.playTo(video, position);
            }
            Host.finishVideo(video);
            Host.idleUntil(() -> app.callbacks.contains("rewarded: closed"));

            Host.idleUntil(() -> !stub.hitsContaining("/track/complete").isEmpty());
            System.out.println("tracking hits received by the ad server stand-in:");
            for (String hit : stub.hits) {
                System.out.println("  " + hit);
            }
        } finally {
            stub.stop();
        }
    }
}
