/*
 * Reads device, network, identity and screen facts from the platform services of a given Context,
 * mostly returned as strings with fixed fallbacks such as "NOT FOUND", "0" or "" when a lookup
 * throws. Process-wide static fields cache the country name, the session id and the last
 * limit-ad-tracking answer, so later calls reuse earlier results. getCountry relies on
 * resolveCountryName, getLastKnownLocation on hasPermission and NetworkHelper, and the dp screen
 * sizes combine the pixel display helpers with ViewUtils.dpToPx. MD5 helpers pad to 32 hex digits,
 * while SHA-1 helpers drop leading zeros.
 */
package com.cysalor.internal.device;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.content.pm.ResolveInfo;
import android.graphics.Point;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Build.VERSION;
import android.os.Environment;
import android.provider.Settings.Global;
import android.provider.Settings.Secure;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Surface;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.cysalor.AirnowSdk;

import java.lang.reflect.Method;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;

/**
 * Static device and session helpers, and helpers reading device capabilities and screen geometry
 * from the platform services of the given Context. Cached values live for the whole process.
 */
public final class DeviceInfo {
   /**
    * Display name of the country. getCountry fills it on first use and recomputes it while it is
    * null or empty.
    */
   private static String cachedCountry;
   /**
    * "0" marks the session id as not yet computed, and getSessionId replaces it once for the life
    * of the process.
    */
   private static String cachedSessionId = "0";
   /**
    * Last value read from the advertising-id client. A failed lookup returns this unchanged, so it
    * reads false until one lookup succeeds.
    */
   private static boolean limitAdTrackingEnabled = false;

   /**
    * Loads the advertising-id client by reflection, so the class need not be on the classpath. Any
    * Throwable, such as a missing class or a null info object, leaves the previously cached flag
    * in place.
    */
   public static boolean isLimitAdTrackingEnabled(@NonNull Context context) {
      try {
         Class<?> adIdClientClass = Class.forName("com.google.android.gms.ads.identifier.AdvertisingIdClient");
         Method getAdvertisingIdInfoMethod = adIdClientClass.getDeclaredMethod("getAdvertisingIdInfo", Context.class);
         Object advertisingIdInfo = getAdvertisingIdInfoMethod.invoke(null, context);
         Class<?> infoClass = advertisingIdInfo.getClass();
         Method isLimitAdTrackingEnabledMethod = infoClass.getMethod("isLimitAdTrackingEnabled");
         // A null result fails when unboxed to boolean, and the catch below absorbs that as well.
         limitAdTrackingEnabled = (Boolean)isLimitAdTrackingEnabledMethod.invoke(advertisingIdInfo);
      } catch (Throwable e) {
      }

      return limitAdTrackingEnabled;
   }

   /**
    * Returns null without either location permission, without a LocationManager, or when the
    * lookup throws. With a network available it asks the network provider, otherwise GPS. Either
    * provider returns null when it has no stored fix.
    */
   @SuppressLint("MissingPermission")
   @Nullable
   public static Location getLastKnownLocation(@NonNull Context context) {
      boolean hasFinePermission = hasPermission(context, "android.permission.ACCESS_FINE_LOCATION");
      boolean hasCoarsePermission = hasPermission(context, "android.permission.ACCESS_COARSE_LOCATION");
      if (!hasFinePermission && !hasCoarsePermission) {
         return null;
      } else {
         LocationManager locationManager = (LocationManager)context.getSystemService("location");
         if (locationManager == null) {
            return null;
         } else {
            try {
               return NetworkHelper.isNetworkAvailable(context)
                  ? locationManager.getLastKnownLocation("network")
                  : locationManager.getLastKnownLocation("gps");
            } catch (Exception e) {
               return null;
            }
         }
      }
   }

