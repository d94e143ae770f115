/*
 * Sets a TrackStateCommand's package-private tracker field from outside that class.
 */
package com.ralsavia.gap.analytics;

import com.ralsavia.reader.tracking.EventTracker;

public final class TrackStateBinder {

    public static void bindTracker(TrackStateCommand c, EventTracker t) {
        c.tracker = t;
    }
}
