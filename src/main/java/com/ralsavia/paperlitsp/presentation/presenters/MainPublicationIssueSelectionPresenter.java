/*
 * Loads, keeps and shows the issues of one publication, and records which issue the user acts on.
 * Injection runs in the constructor and builds the purchase receiver. bind then attaches the view
 * and selection model and registers that receiver. loadPublication resets the loader and fetches.
 * Results come back through loadCallback: a first load replaces the issue list, and a refresh
 * merges into it. The issue actions select the issue in the shared model before the launcher acts.
 * release unregisters the receiver and drops the view, the loader and the callback.
 */
package com.ralsavia.paperlitsp.presentation.presenters;

import android.content.Context;
import android.content.IntentFilter;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.LocalBroadcastManager;

import com.ralsavia.billing.services.BillingManager;
import com.ralsavia.paperlitcore.configuration.AppConfiguration;
import com.ralsavia.paperlitcore.domain.IssueList;
import com.ralsavia.paperlitcore.domain.error.PurchaseError;
import com.ralsavia.paperlitsp.util.Injector;
import com.ralsavia.paperlitsp.business.interactor.IssueListUseCase;
import com.ralsavia.paperlitsp.model.IssueModel;
import com.ralsavia.paperlitsp.presentation.factory.PurchasedIssueFactory;
import com.ralsavia.paperlitsp.presentation.view.IssueListView;
import com.ralsavia.paperlitsp.presentation.view.model.PublicationIssueSelectionModel;
import com.ralsavia.reader.model.Issue;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

import javax.inject.Inject;

/**
 * Presenter for the issue list: loads issues through the use case, keeps them merged across
 * refreshes and records every issue action in the selection model before handing it to the
 * launcher.
 */
public class MainPublicationIssueSelectionPresenter implements IssueActions {
    /**
     * Null before bind and after release, which is why the callback and notify methods check it
     * before every view call.
     */
    private IssueListView view;

    /**
     * Set by Injector.inject in the constructor; release later sets it to null.
     */
    @Inject
    IssueListUseCase issueLoader;
    @Inject
    AppConfiguration configuration;
    @Inject
    BillingManager billingService;

    /**
     * Only loadPublication sets this, so retry reloads whatever publication was last chosen, or
     * passes null if none was.
     */
    private String publicationId;
    /**
     * Null until the first onIssuesLoaded; after that it is replaced on load and rebuilt by
     * mergeIssues on refresh, which reads it as the base list.
     */
    private List<IssueModel> issues;
    /**
     * Set by bind; every issue action and currentIssue read it.
     */
    private PublicationIssueSelectionModel selectionModel;
    /**
     * Non-null only between bind and release, so release uses it to tell whether the receiver was
     * registered.
     */
    private LocalBroadcastManager broadcastManager;
    /**
     * Built once in the constructor, registered in bind and nulled by release, so a presenter is
     * not meant to be bound again after release.
     */
    private IssuePurchaseReceiver purchaseReceiver;
    @Inject
    IssueActionLauncher issueLauncher;

    @Inject
    PurchasedIssueFactory issueMapper;

    public MainPublicationIssueSelectionPresenter() {
        Injector.inject(this);
        // The receiver is built here, after injection, because it needs the injected configuration
        // and billing service; building it before inject would pass nulls.
        purchaseReceiver = new IssuePurchaseReceiver(this, configuration, billingService);
    }

    /**
     * The context is not used; the loader is only asked to refresh.
     */
    public void attach(Context context) {
        issueLoader.refresh();
    }

    public void start() {

    }


    /**
     * Must run before any issue action, since those all write to selectionModel. Registers the
     * purchase receiver on the view's context and re-broadcasts the currently selected issue so
     * listeners start in sync.
     */
    public void bind(IssueListView view, PublicationIssueSelectionModel selectionModel) {
        this.view = view;
        this.selectionModel = selectionModel;
        broadcastManager = LocalBroadcastManager.getInstance(view.getContext());
        // The receiver only hears local intents whose action is exactly this string; other
        // purchase broadcasts do not reach it.
        broadcastManager.registerReceiver(purchaseReceiver, new IntentFilter("PaywallTransactionUpdatedReceiver.purchasedCompleted"));
        // Whatever the model holds is passed on as is, including null when nothing has been
        // selected yet.
        broadcastIssueUpdate(selectionModel.getSelectedIssue().getValue());

    }

    /**
     * Changing publication drops what the loader holds and fetches from scratch, unlike retry,
     * which reloads without a reset.
     */
    public void loadPublication(String newId) {
        publicationId = newId;
        // Touches the view directly, so loadPublication must come after bind.
        view.hideProgress();
        resetAndFetch();
    }

    public void stop() {
        issueLoader.stop();
    }

    private void resetAndFetch() {
        // Resetting first makes the next loadIssues start from an empty loader state rather than
        // continue the previous publication's.
        issueLoader.reset();
        fetchIssues();
    }

    public void retry() {
        fetchIssues();
    }

    private void fetchIssues() {
        // Results come back to loadCallback: first loads through onIssuesLoaded, later ones
        // through onIssuesRefreshed, failures through onError.
        issueLoader.loadIssues(publicationId, loadCallback);
    }


