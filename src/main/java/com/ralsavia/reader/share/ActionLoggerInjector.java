/*
 * Static helper that sets the package-private event tracker field of a ShareResultForwarder, which
 * it can reach only because both share this package.
 */
package com.ralsavia.reader.share;

import com.ralsavia.reader.tracking.EventTracker;

public final class ActionLoggerInjector {

    public static void setActionLogger(ShareResultForwarder instance, EventTracker actionLogger) {
        instance.actionLogger = actionLogger;
    }
}