   /**
    * Reads the id through the same reflective client as isLimitAdTrackingEnabled. Any Exception,
    * such as a missing class, falls back to the MD5 hex of Build.SERIAL via HashUtils, or
    * "NOT-FOUND" if MD5 is unavailable.
    */
   @SuppressLint("HardwareIds")
   @NonNull
   public static String getAdvertisingId(@NonNull Context context) {
      String result;
      try {
         Class<?> adIdClientClass = Class.forName("com.google.android.gms.ads.identifier.AdvertisingIdClient");
         Method getAdvertisingIdInfoMethod = adIdClientClass.getDeclaredMethod("getAdvertisingIdInfo", Context.class);
         Object advertisingIdInfo = getAdvertisingIdInfoMethod.invoke(null, context);
         Class<?> infoClass = advertisingIdInfo.getClass();
         Method getIdMethod = infoClass.getMethod("getId");
         result = (String)getIdMethod.invoke(advertisingIdInfo);
      } catch (Exception e) {
         result = HashUtils.md5OrDefault(Build.SERIAL, "NOT-FOUND");
      }

      return result;
   }

   public static String getSdkVersion() {
      return "11.4.4";
   }

   /**
    * Computed lazily as the MD5 of the app id followed by getTimestampString, so the id reflects
    * the time of the first call and stays fixed afterwards. If md5 fails it stores "", which is
    * not "0", so the empty id is then kept.
    */
   public static String getSessionId() {
      if (cachedSessionId.equals("0")) {
         cachedSessionId = md5(AirnowSdk.getAppId() + getTimestampString());
      }

      return cachedSessionId;
   }

   /**
    * Counts the device as a tablet when both dimensions of the default display are at least 600
    * dp. Example: 1200x1920 px at density 2.0 gives 600x960 dp, a tablet, while 1080x1920 px at
    * 3.0 gives 360x640 dp, which is not. Any exception gives false.
    */
   public static boolean isTablet(@NonNull Context context) {
      boolean isTablet = false;

      try {
         DisplayMetrics displayMetrics = context.getApplicationContext().getResources().getDisplayMetrics();
         Display display = ((WindowManager)context.getSystemService("window")).getDefaultDisplay();
         Point screenSize = new Point();
         display.getSize(screenSize);

         float width = (float) screenSize.x / displayMetrics.density;
         float height = (float) screenSize.y / displayMetrics.density;
         isTablet = width >= 600.0F && height >= 600.0F;
      } catch (Exception e) {
         return false;
      }

      return isTablet;
   }

   /**
    * Joins the current local time as yyyy-MM-dd HH:mm:ss with three renderings of the default time
    * zone, separated by underscores: the long display name, the ID, and the short standard-time
    * name (style 0 is TimeZone.SHORT). Returns "00" if formatting throws.
    */
   public static String getTimestampString() {
      try {
         SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
         return df.format(new Date())
                 + "_"
                 + df.getTimeZone().getDisplayName()
                 + "_"
                 + df.getTimeZone().getID()
                 + "_"
                 + df.getTimeZone().getDisplayName(false, 0);
      } catch (Exception e) {
         return "00";
      }
   }

   public static String getDeviceModel() {
      return Build.MODEL;
   }

   public static String getOsVersion() {
      return Build.VERSION.SDK_INT + "";
   }

   /**
    * Hashes the Settings.Secure ANDROID_ID with MD5 and pads the hex to 32 digits. A null id
    * throws inside the try and yields "NOT FOUND", as does a missing MD5 provider.
    */
   public static String getAndroidIdMd5(Context context) {
      try {
         String android_id = Secure.getString(
            context.getApplicationContext().getContentResolver(), "android_id"
         );
         java.security.MessageDigest digest = java.security.MessageDigest.getInstance("MD5");
         digest.update(android_id.getBytes(), 0, android_id.length());
         byte[] md5 = digest.digest();
         return String.format("%032x", new BigInteger(1, md5));
      } catch (Exception e) {
         return "NOT FOUND";
      }
   }

