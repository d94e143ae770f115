/*
 * Pages issue covers in a RecyclerView, creating one CoverFlowIssueFragment per issue from its
 * cover URI. Holder creation, binding and view types are handed to a LoadMoreAdapter that gets
 * this adapter as both trailing arguments. The ItemFactory methods here (getItem,
 * createPageHolder, bindItemHolder, addLoadingItem, removeLoadingItem) act on the same issues
 * list. In that list a null entry marks a loading placeholder, and createItem returns no fragment
 * for it. billingService and issueStore are package-private so CoverFlowIssueAdapterInjector can
 * assign them.
 */
package com.ralsavia.paperlitsp.presentation.view.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ralsavia.billing.services.BillingManager;
import com.ralsavia.paperlitcore.configuration.AppConfiguration;
import com.ralsavia.paperlitcore.domain.PurchasedTransactionList;
import com.ralsavia.paperlitsp.R;
import com.ralsavia.paperlitsp.util.Injector;
import com.ralsavia.paperlitsp.dispatch.IssueStatusManager;
import com.ralsavia.paperlitsp.dispatch.IssueStatusUpdater;
import com.ralsavia.paperlitsp.model.IssueModel;
import com.ralsavia.paperlitsp.presentation.presenters.MainPublicationIssueSelectionPresenter;
import com.ralsavia.paperlitsp.presentation.view.ListLayoutProvider;
import com.ralsavia.paperlitsp.presentation.view.component.recyclerviewpager.RecyclerPagerAdapter;
import com.ralsavia.reader.callbacks.ReaderCallbacks;
import com.ralsavia.reader.fragment.archive.adapter.ItemActions;
import com.ralsavia.reader.model.issue.IssueAccessState;
import com.ralsavia.reader.model.issue.PPIssue;
import com.ralsavia.reader.logging.Logger;

import java.util.ArrayList;
import java.util.List;

/**
 * Serves as both the IssueListView the presenter drives and the ItemFactory the delegate calls, so
 * both work on one issues list.
 */
public class CoverFlowIssueAdapter extends RecyclerPagerAdapter implements IssueListView, ItemFactory {

    private int publicationId;
    private ListLayoutProvider issueViewFactory;
    private boolean coverFlowEnabled;
    private FragmentActivity activity;
    private ReaderCallbacks listener;
    private final AppConfiguration configuration;
    private MainPublicationIssueSelectionPresenter issueActions;
    /**
     * Null entries are loading placeholders from addLoadingItem; it starts empty so getItemCount
     * is 0 before setIssues.
     */
    private List<IssueModel> issues = new ArrayList<>();

    private RecyclerPagerDelegate pagerDelegate;

    /**
     * Package-private so CoverFlowIssueAdapterInjector can assign it; syncPurchasedIssues reads
     * stored purchases from it.
     */
    BillingManager billingService;
    IssueStatusUpdater issueStore;

    public CoverFlowIssueAdapter(FragmentActivity activity, ReaderCallbacks listener, boolean coverFlow, AppConfiguration configuration, int publicationId,
                                 RecyclerView recyclerView, ListLayoutProvider issueViewFactory, MainPublicationIssueSelectionPresenter actions) {
        // The activity's support FragmentManager is given to RecyclerPagerAdapter, which hosts the
        // page fragments returned by createItem.
        super(activity.getSupportFragmentManager());
        this.configuration = configuration;
        this.publicationId = publicationId;
        this.issueViewFactory = issueViewFactory;
        this.coverFlowEnabled = coverFlow;
        this.activity = activity;
        this.listener = listener;
        this.issueActions = actions;
        Injector.inject(this);
        // This adapter is passed as both trailing arguments, so the delegate's item and callback
        // calls land back in this class.
        this.pagerDelegate = new LoadMoreAdapter(activity, recyclerView, this, this);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Goes through createPageHolder, which hands the work to the delegate.
        return createPageHolder(parent, viewType);
    }

    @Override
    public void updateIssues(List<IssueModel> issuesList) {
        setIssues(issuesList);
    }

    @Override
    public void setIssues(List<IssueModel> list) {
        // Keeps the caller's list itself, so later placeholder adds and removes change that list
        // too.
        this.issues = list;
        notifyDataSetChanged();
    }

    @Override
    public void reset() {

    }

    @Override
    public void selectIssue(String numero, String source) {

    }

    @Override
    public void setListener(Callback callback) {
        pagerDelegate.setListener(callback);
    }

    @Override
    public void start() {
        pagerDelegate.start();
    }

    @Override
    public void stop() {
        pagerDelegate.stop();
    }

    @Override
    public void markIssueDownloaded(String source, String numero) {
        // update the issue state
        if (issues != null) {
            // Every entry matching both source id and issue number becomes ARCHIVED;
            // TextUtils.equals treats two nulls as equal, so a null argument matches an issue
            // whose field is also null.
            for (int i = 0; i < issues.size(); i++) {
                IssueModel issue = issues.get(i);
                if (issue != null) {
                    if (TextUtils.equals(issue.getSourceId(), source) && TextUtils.equals(issue.getIssueNumber(), numero)) {
                        issue.setState(IssueAccessState.ARCHIVED);
                    }
                }
            }
        } else {
            Logger.debug("onIssueDownloaded() - issueCollection null");
        }
        // Runs even when the list is null, so the view is refreshed in either case.
        notifyDataSetChanged();
    }

