/*
 * Static setter that stores the EventTracker in a TrackEventCommand.
 */
package com.ralsavia.paperlitsp.command;

import com.ralsavia.reader.tracking.EventTracker;

public final class TrackEventCommandInjector {
    public static void setAnalytics(TrackEventCommand instance, EventTracker value) {
        instance.analytics = value;
    }
}