   /**
    * SHA-1 of the same ANDROID_ID. BigInteger.toString(16) drops leading zero digits, so unlike
    * getAndroidIdMd5 the result can be shorter than 40 characters.
    */
   public static String getAndroidIdSha1(@NonNull Context context) {
      try {
         String android_id = Secure.getString(
            context.getApplicationContext().getContentResolver(), "android_id"
         );
         java.security.MessageDigest digest = java.security.MessageDigest.getInstance("SHA-1");
         digest.update(android_id.getBytes(), 0, android_id.length());
         byte[] sha1 = digest.digest();
         BigInteger bigInt = new BigInteger(1, sha1);
         return bigInt.toString(16);
      } catch (Exception e) {
         return "NOT FOUND";
      }
   }

   public static String getSimOperatorName(@NonNull Context context) {
      String simOperatorName = "";
      TelephonyManager telephonyManager = (TelephonyManager)context.getSystemService("phone");
      // In any other state than SIM_STATE_READY the name is empty.
      if (telephonyManager != null && telephonyManager.getSimState() == TelephonyManager.SIM_STATE_READY) {
         simOperatorName = telephonyManager.getSimOperatorName();
      }

      return simOperatorName;
   }

   public static String getNetworkOperatorName(@NonNull Context context) {
      String carrierName = "";
      TelephonyManager telephonyManager = (TelephonyManager)context.getSystemService("phone");
      // Other phone types than GSM give an empty name.
      if (telephonyManager != null && telephonyManager.getPhoneType() == TelephonyManager.PHONE_TYPE_GSM) {
         carrierName = telephonyManager.getNetworkOperatorName();
      }

      return carrierName;
   }

   public static String getManufacturer() {
      return Build.MANUFACTURER;
   }

   /**
    * Returns 1 only when an active network is connected and its type name is exactly "WIFI".
    * Otherwise it returns 0, including when no ConnectivityManager is available.
    */
   public static int isWifi(@NonNull Context context) {
      ConnectivityManager connectivityManager
         = (ConnectivityManager)context.getSystemService("connectivity");
      NetworkInfo networkInfo = connectivityManager == null ? null : connectivityManager.getActiveNetworkInfo();
      return networkInfo != null && networkInfo.isConnected() && networkInfo.getTypeName().equals("WIFI") ? 1 : 0;
   }

   /**
    * Returns the subtype name, such as "LTE", for a connected active network whose type name is
    * not "WIFI". Returns "" when nothing is connected or the manager is missing.
    */
   public static String getMobileSubtype(@NonNull Context context) {
      ConnectivityManager connectivityManager
         = (ConnectivityManager)context.getSystemService("connectivity");
      NetworkInfo networkInfo = connectivityManager == null ? null : connectivityManager.getActiveNetworkInfo();
      return networkInfo != null && networkInfo.isConnected() && !networkInfo.getTypeName().equals("WIFI")
         ? networkInfo.getSubtypeName()
         : "";
   }

   /**
    * A missing manager, no connected network or any exception gives false. Types other than Wi-Fi
    * and mobile, such as Ethernet, also give false.
    */
   public static boolean isConnectedFast(@NonNull Context context) {
      try {
         ConnectivityManager manager = (ConnectivityManager)context.getSystemService("connectivity");
         if (manager == null) {
            return false;
         } else {
            NetworkInfo info = manager.getActiveNetworkInfo();
            if (info != null && info.isConnected()) {
               // Wi-Fi always counts as fast. Mobile counts only for the listed subtypes such as
               // UMTS, HSPA and LTE. EDGE returns false.
               return info.getType() == ConnectivityManager.TYPE_WIFI
                  || info.getType() == ConnectivityManager.TYPE_MOBILE
                     && (
                        info.getSubtype() == TelephonyManager.NETWORK_TYPE_UMTS
                           || info.getSubtype() == TelephonyManager.NETWORK_TYPE_EVDO_A
                           || info.getSubtype() == TelephonyManager.NETWORK_TYPE_EVDO_0
                           || info.getSubtype() == TelephonyManager.NETWORK_TYPE_HSDPA
                           || info.getSubtype() == TelephonyManager.NETWORK_TYPE_HSPA
                           || info.getSubtype() == TelephonyManager.NETWORK_TYPE_HSUPA
                           || info.getSubtype() == TelephonyManager.NETWORK_TYPE_EVDO_B
                           || info.getSubtype() == TelephonyManager.NETWORK_TYPE_EHRPD
                           || info.getSubtype() == TelephonyManager.NETWORK_TYPE_LTE
                           || info.getSubtype() == TelephonyManager.NETWORK_TYPE_HSPAP
                     );
            } else {
               return false;
            }
         }
      } catch (Exception e) {
         return false;
      }
   }

