/*
 * Sends app analytics to Google Analytics and Firebase Analytics at once. A default tracker is
 * always created, chosen by whether logging is on, and a custom publisher tracker is created only
 * when an id is given. trackEvent and trackForcedEvent both run through dispatchEvent. That first
 * adds deviceId and, when absent, the saved SSO user id to the caller's map, then sends a Google
 * hit, mapping known keys to custom dimensions and metrics, and finally logs the same map to
 * Firebase. configuration must be set through AnalyticsTrackerSetup before any event is
 * dispatched, because both the hit category and the Firebase "projectId" read it.
 */
package ralsavia.com.analytics.google;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.ralsavia.paperlitcore.R;
import com.ralsavia.paperlitcore.configuration.AppConfiguration;
import com.ralsavia.paperlitcore.manager.DeviceIdManager;
import com.ralsavia.reader.PPApplication;
import com.ralsavia.reader.ReaderHost;
import com.ralsavia.reader.logging.Logger;
import ralsavia.com.analytics.AnalyticsHub;

import java.util.HashMap;
import java.util.Map;

public class TrackingEvent {
	/**
	 * Resource ids, not the ids themselves; initDefaultTracker resolves one of the two to a
	 * string.
	 */
	private static final int prodTrackId = R.string.google_analytics_ralsavia_prod;
	private static final int debugTrackId = R.string.google_analytics_ralsavia_debug;
	
	// Mapping to predefined Google Analytics - Firebase dimensions and metrics
	public static String publicationIdKey = "publicationId";
	public static String publicationNameKey = "publicationName";
	public static String issueNameKey = "issueName";
	public static String issueIdKey = "issueId";
	public static String issueTypeKey = "issueType";
	public static String networkTypeKey = "networkType";
	public static String urlKey = "url";
	public static String platformKey = "platform";
	public static String userIdKey = "userId";
	public static String titleKey = "title";
	public static String productIdKey = "productId";
	public static String messageKey = "message";
	public static String typeKey = "type";
	public static String bundleIdKey = "bundleId";
	public static String pageIdKey = "pageId";
	public static String durationMsKey = "durationMs";
	public static String sizeBytesKey = "sizeBytes";

	/**
	 * Maps parameter keys to Google Analytics custom dimension indexes. Keys not listed here reach
	 * Firebase only. For example "pageId" fills dimension 17, and the "deviceId" added on every
	 * dispatch fills 13.
	 */
	private static final HashMap<String, Integer> dimensionIndexes = new HashMap<String, Integer>() {{
		put(publicationIdKey, 1);
		put(issueIdKey, 2);
		put(issueTypeKey, 3);
		put(networkTypeKey, 4);
		put(urlKey, 5);
		put(platformKey, 6);
		put(userIdKey, 7);
		put(titleKey, 8);
		put(productIdKey, 9);
		put(messageKey, 10);
		put(typeKey, 11);
		put(bundleIdKey, 12);
		put("deviceId", 13);
        put("isSubscribed", 14);
        put(publicationNameKey, 15);
        put(issueNameKey, 16);
        put(pageIdKey, 17);
	}};

	/**
	 * Values of these keys must parse as floats; "1500" for durationMs becomes 1500.0 on metric 1.
	 */
	private static final HashMap<String, Integer> metricIndexes = new HashMap<String, Integer>() {{
		put(durationMsKey, 1);
		put(sizeBytesKey, 2);
	}};
	
	/**
	 * Package-private and null until AnalyticsTrackerSetup assigns it.
	 */
	AppConfiguration configuration;
	
	private com.google.android.gms.analytics.Tracker defaultTracker;  // predefined tracking id
	/**
	 * Stays null when no custom id was given; every send checks for that.
	 */
	private com.google.android.gms.analytics.Tracker customTracker; // used when a custom tracking id is specified
	private final ReaderHost application = PPApplication.getInstance();
	private FirebaseAnalytics firebaseAnalytics;


