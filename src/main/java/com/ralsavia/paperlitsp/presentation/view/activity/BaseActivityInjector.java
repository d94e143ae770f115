/*
 * Static setters that write BaseActivity's tracker and configuration fields directly, which works
 * only because this class shares their package.
 */
package com.ralsavia.paperlitsp.presentation.view.activity;

import com.ralsavia.paperlitcore.configuration.AppConfiguration;
import com.ralsavia.reader.tracking.EventTracker;

public final class BaseActivityInjector {

    public static void setTracker(BaseActivity activity, EventTracker tracker) {
        activity.tracker = tracker;
    }

    public static void setConfiguration(BaseActivity activity, AppConfiguration configuration) {
        activity.configuration = configuration;
    }
}
