/*
 * Lists issues in a RecyclerView using StoreIssueViewHolder rows whose layouts and actions come
 * from the ListLayoutProvider. onCreateViewHolder, onBindViewHolder and getItemViewType are handed
 * to a LoadMoreAdapter built with this adapter. The ItemFactory methods here (createViewHolder,
 * bindItemHolder, getItem, the loading placeholders) work on the shared issues list, where null
 * marks a loading row. selectedKey is shared too: selectIssue updates holders already made, and
 * bindItemHolder applies the same key so rows bound later show the right highlight.
 */
package com.ralsavia.paperlitsp.presentation.view.adapter;

import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ralsavia.billing.services.BillingManager;
import com.ralsavia.paperlitcore.configuration.AppConfiguration;
import com.ralsavia.paperlitcore.configuration.ConfigItemsView;
import com.ralsavia.paperlitcore.domain.PurchasedTransactionList;
import com.ralsavia.paperlitsp.dispatch.IssueStatusManager;
import com.ralsavia.paperlitsp.dispatch.IssueStatusUpdater;
import com.ralsavia.paperlitsp.model.IssueModel;
import com.ralsavia.paperlitsp.presentation.presenters.IssueActions;
import com.ralsavia.paperlitsp.presentation.presenters.MainPublicationIssueSelectionPresenter;
import com.ralsavia.paperlitsp.presentation.view.ListLayoutProvider;
import com.ralsavia.paperlitsp.presentation.view.component.recyclerviewpager.RecyclerPagerAdapter;
import com.ralsavia.reader.callbacks.ReaderCallbacks;
import com.ralsavia.reader.fragment.archive.adapter.ItemActions;
import com.ralsavia.reader.model.issue.IssueAccessState;
import com.ralsavia.reader.model.issue.PPIssue;

import java.util.ArrayList;
import java.util.List;

public class IssueListAdapter extends RecyclerView.Adapter implements IssueListView, ItemFactory {

    private RecyclerView recyclerView;
    private final ListLayoutProvider presenter;
    private List<IssueModel> issues = new ArrayList<>();
    /**
     * Every holder from createViewHolder, kept so selectIssue can update existing rows and reset
     * can release them.
     */
    private List<StoreIssueViewHolder> holders = new ArrayList<>();
    private FragmentActivity activity;
    private IssueActions itemFactory;
    private RecyclerPagerDelegate pagerDelegate;
    private int layoutType;
    private ConfigItemsView settings;
    private ReaderCallbacks archiveListener;
    private BillingManager billingService;
    private final IssueStatusUpdater issueStore;
    /**
     * Issue number and source id joined by a slash; null until selectIssue runs, so no row matches
     * before then.
     */
    private String selectedKey;
    private final AppConfiguration configuration;
    private final boolean showCovers;

    public IssueListAdapter(FragmentActivity activity, boolean showCovers, AppConfiguration configuration, MainPublicationIssueSelectionPresenter itemFactory, RecyclerView recyclerView, ConfigItemsView settings, int layoutType,
                            ListLayoutProvider presenter, ReaderCallbacks archiveListener, BillingManager billingService) {
        this.recyclerView = recyclerView;
        this.presenter = presenter;
        this.activity = activity;
        this.configuration = configuration;
        this.settings = settings;
        this.layoutType = layoutType;
        this.itemFactory = itemFactory;
        this.archiveListener = archiveListener;
        this.billingService = billingService;
        this.showCovers = showCovers;
        // The status updater is taken from its shared instance rather than passed in.
        this.issueStore = IssueStatusUpdater.getInstance();
        // The delegate gets the application context, not the activity.
        this.pagerDelegate = new LoadMoreAdapter(activity.getApplicationContext(), recyclerView, this, this);
    }

    @Override
    public void updateIssues(List<IssueModel> issueCollection) {
        setIssues(issueCollection);
    }

