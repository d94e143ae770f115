/*
 * Carries out issue actions on screen: it broadcasts an issue change locally, opens an issue in
 * the reader, starts a purchase, requests sharing, or shows the table-of-contents dialog. Both
 * open methods go through dispatchOpen, which picks the action from the issue's access state. The
 * context given at construction is used only to get the local broadcast manager, and
 * ReaderCallbacks receives the reader and share requests.
 */
package com.ralsavia.paperlitsp.presentation.presenters;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.ralsavia.paperlitsp.model.IssueModel;
import com.ralsavia.paperlitsp.presentation.view.fragment.SPTableOfContentsDialogFragment;
import com.ralsavia.paperlitsp.util.PurchaseHandler;
import com.ralsavia.reader.callbacks.ReaderCallbacks;
import com.ralsavia.reader.model.issue.IssueAccessState;
import com.ralsavia.reader.support.RalsaviaUtilities;

public class IssueActionLauncher {
    private Context context;
    private ReaderCallbacks readerLauncher;

    public IssueActionLauncher(final Context context, ReaderCallbacks readerCallbacks) {
        this.context = context;
        this.readerLauncher = readerCallbacks;
    }

    public void broadcastIssueUpdate(IssueModel issue) {
        // A null issue sends nothing; otherwise receivers registered for this action get the issue
        // in the paperlitsp.issuemodel extra.
        if (issue != null) {
            Intent broadcast = new Intent("IssueDetailsFragment.updateDetailInfo");
            broadcast.putExtra("paperlitsp.issuemodel", issue);

            LocalBroadcastManager.getInstance(context).sendBroadcast(broadcast);
        }
    }

    public void openIssue(FragmentActivity activity, IssueModel issue) {
        // Passes -1 as the page, while openIssueAt forwards the caller's page unchanged.
        dispatchOpen(activity, issue, -1);
    }
    public void openIssueAt(FragmentActivity activity, IssueModel issue, int page) {
        dispatchOpen(activity, issue, page);
    }

    public void showTableOfContents(FragmentActivity activity, IssueModel issueModel) {
        // Nothing is shown when the issue has no gallery URL or no activity is given.
        if (!TextUtils.isEmpty(issueModel.getGalleryUrl())) {

            SPTableOfContentsDialogFragment tableOfContentsFragment = new SPTableOfContentsDialogFragment();
            tableOfContentsFragment.setIssue(true, issueModel);

            if (activity != null) {
                tableOfContentsFragment.show(activity.getSupportFragmentManager(), "PPNativeHomeActivity.tocFragment");
            }
        }
    }

    /**
     * Handle the current issue read/buy options dialog
     */
    private void dispatchOpen(final FragmentActivity activity, IssueModel issueModel, final int page) {
        // check issue access state
        if (issueModel.getAccessState().hasLocalCopy()) {
            // An issue with a local copy goes straight to the reader with the page and the issue's
            // page indexes; without reader callbacks the request is dropped.
            if (readerLauncher != null) {
                readerLauncher.onPagesSelected(activity, issueModel, page, issueModel.getPageIndexes());
            }
        } else {
            // Without a local copy, the CONSUMABLE state starts a purchase, and every other state
            // asks the callbacks to share the issue.
            if (issueModel.getAccessState().equals(IssueAccessState.CONSUMABLE)) {
                // show purchase dialog
                PurchaseHandler purchaseHandler = new PurchaseHandler(activity, issueModel);
                purchaseHandler.startPurchase();
            } else {
                // A missing cover URI is sent as an empty string, and the date is formatted to
                // text before it is passed.
                readerLauncher.onShareRequested(activity, issueModel.getCoverUri() != null ? issueModel.getCoverUri().toString() : "",
                        issueModel.getSourceId(),
                        issueModel.getIssueTitle(),
                        issueModel.getIssueNumber(),
                        issueModel.getPublicationName(),
                        issueModel.getFolder(),
                        issueModel.getIssueIndex(),
                        issueModel.getDescription(),
                        issueModel.getSubtitle(),
                        RalsaviaUtilities.formatDateTime(issueModel.getDate()),
                        issueModel.getRemoteId());
            }
        }
    }
}
