/*
 * Assigns an event tracker to a gallery activity's analyticsTracker field from outside that class.
 */
package com.ralsavia.reader.activity;

import com.ralsavia.reader.tracking.EventTracker;

public final class GalleryInjector {

    public static void injectAnalyticsTracker(PPImageGalleryActivity paramObject, EventTracker eventTracker) {
        paramObject.analyticsTracker = eventTracker;
    }
}
