/*
 * Builds one TrackingEvent from the key and context and maps each tracking call onto it. Fragments
 * go to its screen call, while named screens and events are both sent as events with a parameter
 * map.
 */
package ralsavia.com.analytics.caldalin;

import android.content.Context;
import android.support.v4.app.FragmentActivity;

import java.util.HashMap;
import java.util.Map;

import ralsavia.com.analytics.google.TrackingEvent;

/**
 * Sends screens and events to Google Analytics and Firebase through a TrackingEvent; the analytics key is the
 * publisher's own tracking id.
 */
public class BaseTracker extends AnalyticsListener {

	private final TrackingEvent trackingEvent;

	public BaseTracker(String analyticsKey, Context context) {
		trackingEvent = new TrackingEvent(analyticsKey, context);
	}

	@Override
	public void trackFragment(String screen, FragmentActivity fragment) {
		trackingEvent.trackScreen(screen, fragment);
	}

	@Override
	public void trackScreen(String screenName, String level7) {
		// A named screen goes out as an event named after the screen, with level7 under the title
		// key.
		Map<String, String> params = new HashMap<>();
		params.put(TrackingEvent.titleKey, level7);
		trackingEvent.trackEvent(screenName, params);
	}

	@Override
	public void trackEvent(String category, String action, String detail) {
		// The category becomes the event name, and action and detail fill the type and message
		// keys; a fresh map is built on every call.
		Map<String, String> params = new HashMap<>();
		params.put(TrackingEvent.typeKey, action);
		params.put(TrackingEvent.messageKey, detail);
		trackingEvent.trackEvent(category, params);
	}
}
