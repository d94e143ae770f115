/*
 * Keeps one process-wide set of device and app entries, stored through the put and remove methods
 * inherited from FirebaseConfigParser. init must run first. It creates the single instance and
 * fills fixed entries: device id and hash, build and package details, locale, screen density and
 * scale, and user agent. buildFullState copies those entries and adds values read fresh on each
 * call: time, screen size, network, device id, project and account. None of these are written
 * back. putSafely, removeKey and setBundleId change stored entries afterwards.
 */
package com.ralsavia.reader;

import android.app.Application;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.ralsavia.paperlitcore.R;
import com.ralsavia.paperlitcore.configuration.AppConfiguration;
import com.ralsavia.paperlitcore.manager.DeviceIdManager;
import com.ralsavia.paperlitcore.domain.AppAccountList;
import com.ralsavia.paperlitcore.domain.UserAccount;
import com.ralsavia.reader.support.FirebaseConfigParser;
import com.ralsavia.reader.support.RalsaviaUtilities;
import com.ralsavia.reader.logging.DebugChecks;
import com.ralsavia.reader.logging.Logger;

import debug.assertions.Assertions;

import java.text.DecimalFormat;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

public class ApplicationState extends FirebaseConfigParser {

   /**
    * Assigned in the constructor, so it is null until init runs, and getInstance returns it as is.
    */
   private static ApplicationState instance;
   private final Application application;
   private final NetworkState networkState;
   private final AppConfiguration configuration;
   private final AppAccountList domainService;

   /**
    * Private, so instances come only from init; it publishes itself to instance before any entry
    * is stored.
    */
   private ApplicationState(Application application, AppConfiguration configuration, AppAccountList domainService) {
      this.application = application;
      instance = this;
      this.networkState = new NetworkState(application.getApplicationContext());
      this.configuration = configuration;
      this.domainService = domainService;
   }

   /**
    * Synchronized so concurrent first calls build one instance. Only the first call uses its
    * arguments, and every later call ignores them and returns the existing instance. If a put
    * throws JSONException, the trace is printed and the instance is still returned, holding only
    * the entries stored before the failure.
    */
   public static synchronized ApplicationState init(Application application, DisplayMetrics displayMetrics, Display display, AppConfiguration configuration, AppAccountList domainService) {
      if (instance == null) {
         ApplicationState newInstance = new ApplicationState(application, configuration, domainService);
         try {
            final String deviceId = DeviceIdManager.getInstance().getDeviceId(application);

            newInstance.put("uniqueIdentifier", deviceId);
            newInstance.put("deviceId", deviceId);
            newInstance.put("drm", "v2");
            newInstance.put("name", "");
            newInstance.put("systemName", "Android");
            newInstance.put("systemVersion", Build.VERSION.RELEASE);
            newInstance.put("model", Build.MODEL);
            newInstance.put("deviceBrand", Build.BRAND);
            newInstance.put("deviceModel", Build.MODEL);
            newInstance.put("deviceType", RalsaviaUtilities.getDisplayType(application) == PPApplication.DisplayType.DISPLAY_PHONE ? "phone" : "tablet");
            newInstance.put("manufacturer", Build.MANUFACTURER);
            newInstance.put("fingerprint", Build.FINGERPRINT);
            // When PackageInfo is null, bundleId, bundleIdStore, bundleVersion and bundleCode are
            // not stored at all.
            PackageInfo info = RalsaviaUtilities.getPackageInfo(application);
            DebugChecks.assertNotNull(info);
            if (info != null) {

               newInstance.put("bundleId", info.packageName);
               newInstance.put("bundleIdStore", info.packageName);
               newInstance.put("bundleVersion", info.versionName);
               newInstance.put("bundleCode", Integer.toString(info.versionCode));
            }

            newInstance.put("bundleName", application.getString(R.string.app_name));
            newInstance.put("hash", RalsaviaUtilities.md5Base64Token(deviceId));
            newInstance.put("language", Locale.getDefault().getLanguage());
            newInstance.put("timeZone", TimeZone.getDefault().getDisplayName() + " (" + TimeZone.getDefault().getID() + ")");
            newInstance.put("folioVersion", String.valueOf("29.0.0"));
            newInstance.put("screenDpi", String.valueOf(displayMetrics.densityDpi));
            // Divides the shorter screen side in pixels by the density in dpi, multiplies by 100
            // and formats with no decimals. For example, 1080 px at 420 dpi gives 2.571 times 100,
            // stored as "257".
            newInstance.put("screenScale", new DecimalFormat("###").format((((float) Math.min(display.getWidth(), display.getHeight())) / ((float) displayMetrics.densityDpi)) * 100.0f));
            newInstance.put("email", "");
            // Repeats the phone or tablet choice used for deviceType, stored under both
            // deviceClass and target.
            String target = RalsaviaUtilities.getDisplayType(application) == PPApplication.DisplayType.DISPLAY_PHONE ? "phone" : "tablet";
            newInstance.put("deviceClass", target);
            newInstance.put("target", target);
            // WebSettings.getDefaultUserAgent exists from API 17, hence the test for SDK_INT above
            // 16; older devices read the agent from a new WebView. The suffix is joined with no
            // spaces: agent, "(compatible; Ralsavia)/", app name, version.
            String userAgent = Build.VERSION.SDK_INT > 16 ? WebSettings.getDefaultUserAgent(application) : new WebView(application).getSettings().getUserAgentString();
            // Without package info the version is left out of the agent.
            newInstance.put("webViewUserAgent", new StringBuilder(userAgent + "(compatible; Ralsavia)/" + application.getString(R.string.app_name) + (info != null ? info.versionName : "")).toString());
         } catch (JSONException e) {
            com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
         }
      }
      return instance;
   }

