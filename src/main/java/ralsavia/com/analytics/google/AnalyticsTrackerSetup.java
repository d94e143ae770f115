/*
 * Injects the AppConfiguration into a TrackingEvent's package-private field, which event dispatch
 * reads.
 */
package ralsavia.com.analytics.google;

import com.ralsavia.paperlitcore.configuration.AppConfiguration;

public final class AnalyticsTrackerSetup {

	public static void setTrackerConfiguration (TrackingEvent tracker, AppConfiguration configuration) {
		tracker.configuration = configuration;
	}
	
}
