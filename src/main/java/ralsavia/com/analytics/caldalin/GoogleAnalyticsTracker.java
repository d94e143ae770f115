package ralsavia.com.analytics.caldalin;

import android.content.Context;

import com.ralsavia.reader.logging.Logger;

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
	public void trackScreen(String screenName, String level7) {
		Logger.debug("GoogleAnalyticsTracker " + analyticsId + " - screen " + screenName + " " + level7);
	}

	@Override
	public void trackEvent(String category, String action, String detail) {
		Logger.debug("GoogleAnalyticsTracker " + analyticsId + " - event " + category + " " + action + " " + detail);
	}
}
