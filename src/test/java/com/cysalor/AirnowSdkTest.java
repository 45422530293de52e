package com.cysalor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AirnowSdkTest {

    @Test
    public void initWithTheLibraryManifestFindsNoIntegrationError() {
        Application app = RuntimeEnvironment.getApplication();
        AirnowSdk.init(app, "key-1", "app-1");

        assertTrue(AirnowSdk.isInited());
        assertEquals("key-1", AirnowSdk.getApiKey());
        assertEquals("app-1", AirnowSdk.getAppId());
        assertTrue(ShadowLog.getLogsForTag("AcmeAdsSDK").isEmpty());
        assertNull(ShadowToast.getLatestToast());
    }
}
