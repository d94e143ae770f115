/*
 * Builds BillingPresenter instances for Dagger: get pulls fresh values from the four providers,
 * calls the package-private constructor with the interactor and billing manager, then sets
 * configuration and tracker through BillingPresenterInjector. The injection step matters because
 * those two fields stay null until it runs, and BillingPresenter reads them when it renders status
 * and purchase options. newInstance only wraps the constructor.
 */
package com.ralsavia.paperlitsp.presentation.presenters;

import com.ralsavia.billing.services.BillingManager;
import com.ralsavia.paperlitcore.configuration.AppConfiguration;
import com.ralsavia.paperlitsp.business.interactor.IssueListInteractor;
import com.ralsavia.reader.tracking.EventTracker;

import dagger.internal.Factory;
import javax.inject.Provider;

public final class BillingPresenterFactory implements Factory<BillingPresenter> {
    private final Provider<IssueListInteractor> issueActions;
    private final Provider<BillingManager> billingClient;
    private final Provider<AppConfiguration> configuration;
    private final Provider<EventTracker> eventTracker;

    public BillingPresenterFactory(
            Provider<IssueListInteractor> issueActions,
            Provider<BillingManager> billingClient,
            Provider<AppConfiguration> configuration,
            Provider<EventTracker> eventTracker) {
        this.issueActions = issueActions;
        this.billingClient = billingClient;
        this.configuration = configuration;
        this.eventTracker = eventTracker;
    }

    @Override
    public BillingPresenter get() {
        // Each call produces a new presenter; this factory caches no instance.
        BillingPresenter instance = new BillingPresenter(issueActions.get(), billingClient.get());
        BillingPresenterInjector.injectConfiguration(instance, configuration.get());
        BillingPresenterInjector.injectTracker(instance, eventTracker.get());
        return instance;
    }

    public static BillingPresenterFactory newInstance(
            Provider<IssueListInteractor> issueActions,
            Provider<BillingManager> billingClient,
            Provider<AppConfiguration> configuration,
            Provider<EventTracker> eventTracker) {
        return new BillingPresenterFactory(issueActions, billingClient, configuration, eventTracker);
    }
}
