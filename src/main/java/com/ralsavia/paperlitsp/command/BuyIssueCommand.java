/*
 * Opens an issue named by an action link, or starts the purchase or details flow for it. The
 * constructor parses the publication, issue number and page position from the link's path
 * segments. Inside a reader activity, execute opens the current issue only if it matches both ids.
 * Elsewhere it asks PublicationIssueLoader to load the issue and receives the result through
 * onIssuesLoaded. The loaded issue is then opened at once if a local copy exists, bought if it is
 * consumable, or otherwise passed to the presenter with its details.
 */
package com.ralsavia.paperlitsp.command;

import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.ralsavia.billing.services.BillingManager;
import com.ralsavia.paperlitcore.domain.IssueList;
import com.ralsavia.paperlitsp.util.Injector;
import com.ralsavia.paperlitsp.util.PurchaseHandler;
import com.ralsavia.paperlitsp.business.interactor.IssueLoader;
import com.ralsavia.paperlitsp.business.interactor.PublicationIssueLoader;
import com.ralsavia.paperlitsp.model.IssueModel;
import com.ralsavia.paperlitsp.presentation.factory.PurchasedIssueFactory;
import com.ralsavia.paperlitsp.presentation.view.activity.PPNativeHomeActivity;
import com.ralsavia.reader.model.Issue;
import com.ralsavia.reader.model.issue.IssueAccessState;
import com.ralsavia.reader.model.issue.PPIssue;
import com.ralsavia.reader.callbacks.ReaderCallbacks;
import com.ralsavia.reader.support.RalsaviaUtilities;
import com.ralsavia.readers.BaseReaderActivity;

import java.util.List;

/**
 * Opens an issue or starts its purchase.
 */
public class BuyIssueCommand extends ActionCommand
        implements IssueLoader.TabType {

    /**
     * Called with this command as its callback, so its results come back through onIssuesLoaded
     * and onFailed.
     */
    PublicationIssueLoader purchaseInteractor;

    BillingManager billingService;

    PurchasedIssueFactory issueMapper;

    ReaderCallbacks presenter;

    private FragmentActivity hostActivity;

    /**
     * Parsing happens once here, so execute uses the segments as they were when the command was
     * built.
     */
    public BuyIssueCommand(FragmentActivity activity, String action) {
        super(activity, action);
        Injector.inject(this);
        hostActivity = activity;
        productId = readProductId();
        issueNumber = readIssueNumber();
        position = readPosition();
    }
    private String productId;
    private String issueNumber;
    private int position;

    /**
     * For "buy/pub7/42/3" the segments are [buy, pub7, 42, 3], giving product "pub7", issue "42"
     * and position 3.
     */
    private String readProductId() {
        List<String> what = getPathSegments();
        // A missing segment becomes the literal text "NULL" rather than null, so the later equals
        // calls never receive null.
        return !hasProductId(what) ? "NULL" : what.get(1);
    }

    private boolean hasProductId(List<String> what) {
        return what.size() > 1;
    }

    private String readIssueNumber() {
        List<String> what = getPathSegments();
        return !hasIssueNumber(what) ? "NULL" : what.get(2);
    }

    private boolean hasIssueNumber(List<String> what) {
        return what.size() > 2;
    }

    private int readPosition() {
        List<String> what = getPathSegments();
        // Defaults to page 0. A non-numeric fourth segment throws NumberFormatException from the
        // constructor.
        return !hasPosition(what) ? 0 : Integer.valueOf(what.get(3));
    }

    private boolean hasPosition(List<String> what) {
        return what.size() > 3;
    }

    @Override
    public void execute() {
        if (isReaderOpen()) {
            PPIssue issue = currentIssue();
            // If either id differs, the command ends without opening anything.
            if (issue.getPublicationId().equals(productId)
                    && issue.getIssueId().equals(issueNumber)) {
                openIssue(issueMapper.wrapPPIssue(issue));
            }
        } else {
            // Results arrive through onIssuesLoaded with this object as the callback.
            purchaseInteractor.execute(productId, issueNumber, this);
        }
    }

    private PPIssue currentIssue() {
        // The cast is valid only after isReaderOpen has returned true.
        return ((BaseReaderActivity) hostActivity).getIssue();
    }

    private boolean isReaderOpen() {
        return hostActivity instanceof BaseReaderActivity;
    }

    private void openOrPurchase(IssueModel issue) {
        // CONSUMABLE issues go to a PurchaseHandler. Every other access state is sent to the
        // presenter with the issue's details.
        if (issue.getAccessState().equals(IssueAccessState.CONSUMABLE)) {
            new PurchaseHandler(hostActivity, issue).startPurchase();
        } else {
            // Same argument order as IssueActionLauncher, which matches ReaderCallbacks.
            presenter.onShareRequested(
                    hostActivity,
                    issue.getCoverUri().toString(),
                    issue.getSourceId(),
                    issue.getIssueTitle(),
                    issue.getIssueNumber(),
                    issue.getPublicationName(),
                    issue.getFolder(),
                    issue.getIssueIndex(),
                    issue.getDescription(),
                    issue.getSubtitle(),
                    RalsaviaUtilities.formatDateTime(issue.getPublishDate()),
                    issue.getRemoteId());
        }
    }

    private void openIssue(IssueModel issueModel) {
        // position comes from the fourth path segment, or is 0 when that segment is absent.
        presenter.onPagesSelected(hostActivity, issueModel, position, issueModel.getPageIndexes());
    }

    @Override
    public void onIssuesLoaded(String publicationId, IssueList result, List<Issue> all) {
        showIssue(publicationId, result, all);
    }

    private void showIssue(String publicationId, IssueList result, List<Issue> all) {
        // Only the first issue of the loaded list is used; the full list is passed along for
        // building the model.
        IssueModel issue = issueMapper.buildIssue(publicationId, result.getIssue(0), all);
        if (issue.getAccessState().hasLocalCopy()) {
            openIssue(issue);
        } else {
            // The loading indicator is hidden only on the native home screen, and only on the path
            // that does not open the issue directly.
            if (hostActivity instanceof PPNativeHomeActivity) {
                ((PPNativeHomeActivity) hostActivity).setLoadingVisibility(View.GONE);
            }
            openOrPurchase(issue);
        }
    }

    /**
     * A failed load ends the command with no further action.
     */
    @Override
    public void onFailed() {
    }
}
