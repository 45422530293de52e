package com.cysalor;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.cysalor.example.Callbacks;
import com.cysalor.example.Host;
import com.cysalor.internal.ads.types.vast.VastBaseView;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

import adserver.AdServerStub;

/** Runs each test against a fresh ad server stand-in, with the SDK initialized and the callbacks kept. */
@RunWith(RobolectricTestRunner.class)
public abstract class StandInTest {
    protected AdServerStub stub;
    protected final List<String> events = new ArrayList<>();
    protected final Callbacks listener = new Callbacks(events);

    @Before
    public void serve() throws Exception {
        stub = Host.serve();
        AirnowSdk.init(RuntimeEnvironment.getApplication(), "key", "app");
    }

    @After
    public void stopServing() {
        stub.stop();
    }

    /** Loads the interstitial placement, shows it, and builds the one activity the SDK starts. */
    protected ActivityController<AirnowActivity> showInterstitial(String placement) throws Exception {
        AirnowInterstitial interstitial = new AirnowInterstitial(RuntimeEnvironment.getApplication(), placement);
        interstitial.setInterstitialAdListener(listener);
        interstitial.load();
        assertTrue(Host.idleUntil(interstitial::isLoaded));
        interstitial.show();
        interstitial.show();
        assertFalse(interstitial.isLoaded());
        ActivityController<AirnowActivity> controller = Host.startedAdActivity();
        assertNull(Host.startedAdActivity());
        return controller;
    }

    /** A video ad shows once its activity is in landscape: the host turns it if it is not yet. */
    protected static ActivityController<AirnowActivity> landscape(ActivityController<AirnowActivity> ad) {
        if (Host.find(ad, VastBaseView.class) == null) {
            Host.rotateToLandscape(ad);
        }
        return ad;
    }
}
