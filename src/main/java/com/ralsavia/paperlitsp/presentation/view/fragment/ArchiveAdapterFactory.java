package com.ralsavia.paperlitsp.presentation.view.fragment;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.ralsavia.paperlitcore.configuration.ConfigItemsView;
import com.ralsavia.paperlitsp.R;
import com.ralsavia.paperlitsp.model.IssueModel;
import com.ralsavia.paperlitsp.presentation.factory.LibraryIssueFactory;
import com.ralsavia.paperlitsp.presentation.presenters.IssueActions;
import com.ralsavia.paperlitsp.presentation.view.ListLayoutProvider;
import com.ralsavia.paperlitsp.presentation.view.adapter.IssueViewHolder;
import com.ralsavia.reader.callbacks.ReaderCallbacks;
import com.ralsavia.reader.fragment.archive.ArchiveLayout;
import com.ralsavia.reader.fragment.archive.ArchiveViewFactory;
import com.ralsavia.reader.fragment.archive.IssueEntry;
import com.ralsavia.reader.fragment.archive.adapter.ArchiveAdapterHost;
import com.ralsavia.reader.fragment.archive.adapter.ItemActions;
import com.ralsavia.reader.model.Issue;

/**
 * The implementation of the archive view factory interface for
 * the issues of an archive selection fragment.
 */
class ArchiveAdapterFactory implements ArchiveViewFactory {

    /**
     * Builds the holders and item actions for one archive list, keyed by position.
     */
    private ListLayoutProvider listPresenter;
    private LibraryIssueFactory issuePresenter;
    private ArchiveIssueSelectionFragmentTablet host;
    private ReaderCallbacks readerStore;
    private ConfigItemsView configuration;
    private IssueActions issueContext;
    private int position;
    private ArchiveCallbacks callbacks;
    private final int columnCount;

    /**
     * Constructor for the adapter factory.
     *
     * @param host the {@link ArchiveIssueSelectionFragmentTablet}.
     * @param issuePresenter a reference to the underlying {@link LibraryIssueFactory}.
     * @param listPresenter a reference to the {@link ListLayoutProvider}.
     * @param readerStore a reference to app store.
     */
    ArchiveAdapterFactory(
            ArchiveIssueSelectionFragmentTablet host,
            LibraryIssueFactory issuePresenter,
            ListLayoutProvider listPresenter,
            ReaderCallbacks readerStore,
            int position,
            ConfigItemsView configuration,
            IssueActions issueContext) {
        this.host = host;
        this.issuePresenter = issuePresenter;
        this.readerStore = readerStore;
        this.listPresenter = listPresenter;
        this.position = position;
        this.configuration = configuration;
        this.issueContext = issueContext;
        // Runs after host, listPresenter and position are assigned, because computeColumnCount
        // reads all three.
        this.columnCount = computeColumnCount();
        // The host must already be attached to an activity, since getActivity() is captured here
        // and is also read in computeColumnCount.
        this.callbacks = new ArchiveCallbacks(this.listPresenter, this.position, host.getActivity());
    }

    /**
     * Computes the column count according to the
     * {@link com.ralsavia.paperlitsp.R.bool#is_phone} token
     * and delegates the layout choice to the interface.
     *
     * @return the column count for the current adapter.
     */
    private int computeColumnCount() {
        // The is_phone resource flag is read once at construction; a configuration change needs a
        // new factory.
        boolean isPhone = host.getActivity().getResources().getBoolean(R.bool.is_phone);
        // The span size depends on both the position and the device class, and the result is
        // cached in columnCount.
        return listPresenter.getSpanSize(position, isPhone);
    }

    /**
     * Creates the {@link android.support.v7.widget.RecyclerView.ViewHolder} for
     * the adapter's data.
     *
     * @param rootView the root view covering the desired width.
     * @param parent the {@link ArchiveAdapterHost} itself.
     * @return the newly created {@link android.support.v7.widget.RecyclerView.ViewHolder}.
     */
    @Override
    public RecyclerView.ViewHolder createHolder(View rootView, ArchiveAdapterHost parent) {
        // The parent argument is not used.
        return new IssueViewHolder(configuration, position, rootView, issuePresenter, listPresenter);
    }

    /**
     * The number of columns (= span size) to be computed from root view.
     *
     * @return the column count for the current adapter.
     */
    @Override
    public int getColumnCount() {
        return columnCount;
    }

    /**
     * Builds an instance of {@link ItemActions} for
     * {@link IssueEntry} items.
     *
     * @param holder the view holder in which the issue is bound.
     * @param item not null instance of {@link IssueEntry}.
     * @return the item actions connected to the issue.
     */
    @Override
    public ItemActions bindIssueItem(RecyclerView.ViewHolder holder, IssueEntry item) {
        Issue issue = item.getItem();
        // The publication id is taken from the issue itself, and null is passed as the third
        // argument.
        IssueModel instance = issuePresenter.buildIssue(issue.getPublicationId(), issue, null);
        // The holder argument is not used; the actions depend only on position, the host's
        // activity, the model, the store and the issue context.
        return listPresenter.createArchiveFragmentAlt(this.position, host.getActivity(), instance, this.readerStore, this.issueContext);
    }

    /**
     * Returns the layout callbacks for the underlying recycler view.
     *
     * @return the instance of {@link ArchiveCallbacks} linked to presenter.
     */
    @Override
    public ArchiveLayout getLayout() {
        return callbacks;
    }
}