    @Override
    public void setIssues(List<IssueModel> list) {
        this.issues = list;
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        return pagerDelegate.getItemViewType(position);
    }

    @Override
    public void reset() {
        // Releases each holder's views, then forgets all of them, so later selectIssue calls skip
        // those holders.
        for (StoreIssueViewHolder holder : holders) {
            holder.releaseViews();
        }
        holders.clear();
    }

    @Override
    public void selectIssue(String numero, String source) {
        // The order is number then source, matching bindItemHolder: numero "12" and source "abc"
        // give "12/abc".
        selectedKey = numero + "/" + source;
        for (int i = 0; i < holders.size(); i++) {
            StoreIssueViewHolder holder = holders.get(i);
            IssueModel tag = (IssueModel) holder.itemView.getTag();
            // Holders not yet bound have no tag and are skipped; they get their highlight when
            // bound.
            if (tag != null) {
                holder.updateSelection(TextUtils.equals(tag.getIssueNumber() + "/" + tag.getSourceId(), selectedKey));
            }
        }
    }


    @Override
    public void markIssueDownloaded(String source, String numero) {
        // update the issue state
        if (issues != null) {
            for (int i = 0; i < issues.size(); i++) {
                IssueModel issue = issues.get(i);
                if (issue != null) {
                    // With these null checks an issue whose source id or number is null never
                    // matches, even when the argument is null too.
                    if (issue.getSourceId() != null && TextUtils.equals(issue.getSourceId(), source)) {
                        if (issue.getIssueNumber() != null && TextUtils.equals(issue.getIssueNumber(), numero)) {
                            issue.setState(IssueAccessState.ARCHIVED);
                        }
                    }
                }
            }
            // The refresh happens only when a list exists.
            notifyDataSetChanged();
        }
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
    public Object getItem(int position) {
        return issues.get(position);
    }

    @Override
    public RecyclerView.ViewHolder createViewHolder(LayoutInflater inflater, ViewGroup parent, int viewType) {
        // The value from getMargin(layoutType) is used as the layout resource inflated for the
        // row.
        View view = inflater.inflate(presenter.getMargin(layoutType), parent, false);
        StoreIssueViewHolder holder = new StoreIssueViewHolder(settings, layoutType, view, presenter);
        // Tracked so selectIssue and reset can reach the holder later.
        holders.add(holder);
        return holder;
    }

    @Override
    public RecyclerPagerAdapter.PageHolder createPagerHolder(LayoutInflater inflater, ViewGroup parent) {
        return null;
    }

    @Override
    public void bindItemHolder(RecyclerView.ViewHolder pageHolder, int position) {
        StoreIssueViewHolder holder = (StoreIssueViewHolder) pageHolder;

        IssueModel item = issues.get(position);
        // The model is wrapped in IssueListItem for the holder; showCovers is passed through and
        // no selection controller is given.
        IssueListItem adapted = new IssueListItem(item);
        ItemActions actions = presenter.createArchiveFragmentCompact(layoutType, activity, item, archiveListener, itemFactory);
        holder.bind(adapted, position, showCovers, null, actions, activity);
        // The tag is set after binding; selectIssue reads it back as an IssueModel.
        holder.itemView.setTag(item);
        // highlight the item if it was selected previously
        holder.updateSelection(TextUtils.equals(item.getIssueNumber() + "/" + item.getSourceId(), selectedKey));
    }

    @Override
    public void addLoadingItem() {
        // Appends a null placeholder row without notifying.
        issues.add(null);
    }

    @Override
    public void removeLoadingItem(int position) {
        // Only a null placeholder is removed; a real issue at that position stays in place.
        if (issues.get(position) == null) {
            issues.remove(position);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return pagerDelegate.createViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        pagerDelegate.bindViewHolder(holder, position);
    }

    @Override
    public int getItemCount() {
        // A null list counts as zero items.
        return(issues == null) ? 0 : issues.size();
    }
}
