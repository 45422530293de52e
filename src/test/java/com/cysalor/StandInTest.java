package com.cysalor;

import com.cysalor.example.Callbacks;
import com.cysalor.example.Host;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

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
}