   /**
    * Returns the default display size in pixels as "width_height", for example "1080_1920".
    * Returns "" when the window service or display lookup throws.
    */
   public static String getScreenSize(@NonNull Context context) {
      String screenSize = "";

      try {
         Display display = ((WindowManager)context.getSystemService("window")).getDefaultDisplay();
         Point size = new Point();
         display.getSize(size);

         screenSize = size.x + "_" + size.y;
      } catch (Exception e) {
         return "";
      }

      return screenSize;
   }

   /**
    * Resolves once through resolveCountryName and falls back to the default locale's display
    * country. An empty cached name is retried on the next call. A throw before assignment leaves
    * the cache as it was, possibly null.
    */
   public static String getCountry(@NonNull Context context) {
      try {
         if (cachedCountry == null || cachedCountry.isEmpty()) {
            cachedCountry = resolveCountryName(context);
            if (cachedCountry == null) {
               cachedCountry = Locale.getDefault().getDisplayCountry();
            }
         }
      } catch (Exception e) {
      }

      return cachedCountry;
   }

   public static String getLanguage() {
      return Locale.getDefault().getDisplayLanguage();
   }

   /**
    * Logical density as text, for example "2.0" on an xhdpi screen and "3.0" on xxhdpi.
    */
   public static String getDensity(@NonNull Context context) {
      return context.getResources().getDisplayMetrics().density + "";
   }

   public static String getDensityDpi(@NonNull Context context) {
      DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
      return displayMetrics.densityDpi + "";
   }

   /**
    * Returns the application label of the calling package, "(unknown)" when its ApplicationInfo
    * cannot be found, and "" on any other exception. A label that is a CharSequence other than
    * String fails the cast and also lands in the outer catch.
    */
   public static String getAppName(@NonNull Context context) {
      try {
         PackageManager pm = context.getPackageManager();
         ApplicationInfo ai = null;

         try {
            ai = pm.getApplicationInfo(context.getPackageName(), 0);
         } catch (NameNotFoundException e) {
         }

         return (String)(ai != null ? pm.getApplicationLabel(ai) : "(unknown)");
      } catch (Exception e) {
         return "";
      }
   }

   /**
    * Reads install_non_market_apps from Settings.Global on API 17 to 20 and from Settings.Secure
    * otherwise. Either read returns null when the key is unset, and "0" is returned only when the
    * read throws.
    */
   public static String getUnknownSourcesSetting(@NonNull Context context) {
      try {
         return VERSION.SDK_INT > 16 && VERSION.SDK_INT < 21
            ? Global.getString(context.getContentResolver(), "install_non_market_apps")
            : Secure.getString(context.getContentResolver(), "install_non_market_apps");
      } catch (Exception e) {
         return "0";
      }
   }

   /**
    * Returns the MD5 of input's default-charset bytes as 32 lowercase hex digits, zero-padded by
    * %032x. For example, "abc" gives 900150983cd24fb0d6963f7d28e17f72. Returns "" if hashing
    * fails, including for null input.
    */
   public static String md5(String input) {
      String result = "";

      try {
         MessageDigest digest = MessageDigest.getInstance("MD5");
         digest.update(input.getBytes());
         byte[] md5 = digest.digest();
         result = String.format("%032x", new BigInteger(1, md5));
      } catch (Exception e) {
      }

      return result;
   }

