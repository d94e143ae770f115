/*
 * Static setters that assign CoverFlowIssueAdapter's package-private billingService and issueStore
 * from outside the class, one setter per field.
 */
package com.ralsavia.paperlitsp.presentation.view.adapter;

import com.ralsavia.billing.services.BillingManager;
import com.ralsavia.paperlitsp.dispatch.IssueStatusUpdater;

public final class CoverFlowIssueAdapterInjector {

  public static void setBillingService(CoverFlowIssueAdapter injectable, BillingManager billingService) {
    injectable.billingService = billingService;
  }

  public static void setIssueStore(CoverFlowIssueAdapter injectable, IssueStatusUpdater issueStore) {
    injectable.issueStore = issueStore;
  }
}
