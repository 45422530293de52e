/*
 * Robolectric tests of SDK start-up. Before each test the static init state is reset by
 * reflection, so every test calls init as a new process would. The tests check that init stores
 * the first keys and ignores a repeated call, that it deletes files in the file cache directory,
 * that getters throw before init, and that missing manifest entries are logged and toasted as a
 * numbered list under the tag AcmeAdsSDK.
 */
package com.cysalor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;

import com.cysalor.example.Host;
import com.cysalor.internal.exceptions.UncheckedSdkException;
import com.cysalor.internal.ui.FileCache;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.concurrent.atomic.AtomicBoolean;

@RunWith(RobolectricTestRunner.class)
public class AirnowSdkTest {
    private Application app;

    /** Each test starts as a new app process would, before any init. */
    @Before
    public void freshProcess() {
        app = RuntimeEnvironment.getApplication();
        // The static fields outlive a single test in the same JVM, so without this reset a later
        // test would find the SDK already initialized and init would keep the earlier keys.
        ReflectionHelpers.setStaticField(AirnowSdk.class, "initialized", new AtomicBoolean(false));
        ReflectionHelpers.setStaticField(AirnowSdk.class, "apiKey", null);
        ReflectionHelpers.setStaticField(AirnowSdk.class, "appId", null);
    }

    @Test
    public void initWithTheLibraryManifestFindsNoIntegrationError() {
        AirnowSdk.init(app, "key-1", "app-1");

        assertTrue(AirnowSdk.isInited());
        assertEquals("key-1", AirnowSdk.getApiKey());
        assertEquals("app-1", AirnowSdk.getAppId());
        // An empty log for the tag means the integration check found nothing missing in the
        // manifest as merged for the test app.
        assertTrue(ShadowLog.getLogsForTag("AcmeAdsSDK").isEmpty());
        // Idling first lets a toast that init queued show up, so a null toast means none was
        // queued.
        Host.idleFor(0);
        assertNull(ShadowToast.getLatestToast());
    }

    @Test
    public void missingDeclarationsAreNumberedLoggedAndShown() {
        // Removing the activity and leaving only INTERNET among the requested permissions produces
        // exactly two errors, listed in this order.
        shadowOf(app.getPackageManager()).removeActivity(new ComponentName(app, AirnowActivity.class));
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).requestedPermissions =
                new String[]{"android.permission.INTERNET"};

        AirnowSdk.init(app, "key-1", "app-1");
        Host.idleFor(0);

        String errors = "1) AnActivity not exists in AndroidManifest.xml\n"
                + "2) Required android.permission.ACCESS_NETWORK_STATE not exists in AndroidManifest.xml\n";
        // The toast and the first log entry both end with the same numbered list; endsWith leaves
        // room for the text before it.
        assertTrue(ShadowToast.getTextOfLatestToast().endsWith(errors));
        assertTrue(ShadowLog.getLogsForTag("AcmeAdsSDK").get(0).msg.endsWith(errors));
        // The errors do not stop init from storing the keys.
        assertEquals("key-1", AirnowSdk.getApiKey());
    }

    @Test
    public void gettersThrowBeforeInitAndASecondInitKeepsTheFirstKeys() throws Exception {
        assertFalse(AirnowSdk.isInited());
        assertThrows(UncheckedSdkException.class, AirnowSdk::getApiKey);
        assertThrows(UncheckedSdkException.class, AirnowSdk::getAppId);
        // A file placed in the cache directory before init must be gone afterwards.
        FileCache.ensureDir(app);
        File cached = new File(FileCache.dirPath, "old.mp4");
        assertTrue(cached.createNewFile());

        AirnowSdk.init(app, "key-1", "app-1");
        // The second call comes after the SDK is already initialized, so key-2 and app-2 are never
        // stored.
        AirnowSdk.init(app, "key-2", "app-2");

        assertEquals("key-1", AirnowSdk.getApiKey());
        assertEquals("app-1", AirnowSdk.getAppId());
        assertFalse(cached.exists());
        assertEquals("11.4.4", AirnowSdk.getSDKVersion());
    }
}