   /**
    * SHA-1 hex of input without zero padding, so a digest whose first byte is below 0x10 gives
    * fewer than 40 digits. Returns "" on failure or null input.
    */
   public static String sha1(String input) {
      String result = "";

      try {
         MessageDigest digest = MessageDigest.getInstance("SHA-1");
         digest.update(input.getBytes());
         byte[] sha1 = digest.digest();
         BigInteger bigInt = new BigInteger(1, sha1);
         result = bigInt.toString(16);
      } catch (Exception e) {
      }

      return result;
   }

   /**
    * The flag lives in the private "anoptout" preferences file, which setOptedOut writes.
    */
   public static boolean isOptedOut(@NonNull Context context) {
      // An absent key means not opted out.
      SharedPreferences prefs = context.getSharedPreferences("anoptout", Context.MODE_PRIVATE);
      return prefs.getBoolean("opt_out", false);
   }

   /**
    * apply() writes to disk asynchronously, but the new value is visible to isOptedOut in the same
    * process at once.
    */
   public static void setOptedOut(@NonNull Context context, boolean optedOut) {
      SharedPreferences prefs = context.getSharedPreferences("anoptout", Context.MODE_PRIVATE);
      Editor editor = prefs.edit();
      editor.putBoolean("opt_out", optedOut).apply();
   }

   /**
    * Below API 23, checkCallingOrSelfPermission is used instead. During an IPC call it also
    * accepts a permission held by the calling process.
    */
   public static boolean hasPermission(@NonNull Context context, String permission) {
      try {
         // Any exception counts as not granted.
         return VERSION.SDK_INT >= 23
            ? context.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED
            : context.checkCallingOrSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
      } catch (Exception e) {
         return false;
      }
   }

   /**
    * SIM country wins, and the network country is used only when the phone is not CDMA.
    * Codes must be two letters. They are lowercased with Locale.US so the result does not depend
    * on the device locale. Returns null when neither source gives a code.
    */
   private static String resolveCountryName(Context context) {
      String countryCode = null;

      try {
         TelephonyManager tm = (TelephonyManager)context.getSystemService("phone");
         String simCountryCode = tm != null ? tm.getSimCountryIso() : null;
         if (simCountryCode != null && simCountryCode.length() == 2) {
            countryCode = simCountryCode.toLowerCase(Locale.US);
         } else if (tm != null && tm.getPhoneType() != TelephonyManager.PHONE_TYPE_CDMA) {
            String networkCountryCode = tm.getNetworkCountryIso();
            if (networkCountryCode != null && networkCountryCode.length() == 2) {
               countryCode = networkCountryCode.toLowerCase(Locale.US);
            }
         }
      } catch (Exception e) {
      }

      if (countryCode != null) {
         // A Locale with an empty language and only a country gives that country's name in the
         // default locale. For example, "de" gives "Germany" on an English device.
         Locale locale = new Locale("", countryCode);
         return locale.getDisplayCountry();
      } else {
         return null;
      }
   }

   /**
    * Builds a capability object. sms and tel are both true only when a SIM is ready, and calendar
    * is true when an event-insert intent resolves. storePictures is true when
    * WRITE_EXTERNAL_STORAGE is granted and external storage is mounted, and inlineVideo is always
    * true. Any exception, such as a null Context, gives null.
    */
   public static JSONObject getDeviceFeatures(Context context) {
      try {
         boolean sms = false;
         boolean tel = false;
         final TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
         if (telephonyManager != null) {
            final int simState = telephonyManager.getSimState();
            if (simState == TelephonyManager.SIM_STATE_READY) {
               sms = tel = true;
            }
         }

         // The calendar flag is true when at least one activity can insert a calendar event
         // under MATCH_DEFAULT_ONLY.
         final Intent intent = new Intent(Intent.ACTION_INSERT).setType("vnd.android.cursor.item/event");
         final List<ResolveInfo> resolveInfos = context.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
         final boolean calendar = resolveInfos.size() > 0;

         final boolean hasPermission = context.checkCallingOrSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
         final String state = Environment.getExternalStorageState();
         boolean storePictures = false;
         if (hasPermission && state.equals(Environment.MEDIA_MOUNTED)) {
            storePictures = true;
         }

         final JSONObject deviceInfoJSONObject = new JSONObject();
         deviceInfoJSONObject.put("sms", sms);
         deviceInfoJSONObject.put("tel", tel);
         deviceInfoJSONObject.put("calendar", calendar);
         deviceInfoJSONObject.put("storePictures", storePictures);
         deviceInfoJSONObject.put("inlineVideo", true);
         return deviceInfoJSONObject;
      } catch (final Exception e) {
         return null;
      }
   }

