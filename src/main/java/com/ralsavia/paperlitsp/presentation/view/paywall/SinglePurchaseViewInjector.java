/*
 * Static helpers that assign SinglePurchaseView's analytics and live configuration fields
 * directly, each replacing any value the field held before.
 */
package com.ralsavia.paperlitsp.presentation.view.paywall;

import com.ralsavia.paperlitcore.configuration.ConfigItemsView;
import com.ralsavia.reader.tracking.EventTracker;

@SuppressWarnings("unused")
public final class SinglePurchaseViewInjector {

    public static void injectAnalytics(SinglePurchaseView target, EventTracker analytics) {
        target.analytics = analytics;
    }

    public static void injectLiveConfigurationListener(SinglePurchaseView target, ConfigItemsView liveConfigurationListener) {
        target.liveConfigurationListener = liveConfigurationListener;
    }
}
