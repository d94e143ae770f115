/*
 * Sets BillingPresenter's package-private configuration and tracker fields after construction; it
 * has to sit in that class's package to reach them.
 */
package com.ralsavia.paperlitsp.presentation.presenters;

import com.ralsavia.paperlitcore.configuration.AppConfiguration;
import com.ralsavia.reader.tracking.EventTracker;

public final class BillingPresenterInjector {

    public static void injectConfiguration(BillingPresenter instance, AppConfiguration configuration) {
        instance.configuration = configuration;
    }

    public static void injectTracker(BillingPresenter instance, EventTracker eventTracker) {
        instance.analyticsTracker = eventTracker;
    }
}
