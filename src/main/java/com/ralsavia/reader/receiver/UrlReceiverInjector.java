/*
 * Static helper that assigns an event tracker to the public injected field of a UrlReceiver from
 * outside the instance.
 */
package com.ralsavia.reader.receiver;

import com.ralsavia.reader.tracking.EventTracker;

public final class UrlReceiverInjector {

    public static void setActionLogger(UrlReceiver instance, EventTracker actionLogger) {
        instance.actionLogger = actionLogger;
    }
}
