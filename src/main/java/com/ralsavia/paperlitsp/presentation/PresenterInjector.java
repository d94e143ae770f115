/*
 * Assigns the presenter's package-private catalog and configuration fields from outside. Both must
 * be set before IssuePurchasePresenter.loadIssues delivers results, because its success path reads
 * them.
 */
package com.ralsavia.paperlitsp.presentation;

import com.ralsavia.paperlitcore.configuration.AppConfiguration;
import com.ralsavia.paperlitsp.dispatch.BillingUpdateReceiver;

public final class PresenterInjector {

    public static void injectCatalog(IssuePurchasePresenter presenter, BillingUpdateReceiver catalog) {
        presenter.catalog = catalog;
    }

    public static void injectConfiguration(IssuePurchasePresenter presenter, AppConfiguration configuration) {
        presenter.configuration = configuration;
    }
}
