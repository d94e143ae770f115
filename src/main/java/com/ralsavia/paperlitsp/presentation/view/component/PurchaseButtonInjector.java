/*
 * Static setters that write an IssueListInteractor into a PurchaseButton's purchaseRepository
 * field and a BillingManager into its billingConnector field, assigning each reference as given.
 */
package com.ralsavia.paperlitsp.presentation.view.component;

import com.ralsavia.billing.services.BillingManager;
import com.ralsavia.paperlitsp.business.interactor.IssueListInteractor;

public final class PurchaseButtonInjector {
  public static void setPurchaseRepository(PurchaseButton injectable, IssueListInteractor purchaseRepository) {
    injectable.purchaseRepository = purchaseRepository;
  }

  public static void setBillingConnector(PurchaseButton injectable, BillingManager billingConnector) {
    injectable.billingConnector = billingConnector;
  }
}
