/*
 * Tracks the selected issue and forwards actions the way DefaultIssueActionsPresenter does, and it
 * also listens for completed purchases. The constructor registers an IssuePurchaseReceiver on the
 * injected LocalBroadcastManager for the purchase-completed action, and onDetach unregisters it,
 * so each instance registers once and must be detached once. setSelectionModel must run before any
 * action, since every action uses selectionModel.
 */
package com.ralsavia.paperlitsp.presentation.presenters;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.LocalBroadcastManager;

import com.ralsavia.billing.services.BillingManager;
import com.ralsavia.paperlitcore.configuration.AppConfiguration;
import com.ralsavia.paperlitsp.model.IssueModel;
import com.ralsavia.paperlitsp.presentation.view.model.PublicationIssueSelectionModel;

public class IssueSelectionPresenter implements IssueActions {
    private final LocalBroadcastManager broadcastManager;
    private final IssuePurchaseReceiver receiver;
    private final IssueActionLauncher issueActions;
    private PublicationIssueSelectionModel selectionModel;

    public IssueSelectionPresenter(final IssueActionLauncher issueActions, AppConfiguration configuration, BillingManager billingClient, LocalBroadcastManager broadcastManager) {
        this.broadcastManager = broadcastManager;
        // The receiver is built with this presenter, the configuration and the billing manager,
        // and it is created before registration so the filter has a target.
        receiver = new IssuePurchaseReceiver(this, configuration, billingClient);
        this.issueActions = issueActions;
        broadcastManager.registerReceiver(receiver, new IntentFilter("PaywallTransactionUpdatedReceiver.purchasedCompleted"));
    }

    public void onAttach(final Context context) {
        // Attaching sends a local broadcast that asks the archive screen to activate; it uses a
        // broadcast manager taken from the given context, not the injected one.
        showArchive(context);
    }

    private void showArchive(final Context context) {
        //show the archive
        LocalBroadcastManager localBroadcaster = LocalBroadcastManager.getInstance(context);
        Intent archiveIntent = new Intent("ArchiveFragment.activateAction");
        archiveIntent.putExtra("ArchiveFragment.activate", true);
        localBroadcaster.sendBroadcast(archiveIntent);
    }

    public void onStart() {

    }

    @Override
    public void onDetach() {
        broadcastManager.unregisterReceiver(receiver);
    }

    public void setSelectionModel(PublicationIssueSelectionModel issues) {
        selectionModel = issues;
        // The model's current selection is broadcast right away so other views match it; a null
        // selection is set again in the model and then ignored by the launcher.
        IssueModel currentIssue = issues.getSelectedIssue().getValue();
        //broadcast issue update to other views
        broadcastIssueUpdate(currentIssue);
    }

    @Override
    public void broadcastIssueUpdate(IssueModel issue) {
        selectionModel.selectIssue(issue);
        issueActions.broadcastIssueUpdate(issue);
    }

    @Override
    public void openIssue(FragmentActivity activity, IssueModel issue) {
        selectionModel.selectIssue(issue);
        issueActions.openIssue(activity, issue);
    }

    @Override
    public void showTableOfContents(FragmentActivity activity, IssueModel issue) {
        selectionModel.selectIssue(issue);
        issueActions.showTableOfContents(activity, issue);
    }

    @Override
    public IssueModel currentIssue() {
        return selectionModel.getSelectedIssue().getValue();
    }

    @Override
    public void openIssueAt(final FragmentActivity activity, final IssueModel issue, final int page) {
        selectionModel.selectIssue(issue);
        issueActions.openIssueAt(activity, issue, page);
    }
}
