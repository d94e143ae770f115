/*
 * When a purchase completes successfully, recomputes the access state of the issue the fragment
 * shows, using the current purchased transactions. It then asks the fragment to refresh if the
 * issue now needs downloading.
 */
package com.ralsavia.paperlitsp.presentation.view.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.ralsavia.billing.services.BillingManager;
import com.ralsavia.paperlitcore.configuration.AppConfiguration;
import com.ralsavia.paperlitcore.domain.PurchasedTransactionList;
import com.ralsavia.paperlitsp.dispatch.IssueStatusManager;
import com.ralsavia.paperlitsp.model.IssueModel;
import com.ralsavia.reader.model.issue.IssueAccessState;

public class PurchaseCompletedReceiver extends BroadcastReceiver {

    private final IssueDetailsFragment fragment;
    private final AppConfiguration settings;
    private BillingManager billingService;

    public PurchaseCompletedReceiver(IssueDetailsFragment fragment,
                                     AppConfiguration settings,
                                     BillingManager billingService) {
        this.fragment = fragment;
        this.settings = settings;
        this.billingService = billingService;
    }

    @Override public void onReceive(Context context, Intent intent) {
        boolean transactionResult =
            intent.getBooleanExtra("BillingService.transactionResult", false);

        // A missing result extra reads as false, so nothing is done.
        if (transactionResult) {
            IssueModel issue = fragment.getIssue();
            handlePurchase(issue);
        }
    }

    private void handlePurchase(IssueModel issue) {
        if (issue != null) {
            // A new manager is built on every broadcast, so it sees the billing service's
            // purchases as they are at that moment.
            IssueStatusManager issueStatusManager = new IssueStatusManager(settings,
                new PurchasedTransactionList(billingService.getPurchasedTransactions()));
            issueStatusManager.updateStatus(issue);
            if (isDownloadPending(issue)) {
                fragment.refreshIssueState();
            }
        }
    }

    private boolean isDownloadPending(IssueModel issue) {
        IssueAccessState issueAccessState = issue.getAccessState();
        boolean hasPublishDate = issue.hasPublishDate();

        // True for a downloadable issue, or for an archived issue that has no publish date. For
        // example, an archived issue that has a publish date gives false, and the fragment is not
        // refreshed.
        return
            issueAccessState == IssueAccessState.DOWNLOADABLE ||
            (issueAccessState == IssueAccessState.ARCHIVED && !hasPublishDate);
    }
}
