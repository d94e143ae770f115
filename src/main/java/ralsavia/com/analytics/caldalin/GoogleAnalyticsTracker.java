/*
 * Turns every screen and event into one debug log line under a fixed tag, prefixed with the id
 * from the constructor; nothing is sent off the device.
 */
package ralsavia.com.analytics.caldalin;

import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.util.Log;

/**
 * Tracker for the configuration's second analytics key (the "flurry" provider). That outside analytics service is not
 * part of this build: this plain stand-in only logs the screens and events it would send.
 */
public class GoogleAnalyticsTracker extends AnalyticsListener {

	private final String analyticsId;

	public GoogleAnalyticsTracker(String analyticsId, Context context) {
		this.analyticsId = analyticsId;
	}

	@Override
	public void trackFragment(String pageName, FragmentActivity activity) {
		// Fragment screens log only the page name; the activity is not read.
		Log.d("GoogleAnalyticsTracker", analyticsId + " screen " + pageName);
	}

	@Override
	public void trackScreen(String screenName, String level7) {
		Log.d("GoogleAnalyticsTracker", analyticsId + " screen " + screenName + " " + level7);
	}

	@Override
	public void trackEvent(String category, String action, String detail) {
		Log.d("GoogleAnalyticsTracker", analyticsId + " event " + category + " " + action + " " + detail);
	}
}
