/*
 * Writes the package-private analyticsTracker of PPGalleryActivity from inside its package; each
 * call replaces any tracker set before.
 */
package com.ralsavia.reader.activity;

import com.ralsavia.reader.tracking.EventTracker;

/**
 * Sets the package-private tracker of PPGalleryActivity from the app component.
 */
public final class PPGalleryActivityInjector {

    public static void setAnalyticsTracker(PPGalleryActivity target, EventTracker analyticsTracker) {
        target.analyticsTracker = analyticsTracker;
    }
}
