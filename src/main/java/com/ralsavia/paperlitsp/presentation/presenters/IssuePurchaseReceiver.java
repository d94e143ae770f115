package com.ralsavia.paperlitsp.presentation.presenters;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.ralsavia.billing.services.BillingManager;
import com.ralsavia.paperlitcore.configuration.AppConfiguration;
import com.ralsavia.paperlitcore.domain.PurchasedTransaction;
import com.ralsavia.paperlitcore.domain.PurchasedTransactionList;
import com.ralsavia.paperlitsp.dispatch.IssueStatusManager;
import com.ralsavia.paperlitsp.model.IssueModel;
import com.ralsavia.reader.PPApplication;
import com.ralsavia.reader.model.issue.IssueAccessState;

import java.util.ArrayList;
import java.util.List;

/**
 * Receives the issue-purchased broadcast and opens the issue only if its purchase is confirmed
 * against the billing transactions.
 */
public class IssuePurchaseReceiver extends BroadcastReceiver {

    private BillingManager billingService;
    private final IssueActions issueStore;
    private final AppConfiguration configuration;
    /**
     * Constructor.
     *
     * @param issueStore     the issue store.
     * @param configuration  the app configuration.
     * @param billingService the billing manager.
     */
    public IssuePurchaseReceiver(IssueActions issueStore, AppConfiguration configuration,
                                 BillingManager billingService) {
        this.issueStore = issueStore;
        this.configuration = configuration;
        this.billingService = billingService;
    }

    /**
     * A broadcast has been received.
     *
     * @param context the context.
     * @param intent  the intent.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        // A missing extra, an issue other than the current one, or an unconfirmed purchase all
        // yield null, and then nothing is opened.
        IssueModel purchasedIssue = extractIssue(intent);
        grantPurchasedAccess(purchasedIssue);
    }

    /**
     * Grants the user access to the newly purchased issue.
     *
     * @param purchasedIssue the purchased issue.
     */
    private void grantPurchasedAccess(IssueModel purchasedIssue) {
        if (purchasedIssue != null) {
            // Sets the state again so the issue opens as downloadable whatever state the status
            // check left on the model.
            purchasedIssue.setState(IssueAccessState.DOWNLOADABLE);
            issueStore.openIssue(PPApplication.getCurrentActivity(), purchasedIssue);
        }
    }

    /**
     * Extracts the purchased issue from the intent.
     *
     * @param intent the intent.
     *
     * @return the purchased issue.
     */
    private IssueModel extractIssue(Intent intent) {
        IssueModel purchasedIssue;
        String publicationId = intent.getStringExtra("PaywallTransactionUpdatedReceiver.issuePurchasedPublicationId");
        String issueId = intent.getStringExtra("PaywallTransactionUpdatedReceiver.issuePurchasedIssueId");
        // A missing product id reads as 0 and is passed on as the issue index unchanged.
        int productId = intent.getIntExtra("PaywallTransactionUpdatedReceiver.issuePurchasedProductId", 0);
        // Both ids are needed to match the current issue; without either, the transactions are
        // never read.
        if (publicationId != null && issueId != null) {
            List<PurchasedTransaction> purchasedTransactions = billingService.getTransactions();

            purchasedIssue = grantPurchasedIssue(publicationId, issueId, productId, purchasedTransactions);
        } else {
            purchasedIssue = null;
        }
        return purchasedIssue;
    }

    /**
     * Grants the user access to the purchased issue.
     *
     * @param publicationId the publication id.
     * @param issueId the issue id.
     * @param productId the product id.
     * @param purchasedTransactions the transactions.
     *
     * @return the granted purchased issue.
     */
    private IssueModel grantPurchasedIssue(String publicationId,
                                           String issueId,
                                           int productId,
                                           List<PurchasedTransaction> purchasedTransactions) {
        IssueModel currentIssue = issueStore.currentIssue();
        // Only the issue currently held by the store can be granted. Note the publication id is
        // compared with the issue number and the issue id with the source id.
        if (currentIssue == null
                || !currentIssue.getIssueNumber().equals(publicationId)
                || !currentIssue.getSourceId().equals(issueId)) {
            return null;
        }

        // A fresh model is built so the status check decides the state from the transactions
        // alone, not from state already on the current issue.
        List<IssueModel> purchasedIssues = new ArrayList<>(1);
        IssueModel purchasedIssue = new IssueModel(publicationId, issueId);
        purchasedIssue.setIssueIndex(productId);
        purchasedIssues.add(purchasedIssue);

        // Runs the status update on the one-element list with an empty second list; it is expected
        // to set the model's state from the purchased transactions.
        new IssueStatusManager(configuration, new PurchasedTransactionList(
                purchasedTransactions)).setIssues(purchasedIssues, new ArrayList<IssueModel>());

        // Only an issue the status check marked downloadable counts as purchased; any other state
        // returns null.
        if (purchasedIssue.getState().equals(IssueAccessState.DOWNLOADABLE)) {
            return purchasedIssue;
        } else {
            return null;
        }
    }
}