   /**
    * Falls back to rebuilding JSON from toMap when the inherited toString yields null, logging the
    * entries first. Returns null if that rebuild also throws JSONException.
    */
   @Override
   public String toString() {
      String currentState = super.toString();
      if (currentState == null) {
         try {
            Map<String, Object> stateMap = toMap();
            Log.w("Ralsavia", "PPApplicationState.toString - super.toString returns null, trying to recover.\ncurrent state:\n" + stateMap.toString());
            currentState = new JSONObject(stateMap).toString();
         } catch (JSONException e) {
            Log.w("Ralsavia", "PPApplicationState.toString - super.toString returns null, recover fails.");
         }
      }
      return currentState;
   }

   /**
    * Parses a new JSONObject from toString, so keys added here never reach the stored state.
    * Numbers are stored as text, such as the timestamp in milliseconds. On JSONException it logs
    * and returns null if parsing failed, or the object as filled up to the failing put.
    */
   public JSONObject buildFullState() {
      final String jString = this.toString();

      Assertions.check("The state is corrupted. Number of state elements: " + length() + "\n keys: " + names(), jString);

      JSONObject jsonObj = null;
      try {

         jsonObj = new JSONObject(jString);

         jsonObj.put("timestamp", Long.toString(System.currentTimeMillis()));

         // Read on every call, so width and height follow the display at call time rather than at
         // init; "window" is the Context.WINDOW_SERVICE key.
         Display defaultDisplay = ((WindowManager) this.application.getSystemService("window")).getDefaultDisplay();
         jsonObj.put("screenWidth", Integer.toString(defaultDisplay.getWidth()));
         jsonObj.put("screenHeight", Integer.toString(defaultDisplay.getHeight()));

         jsonObj.put("networkType", this.networkState.getNetworkType());

         jsonObj.put("networkOperator", this.networkState.getNetworkOperator());

         // Reads the device id again and overwrites both id keys, in the returned copy only.
         final String deviceId = DeviceIdManager.getInstance().getDeviceId(this.application);

         jsonObj.put("uniqueIdentifier", deviceId);
         jsonObj.put("deviceId", deviceId);

         jsonObj.put("projectId", this.configuration.getPlatformBundleId());

         final UserAccount userAccount = this.domainService.getAccount();
         // ralsaviaId appears only while an account is present.
         if (userAccount != null) {
            jsonObj.put("ralsaviaId", userAccount.getRalsaviaId());
         }

      } catch (JSONException e) {
         Logger.warn("unable to return the full state " + e.getMessage());
      }

      return jsonObj;
   }

   public static ApplicationState getInstance() {
      return instance;
   }

   /**
    * Wraps the inherited put for callers that cannot handle JSONException; a failure prints the
    * trace and is not rethrown.
    */
   public void putSafely(String key, Object object) {
      try {
         put(key, object);
      } catch (JSONException e) {
         com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
      }
   }

   /**
    * Delegates to the inherited remove and returns whatever it returns.
    */
   public Object removeKey(String str) {
      return remove(str);
   }

   /**
    * Replaces only bundleId; bundleIdStore keeps the package name stored by init.
    */
   public void setBundleId(String bundleId) {
      putSafely("bundleId", bundleId);
   }
}