    private void setIssues(List<IssueModel> issues) {
        this.issues = issues;
    }

    /**
     * Callbacks can arrive after release has cleared the view, so every view call is guarded by a
     * null check.
     */
    private IssueListUseCase.IssueListCallback loadCallback = new IssueListUseCase.IssueListCallback() {

        @Override
        public void onIssuesLoaded(String id, IssueList issueListDataSource, List<Issue> readerIssues) {
            // The mapped list replaces the current issues outright; nothing from an earlier
            // publication survives.
            List<IssueModel> loadedIssues = issueMapper.buildIssues(id, issueListDataSource, readerIssues);
            setIssues(loadedIssues);
            notifyIssuesLoaded();
        }

        @Override
        public void onIssuesRefreshed(String id, IssueList issueListDataSource, List<Issue> readerIssues) {
            // Refreshed issues are merged with those already held rather than replacing them.
            List<IssueModel> freshIssues = issueMapper.buildIssues(id, issueListDataSource, readerIssues);
            mergeIssues(freshIssues);
            // appendIssues gets the whole merged list, not only the new issues.
            notifyIssuesUpdated();
        }

        @Override
        public void onCancelled() {
            if (view != null) {
                view.showIssuesLoading();
            }
        }

        @Override
        public void onFinished() {
            // Shows the no-issues state whenever the loader reports onFinished, provided a view is
            // still bound.
            notifyLoadFailed();
        }

        @Override
        public void onError(PurchaseError error) {
            if (view != null) {
                view.showMessage(error.getMessage());
            }
        }

    };

    /**
     * Merges by the key issue number + source id, so a fresh issue replaces an older one with the
     * same key. LinkedHashMap keeps old issues first in their original order, with new keys added
     * after them. Nulls in the current list are skipped; nulls in the fresh list are not, and
     * would fail on the key lookup.
     */
    private void mergeIssues(List<IssueModel> freshIssues) {
        HashMap<String, IssueModel> issueSet = new LinkedHashMap<>();
        for (IssueModel model : this.issues) {
            if (model == null) {
                continue;
            }
            // The key is plain string concatenation, so issue "1" with source "23" and issue "12"
            // with source "3" both give "123" and collide.
            issueSet.put(model.getIssueNumber() + model.getSourceId(), model);
        }
        for (IssueModel model : freshIssues) {
            // Putting an existing key replaces the value but keeps its position. For example, old
            // [A1, B2] merged with fresh [B2', C3] gives [A1, B2', C3].
            issueSet.put(model.getIssueNumber() + model.getSourceId(), model);
        }
        // The values are copied into a new list, so the list held afterwards is independent of the
        // map.
        setIssues(new ArrayList<IssueModel>(issueSet.values()));
    }

    private void notifyIssuesLoaded() {
        // Before the first load, issues is null and nothing is shown.
        if (issues != null && view != null) {
            view.showIssues(issues);
            // Called right after showIssues every time, whether or not the list is empty.
            view.showEmptyState();
        }
    }

    private void notifyIssuesUpdated() {
        if (issues != null && view != null) {
            view.appendIssues(issues);
        }
    }

    private void notifyLoadFailed() {
        if (view != null) {
            view.showNoIssues();
        }
    }

    ////
    // Issue Actions
    ///

    @Override
    public void broadcastIssueUpdate(IssueModel issue) {
        // Every action first records the issue as selected, so currentIssue returns it from then
        // on, even if the launcher call throws.
        selectionModel.selectIssue(issue);
        issueLauncher.broadcastIssueUpdate(issue);
    }

    @Override
    public void showTableOfContents(FragmentActivity activity, IssueModel issue) {
        selectionModel.selectIssue(issue);
        issueLauncher.showTableOfContents(activity, issue);
    }

    @Override
    public void openIssue(FragmentActivity activity, IssueModel issue) {
        selectionModel.selectIssue(issue);
        issueLauncher.openIssue(activity, issue);
    }

    @Override
    public void openIssueAt(FragmentActivity activity, IssueModel issue, int arg) {
        // arg is passed through to the launcher unchanged.
        selectionModel.selectIssue(issue);
        issueLauncher.openIssueAt(activity, issue, arg);
    }

    @Override
    public IssueModel currentIssue() {
        return selectionModel.getSelectedIssue().getValue();
    }

    /**
     * Unregisters the purchase receiver and drops references so the presenter no longer holds the
     * view; calls that arrive later must not rely on issueLauncher, issueLoader or loadCallback.
     */
    @Override
    public void onDetach() {
        release();
    }

    public void release() {
        if (issueLauncher != null) {
            issueLauncher = null;
        }
        // The null check skips unregistering when bind never ran, and nulling the field makes a
        // second release skip this step too.
        if (broadcastManager != null) {
            broadcastManager.unregisterReceiver(purchaseReceiver);
            broadcastManager = null;
        }

        purchaseReceiver = null;
        // With view null, late loader callbacks fall through the null checks and leave the screen
        // alone.
        view = null;
        issueLoader = null;
        loadCallback = null;
    }
}