   /**
    * Converts the default display width to dp by dividing the pixel width by the pixel size of 1
    * dp and truncating. Example: 1080 px at density 3.0 gives 360. Returns -1 when there is no
    * window service.
    */
   public static int getScreenWidthDp(Context context) {
      int screenWidthDp = -1;
      final WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
      if (windowManager != null) {
         screenWidthDp = (int) (getDisplayWidth(windowManager) / ViewUtils.dpToPx(context, 1));
      }
      return screenWidthDp;
   }

   /**
    * Same as getScreenWidthDp but for the height. For example, 1920 px at density 3.0 gives 640,
    * and the result is -1 without a window service.
    */
   public static int getScreenHeightDp(Context context) {
      int screenHeightDp = -1;
      final WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
      if (windowManager != null) {
         screenHeightDp = (int) (getDisplayHeight(windowManager) / ViewUtils.dpToPx(context, 1));
      }
      return screenHeightDp;
   }

   public static int getDisplayHeight(WindowManager windowManager) {
      final Display display = windowManager.getDefaultDisplay();
      final Point size = new Point();
      display.getSize(size);
      return size.y;
   }

   public static int getDisplayWidth(WindowManager windowManager) {
      final Display display = windowManager.getDefaultDisplay();
      final Point size = new Point();
      display.getSize(size);
      return size.x;
   }

   /**
    * Derives an ActivityInfo orientation constant from the rotation together with the pixel shape.
    * When the two agree (ROTATION_0 or 180 on a tall screen, 90 or 270 on a wide one), the natural
    * orientation is portrait, and rotations map in turn to portrait, landscape, reverse portrait
    * and reverse landscape. Otherwise the natural orientation is taken as landscape and the
    * mapping shifts by a quarter turn. Example: ROTATION_0 with 1920x1200 px takes the second
    * branch and gives landscape. A square display also takes the second branch.
    */
   public static int getScreenOrientation(WindowManager windowManager) {

      int orientation;
      final int rotation = windowManager.getDefaultDisplay().getRotation();
      final DisplayMetrics dm = new DisplayMetrics();
      windowManager.getDefaultDisplay().getMetrics(dm);
      final int width = dm.widthPixels;
      final int height = dm.heightPixels;
      if (((rotation == Surface.ROTATION_0 || rotation == Surface.ROTATION_180) && height > width ||
            (rotation == Surface.ROTATION_90 || rotation == Surface.ROTATION_270) && width > height)) {
         switch (rotation) {
            case Surface.ROTATION_0:
               orientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
               break;
            case Surface.ROTATION_90:
               orientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
               break;
            case Surface.ROTATION_180:
               orientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT;
               break;
            case Surface.ROTATION_270:
               orientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
               break;
            default:
               orientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
               break;
         }
      } else {
         switch (rotation) {
            case Surface.ROTATION_0:
               orientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
               break;
            case Surface.ROTATION_90:
               orientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
               break;
            case Surface.ROTATION_180:
               orientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
               break;
            case Surface.ROTATION_270:
               orientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT;
               break;
            default:
               orientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
               break;
         }
      }

      return orientation;
   }
}
