/*
 * Injects an EventTracker into a PPAdView by setting its package-visible tracker field.
 */
package com.ralsavia.reader.view;

import com.ralsavia.reader.tracking.EventTracker;

public final class PPAdViewBinder {

    public static void bindListener(PPAdView adView, EventTracker eventTracker) {
        adView.tracker = eventTracker;
    }
}
