/*
 * Sets a TrackEventCommand's package-private tracker field from outside that class.
 */
package com.ralsavia.gap.analytics;

import com.ralsavia.reader.tracking.EventTracker;

public final class TrackEventBinder {

    public static void bindTracker(TrackEventCommand c, EventTracker t) {
        c.tracker = t;
    }
}
