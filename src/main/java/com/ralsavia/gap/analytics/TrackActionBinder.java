/*
 * Sets a TrackActionCommand's package-private tracker field from outside that class.
 */
package com.ralsavia.gap.analytics;

import com.ralsavia.reader.tracking.EventTracker;

public final class TrackActionBinder {

	public static void bindTracker(TrackActionCommand c, EventTracker t) {
		c.tracker = t;
	}

}