	public TrackingEvent(String customTrackerId, Context context) {
		// Requires the ReaderHost instance to be a Context, because it is cast to one here.
		com.google.android.gms.analytics.GoogleAnalytics analytics = com.google.android.gms.analytics.GoogleAnalytics.getInstance((Context) application);
		initDefaultTracker(analytics, context);
		initCustomTracker(customTrackerId, analytics);
		// Called last, so the object passed on already has its trackers set.
		AnalyticsHub.dispatchEvent(this);
	}
	
	/**
	 * Init default tracking with the predefined tracking id
	 */
	private void initDefaultTracker(com.google.android.gms.analytics.GoogleAnalytics analytics, Context context) {
		// With logging enabled, hits go to the debug property instead of production.
		int trackIdToUse = Logger.isEnabled() ? debugTrackId : prodTrackId;
		String trackingIdStringFormat = ((Context) application).getString(trackIdToUse);
		Logger.debug("PPAnalyticsTracker - Initializing, Examplepress Track Id: " + trackingIdStringFormat);
		defaultTracker = analytics.newTracker(trackingIdStringFormat);
		defaultTracker.enableExceptionReporting(true);
		firebaseAnalytics = FirebaseAnalytics.getInstance(context);

	}

	
	/**
	 * Init Custom publisher tracker id
	 */
	private void initCustomTracker(String customTrackId, com.google.android.gms.analytics.GoogleAnalytics analytics) {
		// A null or empty id leaves customTracker null, so only the default tracker and Firebase
		// receive data.
		if (TextUtils.isEmpty(customTrackId) == false) {	
			Logger.debug("PPAnalyticsTracker - Initializing, Custom Track Id: " + customTrackId);
			customTracker = analytics.newTracker(customTrackId);
			customTracker.enableExceptionReporting(true);
		}
	}

	public void trackEvent(String label, Map<String, String> parameters) {
		Logger.debug("PPAnalyticsTracker - Tracking event \"" + label + "\" and parameters " + parameters);
		dispatchEvent(label, parameters);
	}

	/**
	 * Takes the same path as trackEvent; only the log line differs.
	 */
	public void trackForcedEvent (String label, Map<String, String> parameters) {
		Logger.debug("PPAnalyticsTracker - Tracking FORCED event \"" + label + "\" and parameters " + parameters);
		dispatchEvent(label, parameters);
	}

	/**
	 * Device params are added first so both Google and Firebase see deviceId and userId. This
	 * writes into the caller's map, so that map must be mutable; an unmodifiable map would throw
	 * on put.
	 */
	private void dispatchEvent(String label, Map<String, String> parameters) {
		addDeviceParams(parameters);
		forwardToGoogle(label, parameters);
        logToFirebase(label, parameters);
	}

	public void onElapsedTime(long millis) {}


    /**
	 * Report tracking event to Google analytics service
	 */
	private void forwardToGoogle(String label, Map<String, String> parameters) {
		Logger.debug("PPAnalyticsTracker - forward To Google event \"" + label + "\" and parameters " + parameters);
		// Any exception while building or sending is caught here. For example, a non-numeric
		// durationMs throws NumberFormatException from addMetric, and Firebase logging still runs
		// afterwards.
		try {
			Map<String, String> hitParams = buildHitParams(label, parameters);
			Logger.debug("PPAnalyticsTracker - forward To Google Examplepress event \"" + hitParams + "\" and parameters " + parameters);
			defaultTracker.send(hitParams);
			// The same hit map is sent to both trackers, so the custom property receives identical
			// dimensions.
			if (customTracker != null) {
				Logger.debug("PPAnalyticsTracker - forward To Google custom event \"" + hitParams + "\" and parameters " + parameters);
				customTracker.send(hitParams);
			}
		} catch(Exception e) {
			com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
		}
	}

