/*
 * Static setters that fill the four package-visible dependencies of a BuyIssueCommand: presenter,
 * billing service, issue mapper and purchase interactor. Each call overwrites the current value.
 */
package com.ralsavia.paperlitsp.command;

import com.ralsavia.billing.services.BillingManager;
import com.ralsavia.paperlitsp.business.interactor.PublicationIssueLoader;
import com.ralsavia.paperlitsp.presentation.factory.PurchasedIssueFactory;
import com.ralsavia.reader.callbacks.ReaderCallbacks;

public final class BuyIssueCommandInjector {
    public static void setPresenter(BuyIssueCommand instance, ReaderCallbacks value) {
        instance.presenter = value;
    }

    public static void setBillingService(BuyIssueCommand instance, BillingManager value) {
        instance.billingService = value;
    }

    public static void setIssueMapper(BuyIssueCommand instance, PurchasedIssueFactory value) {
        instance.issueMapper = value;
    }

    /**
     * The interactor set here is the one execute calls when no reader activity is open.
     */
    public static void setPurchaseInteractor(BuyIssueCommand instance,
            PublicationIssueLoader value) {
        instance.purchaseInteractor = value;
    }
}
