package ralsavia.com.analytics;

import ralsavia.com.analytics.google.TrackingEvent;
import ralsavia.com.analytics.caldalin.CaldalinTracker;

/**
 * Static relay from the analytics code to one application-wide AnalyticsDelegate.
 */
public class AnalyticsHub
{
    /**
     * Holds one delegate at a time. Each setDelegate call replaces the previous one.
     */
    private static AnalyticsDelegate delegate;

    public static void setDelegate(AnalyticsDelegate analyticsDelegate)
    {
        delegate = analyticsDelegate;
    }

    /**
     * setDelegate must be called first. This method does not check for null.
     */
    public static void dispatchEvent(TrackingEvent event)
    {
        delegate.onEvent(event);
    }

    /**
     * This is also called from the RalsaviaAnalytics constructor, so the delegate must be set
     * before any RalsaviaAnalytics is created.
     */
    public static void dispatchTracker(RalsaviaAnalytics analytics)
    {
        delegate.onTrackerAttached(analytics);
    }

    public static void dispatchConfig(CaldalinTracker tracker)
    {
        // Unlike the other dispatch methods, this one does nothing when no delegate has been set.
        if (delegate != null)
            delegate.onConfig(tracker);
    }
}
