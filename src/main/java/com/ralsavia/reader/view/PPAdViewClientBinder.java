/*
 * Injects the EventTracker that PPAdViewClient reports intercepted link openings to.
 */
package com.ralsavia.reader.view;

import com.ralsavia.reader.tracking.EventTracker;

public final class PPAdViewClientBinder {

    public static void bindListener(PPAdViewClient client, EventTracker listener) {
        client.listener = listener;
    }
}