    @Override @Deprecated
    public void syncPurchasedIssues(List<PPIssue> purchased) {
        // Archived issues with no matching purchase are collected first, then IssueStatusManager
        // reconciles the whole list against them and the billing service's stored transactions.
        List<IssueModel> missingPurchases = findUnpurchasedIssues(purchased);
        IssueStatusManager updater = new IssueStatusManager(configuration, new PurchasedTransactionList(billingService.getPurchasedTransactions()));
        updater.setIssues(issues, missingPurchases);
        notifyDataSetChanged();
    }

    private List<IssueModel> findUnpurchasedIssues(List<PPIssue> purchased) {
        List<IssueModel> missing = new ArrayList<>();
        for (IssueModel issue : issues) {
            // Only ARCHIVED issues are checked; with two archived issues where only one matches a
            // purchase, the other one is returned.
            if (issue != null && issue.getState().equals(IssueAccessState.ARCHIVED)) {
                boolean didFindIssue = false;
                for (PPIssue purchase : purchased) {
                    if (purchase != null && issue.matchesIssue(purchase)) {
                        didFindIssue = true;
                        break;
                    }
                }
                if (!didFindIssue) {
                    missing.add(issue);
                }
            }
        }
        return missing;
    }

    @Override
    public Object getItem(int position) {
        return issues.get(position);
    }

    @Override
    public RecyclerView.ViewHolder createViewHolder(LayoutInflater inflater, ViewGroup parent, int viewType) {
        return null;
    }

    @Override
    public RecyclerPagerAdapter.PageHolder createPagerHolder(LayoutInflater inflater, ViewGroup parent) {
        return super.createPageHolder(parent,0);
    }

    @Override
    public RecyclerPagerAdapter.PageHolder createPageHolder(ViewGroup parent, int viewType) {
        // Holder creation is left to the delegate, which picks the kind of holder from viewType.
        return pagerDelegate.createPageHolder(parent, viewType);
    }

    @Override
    public void bindItemHolder(RecyclerView.ViewHolder pageHolder, int position) {
        IssueModel item = issues.get(position);
        // The issue model itself is the view tag, so the bound issue can be recovered from the
        // view.
        pageHolder.itemView.setTag(item);

        // Actions come from the layout provider for this publication and issue; they may be null,
        // which the click handler checks before dispatching.
        ItemActions actions = issueViewFactory.createArchiveFragmentCompact(publicationId, activity, item, listener, issueActions);

        // Dispatches by comparing the clicked view with child views looked up at click time: cover
        // to onItemClick, price to onItemLongClick, action button to onCheckClick, TOC button to
        // onDownloadClick, anything else to onInfoClick.
        View.OnClickListener handler = v -> {
            if (v != null && actions != null) {
                if (v.equals(pageHolder.itemView.findViewById(R.id.issue_list_element_cover_image))) {
                    actions.onItemClick(v);
                } else if (v.equals(pageHolder.itemView.findViewById(R.id.issue_list_element_price))) {
                    actions.onItemLongClick(v);
                } else if (v.equals(pageHolder.itemView.findViewById(R.id.issue_list_action_button))) {
                    actions.onCheckClick(v);
                } else if (v.equals(pageHolder.itemView.findViewById(R.id.issue_list_element_toc_button))) {
                    actions.onDownloadClick(v);
                } else {
                    actions.onInfoClick(v);
                }
            }
        };
        pageHolder.itemView.setOnClickListener(handler);
    }

    @Override
    public void addLoadingItem() {
        if (issues != null) {
            // A null entry stands for the loading row; nothing is added when the list is null, and
            // no notify is sent here.
            issues.add(null);
        }
    }

    @Override
    public void removeLoadingItem(int position) {
        // Removes whatever sits at position, placeholder or real issue.
        issues.remove(position);
    }

    @Override
    public int getItemCount() {
        // A null list counts as zero items.
        return (issues == null) ? 0 : issues.size();
    }

    @Override
    public Fragment createItem(int position, Fragment.SavedState state) {
        // Margin comes from the layout provider keyed by publicationId and goes to each new cover
        // fragment.
        int marginToShow = issueViewFactory.getMargin(publicationId);
        Fragment fragment = null;
        // Placeholder positions get no fragment and return null; saved state is applied only to a
        // real page.
        if (issues.get(position) != null) {
            fragment = CoverFlowIssueFragment.newInstance(marginToShow, issues.get(position).getCoverUri().toString());
            fragment.setInitialSavedState(state);
        }

        return fragment;

    }

    @Override
    public void onBindViewHolder(PageHolder holder, int position) {
        // Binding goes to the delegate together with the page holder.
        pagerDelegate.bindViewHolder(holder, position);
    }

    @Override
    public void destroyItem(int position, Fragment fragment) {

    }

    @Override
    public int getItemViewType(int position) {
        return pagerDelegate.getItemViewType(position);
    }
}
