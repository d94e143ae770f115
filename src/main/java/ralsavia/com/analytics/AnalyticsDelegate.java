/*
 * Declares the callbacks that AnalyticsHub forwards events, tracker configuration and newly
 * created RalsaviaAnalytics instances to.
 */
package ralsavia.com.analytics;

import ralsavia.com.analytics.google.TrackingEvent;
import ralsavia.com.analytics.caldalin.CaldalinTracker;

public interface AnalyticsDelegate {
    void onEvent(TrackingEvent event);
    void onConfig(CaldalinTracker tracker);
    void onTrackerAttached(RalsaviaAnalytics analytics);
}
