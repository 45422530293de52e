package com.cysalor;

import android.content.Context;
import android.util.Log;

import androidx.annotation.MainThread;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.cysalor.internal.statistics.StatisticsReporter;
import com.cysalor.internal.ui.ApiCache;
import com.cysalor.internal.ui.FileCache;
import com.cysalor.internal.ui.ManifestChecker;
import com.cysalor.internal.ui.Toaster;
import com.cysalor.internal.device.AppContextHolder;
import com.cysalor.internal.device.DeviceInfo;
import com.cysalor.internal.device.NetworkHelper;
import com.cysalor.internal.exceptions.UncheckedSdkException;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * SDK accessor.
 */
public class AirnowSdk {

  private static String apiKey = null;
  private static String appId = null;
  private static AtomicBoolean initialized = new AtomicBoolean(false);
  /**
   * Volatile so a change is visible to threads that read it without further locking.
   */
  private static volatile boolean testMode = false;

  private static AirnowConsent gdprConsent = AirnowConsent.NOCONSENT;
  private static Boolean ccpaConsent = null;
  /**
   * Stays null until the setter is called, so callers can tell "never set" apart from false.
   */
  private static Boolean childDirected = null;

  /**
  * Returns the api key set via init or throws UncheckedSdkException.
  *
  * @return api key.
  */
  public static String getApiKey() {
    // Throws until init() has stored the key.
    if(apiKey == null) throw new UncheckedSdkException();
    return apiKey;
  }

  /**
   * Returns the app ID set via init or throws UncheckedSdkException.
   *
   * @return app ID.
   */
  public static String getAppId() {
    if(appId == null) throw new UncheckedSdkException();
    return appId;
  }

  /**
   * Returns true if the SDK has been initialized or false otherwise.
   *
   * @return true if the SDK has been initialized or false otherwise.
   */
  public static boolean isInited() {
    return initialized.get();
  }

  /**
   * Sets up the SDK with the given API key and app ID. Must be called before any other
   * customer related API is called.
   *
   * @param context Context.
   * @param apiKey API key.
   * @param appId App ID.
   */
  @MainThread
  public static void init(@NonNull Context context, @NonNull String apiKey, @NonNull String appId) {
    // Only the first call configures the SDK. Later calls log a warning and keep the original key
    // and app ID.
    if(!initialized.compareAndSet(false, true)) {
      Log.w("AcmeAdsSDK", "Acme Ads SDK is already initialized");
      return;
    }
    final Context appContext = context.getApplicationContext();

    // Manifest problems do not stop init. They are numbered from 1, as in "1) ...", then logged
    // and shown to the user.
    final ArrayList<String> errors = new ManifestChecker(appContext).checkManifest();
    if(!errors.isEmpty()) {
      final StringBuilder summary = new StringBuilder("Acme Ads SDK integration errors: \n");
      for(int i = 0;i < errors.size();++i) {
        summary.append(i+1).append(") ").append(errors.get(i)).append('\n');
      }
      Log.w("AcmeAdsSDK", summary.toString());
      Toaster.show(appContext, summary.toString());
    }

    // initialized is already true before these assignments, so isInited() can return true while
    // getApiKey() still throws.
    AirnowSdk.apiKey = apiKey;
    AirnowSdk.appId = appId;

    StatisticsReporter.init(appContext);
    AppContextHolder.init(appContext);
    // Both caches are cleared on every process start once init runs.
    ApiCache.clearCache(appContext);
    FileCache.clearCache(appContext);
    NetworkHelper.getUserAgent(appContext);
  }

  /**
   * Controls whether the test mode is enabled.
   *
   * @param isEnabled If true, enable test mode.
   */
  public static void setTestMode(Boolean isEnabled) {
    // Passing null throws a NullPointerException when the Boolean is unboxed.
    testMode = isEnabled;
  }

  /**
   * Returns SDK version.
   *
   * @return SDK version.
   */
  public static String getSDKVersion(){
    return DeviceInfo.getSdkVersion();
  }

  /**
   * Returns true if SDK test mode is enabled.
   *
   * @return True if SDK test mode is enabled.
   */
  public static boolean isTestModeEnabled() {
    return testMode;
  }


  /**
   * Returns true if user has opted out.
   *
   * @param context Context
   * @return true if user has opted out of usage data processing.
   */
  public static boolean isOptOutEnabled(@NonNull Context context) {
    return DeviceInfo.isOptedOut(context);
  }


  /**
   * Allows to opt user out of usage data processing.
   *
   * @param context Context
   * @param isOptedOut True if user choose to opt out from usage data processing.
   */
  public static void setOptOut(@NonNull Context context, boolean isOptedOut) {
    DeviceInfo.setOptedOut(context, isOptedOut);
  }

  /**
   * Returns the GDPR consent state.
   *
   * The strings are as follows:
   * accept, reject, noconsent.
   *
   * If the consent is ACCEPTED, returns accept.
   * If REJECTED, returns reject.
   * If NOCONSENT or not set, returns noconsent.
   *
   * @return Either accept, reject or noconsent.
   */
  public static String getGdprConsentState() {
    String returnValue = "noconsent";
    // setGdprConsent accepts null, which is reported as noconsent.
    if(gdprConsent == null) return returnValue;
    switch(gdprConsent){
      case ACCEPTED:
        returnValue = "accept";
        break;
      case REJECTED:
        returnValue = "reject";
        break;
      case NOCONSENT:
        returnValue = "noconsent";
        break;
    }
    return returnValue;
  }

  /**
   * Sets the GDPR consent state.
   *
   * @param consent Gdpr consent state.
   */
  public static void setGdprConsent(AirnowConsent consent) {
    gdprConsent = consent;
  }

  /**
   * Sets the CCPA consent state.
   *
   * @param isCCPACompliant If true, usage is allowed.
   */
  public static void setCcpaConsent(boolean isCCPACompliant) {
    ccpaConsent = isCCPACompliant;
  }


  /**
   * Returns the CCPA consent state.
   * If called before invoking the setter, returns null.
   *
   * @return If true, usage is allowed.
   */
  @Nullable
  public static Boolean getCcpaConsentState() {
    return ccpaConsent;
  }

  /**
   * Sets whether ad requests should be child directed.
   *
   * @param isChildDirected If true, a child accesses the SDK.
   */
  public static void setChildDirected(boolean isChildDirected) {
    childDirected = isChildDirected;
  }

  /**
   * Returns whether ad requests should be child directed.
   *
   * If isChildDirected is true, returns true.
   * If it is false, returns false.
   * If called before invoking the setter, returns null.
   *
   * @return If true, a child is accessing the SDK.
   */
  @Nullable
  public static Boolean getChildDirectedState() {
    return childDirected;
  }

}
