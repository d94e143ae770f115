package com.ralsavia.paperlitsp.presentation.presenters;

import com.ralsavia.billing.services.BillingManager;
import com.ralsavia.paperlitcore.configuration.AppConfiguration;
import com.ralsavia.paperlitsp.business.interactor.IssueListUseCase;
import com.ralsavia.paperlitsp.presentation.factory.PurchasedIssueFactory;

/**
 * Injects collaborators in the presenter.
 */
public final class IssueSelectionPresenterInjector {

    /**
     * Injects the mapper.
     *
     * @param presenter instance
     * @param mapper    dependency
     */
    public static void injectMapper(MainPublicationIssueSelectionPresenter presenter, PurchasedIssueFactory mapper) {
        presenter.issueMapper = mapper;
    }

    /**
     * Injects the action launcher.
     *
     * @param presenter instance
     * @param launcher  dependency
     */
    public static void injectIssueLauncher(MainPublicationIssueSelectionPresenter presenter, IssueActionLauncher launcher) {
        presenter.issueLauncher = launcher;
    }

    /**
     * Injects the issue list use case.
     *
     * @param presenter instance
     * @param useCase   dependency
     */
    public static void injectIssueLoader(MainPublicationIssueSelectionPresenter presenter, IssueListUseCase useCase) {
        presenter.issueLoader = useCase;
    }

    /**
     * Injects the billing service.
     *
     * @param presenter instance
     * @param billing   dependency
     */
    public static void injectBilling(MainPublicationIssueSelectionPresenter presenter, BillingManager billing) {
        presenter.billingService = billing;
    }

    /**
     * Injects the app configuration.
     *
     * @param presenter  instance
     * @param appConfiguration dependency
     */
    public static void injectConfiguration(
            MainPublicationIssueSelectionPresenter presenter,
            AppConfiguration appConfiguration) {

        presenter.configuration = appConfiguration;
    }
}