    /**
     * Report tracking event to Firebase analytics service
     */
	private void logToFirebase (String eventName, Map<String, String> parameters) {
		Bundle bundle = new Bundle();
		// Every parameter is copied as a string, including keys with no Google dimension.
		for (String key : parameters.keySet()) {
			bundle.putString(key, parameters.get(key));
		}
		// Added after the copy, so it overwrites any caller key named "projectId". A null
		// configuration throws here, and nothing catches it.
		bundle.putString("projectId", configuration.getPlatformBundleId());

		firebaseAnalytics.logEvent(eventName, bundle);
	}
	
	/**
	 * Add current device params: device identifier and ssoUserId 	
	 */
	private void addDeviceParams(Map<String, String> parameters) {
		// deviceId is always overwritten, even if the caller supplied one.
		String deviceId = DeviceIdManager.getInstance().getDeviceId(application.getApplicationContext());
		parameters.put("deviceId", deviceId);
		// A caller-supplied userId takes precedence, and an empty saved SSO id leaves the key
		// absent.
		if (parameters.containsKey(userIdKey) == false) {
			String ssoUserId = getSsoUserId();
			if (TextUtils.isEmpty(ssoUserId) == false) {
				parameters.put(userIdKey, ssoUserId);
			}
		}
	}

	/**
	 * Build Google analytics tracking properties
	 */
	private Map<String, String> buildHitParams(String label, Map<String, String> parameters) {

		// Category is the platform bundle id and action is the event label, so events are grouped
		// per app.
		com.google.android.gms.analytics.HitBuilders.EventBuilder hitBuilder = new com.google.android.gms.analytics.HitBuilders.EventBuilder()
			.setCategory(configuration.getPlatformBundleId())
			.setAction(label);

		// Each key is checked against both tables; a key present in both would fill a dimension
		// and a metric.
		for (String key : parameters.keySet()) {
			String value = parameters.get(key);
			addDimension(hitBuilder, key, value);  // add value to predefined dimensions
			addMetric(hitBuilder, key, value); // add value to predefined metrics
		}

		return hitBuilder.build();
	}


	/**
	 * Add value of the predefined dimension for the hit
	 */
	private void addDimension (com.google.android.gms.analytics.HitBuilders.EventBuilder hitBuilder, String key, String value) {
		if (dimensionIndexes.containsKey(key)) {
			int dimensionIndex = dimensionIndexes.get(key).intValue();
			hitBuilder.setCustomDimension(dimensionIndex, value);
		}
	}

	/**
	 * Add value of the predefined metrics for the hit
	 */
	private void addMetric (com.google.android.gms.analytics.HitBuilders.EventBuilder hitBuilder, String key, String value) {
		if (metricIndexes.containsKey(key)) {
			int metricIndex = metricIndexes.get(key).intValue();
			// A null value throws NullPointerException and a non-numeric one
			// NumberFormatException; forwardToGoogle catches both.
			float floatValue = Float.valueOf(value).floatValue();
			hitBuilder.setCustomMetric(metricIndex, floatValue);
		}
	}
	
	/**
	 * Get the saved SSO user id
	 */
	private String getSsoUserId() {
		SharedPreferences prefs = application.getSharedPreferences("PPAnalytics.preferences", Context.MODE_PRIVATE);  
		// An unsaved id yields "", which addDeviceParams treats as absent.
		return prefs.getString("sso_user_id", "");
	}


    /**
     * The screen name goes to the default tracker, then the custom one if present, then Firebase.
     */
    public void trackScreen(String screenName, FragmentActivity activity) {
        sendScreenView(screenName, defaultTracker);
		if (customTracker != null) {
			sendScreenView(screenName, customTracker);
		}
        // The null class override lets Firebase use the activity's own class name.
        firebaseAnalytics.setCurrentScreen(activity, screenName, null);
        Logger.debug("PPAnalyticsTracker - tracking screen name: " + screenName);
    }


    /**
     * Report screen view event to Google analytics service
     */
    private void sendScreenView(String screenName, com.google.android.gms.analytics.Tracker tracker) {
		/* Set current screen name to tracker object */
		tracker.setScreenName(screenName);
		/* Send a screen view. */
		tracker.send(new com.google.android.gms.analytics.HitBuilders.ScreenViewBuilder().build());
	}

}
