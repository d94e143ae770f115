/*
 * Sets an AdvStartCommand's package-private tracker field from outside that class.
 */
package com.ralsavia.gap.advert;

import com.ralsavia.reader.tracking.EventTracker;

public final class AdvStartCommandBinder {
    public static void bindTracker(AdvStartCommand c, EventTracker t) {
        c.tracker = t;
    }
}
