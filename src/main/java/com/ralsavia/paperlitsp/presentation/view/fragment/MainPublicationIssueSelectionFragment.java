/*
 * Shows one publication's issues in whichever list the inflated template layout provides, and
 * keeps the selected issue in step with the presenter. onCreate injects dependencies and reads the
 * template and publication id from the arguments or saved state. onCreateView then binds the
 * views, builds the adapter for the list type it finds and asks selectionPresenter to load the
 * publication. The presenter answers through showIssues, which renders at once or parks the list
 * in pendingIssues until onAttach; rendering stores the list, refreshes the adapter and decides
 * which issue to open. Local broadcasts, registered in onActivityCreated and onResume and
 * unregistered in onDestroyView and onPause, trigger reloads, adapter refreshes and publication
 * switches.
 */
package com.ralsavia.paperlitsp.presentation.view.fragment;

import android.app.Activity;
import android.arch.lifecycle.ViewModelProviders;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.ralsavia.billing.services.BillingManager;
import com.ralsavia.paperlitcore.configuration.AppConfiguration;
import com.ralsavia.paperlitcore.configuration.ConfigItemsView;
import com.ralsavia.paperlitcore.configuration.LabelResolver;
import com.ralsavia.paperlitcore.domain.PurchasedTransactionList;
import com.ralsavia.paperlitcore.api.RalsaviaService;
import com.ralsavia.paperlitsp.R;
import com.ralsavia.paperlitsp.util.Injector;
import com.ralsavia.paperlitsp.dispatch.IssueListSource;
import com.ralsavia.paperlitsp.dispatch.IssueSource;
import com.ralsavia.paperlitsp.dispatch.IssueStatusManager;
import com.ralsavia.paperlitsp.dispatch.IssueStatusUpdater;
import com.ralsavia.paperlitsp.dispatch.IssueUpdateReceiver;
import com.ralsavia.paperlitsp.dispatch.TrackDownloadReceiver;
import com.ralsavia.paperlitsp.model.IssueModel;
import com.ralsavia.paperlitsp.presentation.presenters.MainPublicationIssueSelectionPresenter;
import com.ralsavia.paperlitsp.presentation.view.IssueListView;
import com.ralsavia.paperlitsp.presentation.view.ListLayoutProvider;
import com.ralsavia.paperlitsp.presentation.view.activity.MessageView;
import com.ralsavia.paperlitsp.presentation.view.activity.SectionSelectionListener;
import com.ralsavia.paperlitsp.presentation.view.adapter.Callback;
import com.ralsavia.paperlitsp.presentation.view.adapter.CoverFlowIssueAdapter;
import com.ralsavia.paperlitsp.presentation.view.adapter.IssueListAdapter;
import com.ralsavia.paperlitsp.presentation.view.component.ConfirmationHelper;
import com.ralsavia.paperlitsp.presentation.view.component.recyclerviewpager.RecyclerViewPager;
import com.ralsavia.paperlitsp.presentation.view.model.PublicationIssueSelectionModel;
import com.ralsavia.reader.callbacks.ReaderCallbacks;
import com.ralsavia.reader.executor.TaskDispatcher;
import com.ralsavia.reader.model.issue.IssueAccessState;
import com.ralsavia.reader.model.issue.PPIssue;
import com.ralsavia.reader.model.remotearchive.IssueArchive;
import com.ralsavia.reader.support.RalsaviaUtilities;
import com.ralsavia.reader.logging.Logger;
import com.ralsavia.reader.view.PPTextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Tab that lists the issues of one publication, using either a vertical RecyclerView or a
 * horizontal paged RecyclerViewPager, whichever the inflated layout contains. Issues arrive from
 * selectionPresenter through showIssues or appendIssues.
 */
public class MainPublicationIssueSelectionFragment extends TabbedFragment implements IssueListView {

    /**
     * Current issue list read by both source objects below, the adapter and the selection helpers.
     * storeIssues and appendIssues replace the reference rather than mutating it, and the sources
     * read the field on every call, so they always see the latest list.
     */
    protected List<IssueModel> issues = new ArrayList<>();
    protected boolean isMonoPublication;
    /**
     * Set true by refreshContent and false by reloadData; onResume attaches the presenter only
     * while it is true.
     */
    protected boolean isActive = false;
    /**
     * Template id from the arguments. It picks the layout through templateProvider.getLimit, the
     * layout manager, whether the template counts as compact, and whether the vertical list gets
     * the scroll listener.
     */
    protected int selectedTemplate;
    @BindView(R.id.no_item_in_list)
    PPTextView tvNoItemInList;
    /**
     * Injected fields are filled by Injector.inject in onCreate, and nothing may read them before
     * that call.
     */
    Context appContext;
    ReaderCallbacks readerSettings;
    IssueStatusUpdater downloadManager;
    TaskDispatcher downloadQueue;
    RalsaviaService purchaseManager;
    /**
     * Either list view may be null depending on the layout. Every helper tests issueListView
     * first, so if a layout held both, the vertical list would be the one used.
     */
    @BindView(R.id.fragment_issue_list_view)
    RecyclerView issueListView;
    @BindView(R.id.fragment_issue_list_view_paged)
    RecyclerViewPager pagedIssueListView;
    ConfigItemsView loaderController;
    ListLayoutProvider templateProvider;
    @BindView(R.id.issues_list_view_loading_progress)
    View issuesLoader;
    IssueArchive issueDataStore;
    AppConfiguration appConfiguration;
    ConfirmationHelper confirmationHelper;
    BillingManager billingManager;
    /**
     * Created by setupTabletLayout or setupPhoneLayout. It is null before onCreateView, when the
     * layout has neither list, and after onDestroy, hence the null checks.
     */
    private com.ralsavia.paperlitsp.presentation.view.adapter.IssueListView issueAdapter;
    MainPublicationIssueSelectionPresenter selectionPresenter;
    /**
     * Issue last passed to setIssue; after a reload it is reopened if the new list still contains
     * it.
     */
    private IssueModel selectedIssue;
    /**
     * Publication whose issues are loaded. It comes from saved state or the arguments, and only
     * notifyPublicationChanged changes it later.
     */
    private String pubblicationId;
    /**
     * Only ever set to false in this class, by initFromArguments and scrollToIssue.
     */
    private boolean pendingReload;
    /**
     * Stays false until the first renderIssues, so refreshContent cannot select anything before a
     * list has arrived.
     */
    private boolean shouldSelectIssue = false;
    /**
     * List received while the fragment was not added; onAttach renders it. It is kept after
     * rendering, so a later onAttach renders the same list again.
     */
    private List<IssueModel> pendingIssues = null;
    private TrackDownloadReceiver newIssueReceiver;
    private IssueUpdateReceiver billingReceiver;
    private IssueCarouselScrollListener scrollListener;
    private Unbinder unbinder;
    /**
     * Set when a compact template switches publication, so the next render opens the first issue
     * even though an issue from the old publication is still selected.
     */
    private boolean awaitingIssues;
    /**
     * On a detail-info update only the loading view is hidden; the list is not touched.
     */
    private BroadcastReceiver detailInfoReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            showEmptyState();
        }

    };
    private PublicationIssueSelectionModel model;
    private BroadcastReceiver transactionReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // A missing extra counts as a failed transaction and is ignored.
            boolean transactionResult = intent.getBooleanExtra("BillingService.transactionResult", false);
            if (transactionResult) {
                // Rebuilds the filter against the current billing transactions, and refreshes the
                // adapter only when it reports at least one changed issue.
                if (!buildIssueFilter().getChangedIssues().isEmpty()) {
                    if (issueAdapter != null)
                        issueAdapter.setIssues(issues);
                }
            }
        }
    };
    private BroadcastReceiver transactionsResetReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // If transactions has been reset, reload issue list
            loadIssues();
        }
    };
    /**
     * Registered only between onResume and onPause; a repeated selection of the current
     * publication is ignored by selectPublication.
     */
    private BroadcastReceiver publicationSelectedReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String publicationId = intent.getStringExtra("publicationId");
            selectPublication(publicationId);
        }
    };
    private BroadcastReceiver archivedIssuesReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // getExtras() is dereferenced directly, so an intent with no extras at all throws
            // here. A null or empty list is ignored. The archive sends the deleted PPIssues.
            ArrayList<PPIssue> extras =
                    intent.getExtras().getParcelableArrayList("com.ralsavia.archive.ISSUE_ARCHIVED_DELETED_LIST");

            if (extras != null && !extras.isEmpty()) {
                issueAdapter.syncPurchasedIssues(extras);
            }
        }
    };
    /**
     * Handed to IssueUpdateReceiver in billing test mode. clear() does not empty anything: it
     * re-sets the adapter with the same list.
     */
    private IssueSource issueListProvider = new IssueSource() {

        @Override
        public List<IssueModel> getIssues() {
            return issues;
        }

        @Override
        public void clear() {
            if (issueAdapter != null) {
                issueAdapter.setIssues(issues);
            }
        }
    };
    /**
     * Read-only view of issues handed to TrackDownloadReceiver.
     */
    private IssueListSource issueListSource = new IssueListSource() {
        @Override
        public List<IssueModel> getIssues() {
            return issues;
        }
    };
    /**
     * True when no publication is set yet or the id differs: null and "p1" gives true, "p1" and
     * "p1" gives false, and "p1" and null gives true because equals(null) is false.
     */
    private boolean isPublicationChanged(String newPublicationId) {
        return pubblicationId == null || !pubblicationId.equals(newPublicationId);
    }
    protected void loadIssues() {
        selectionPresenter.loadPublication(pubblicationId);
    }

    /**
     * The order matters: awaitingIssues is set before loading so the coming render opens the first
     * issue, and notifyPublicationChanged stores the new id before loadIssues reads
     * pubblicationId; loading first would fetch the old publication.
     */
    private void selectPublication(String newPublicationId) {
        if (isPublicationChanged(newPublicationId)) {
            if (templateProvider.isCompact(appContext, selectedTemplate)) {
                markAwaitingIssues();
            }
            notifyPublicationChanged(newPublicationId);
            scrollToTop();
            loadIssues();
        }
    }

    /**
     * The tab title is resolved from context now and stored as a string, along with its label key
     * as the tab item id. The argument keys written here are the ones read by initFromArguments,
     * getTitle and getItemId.
     */
    public static MainPublicationIssueSelectionFragment newInstance(Context context, String pubblicationId,
                                                                    int selectedTemplate, boolean isMonoPublication) {
        MainPublicationIssueSelectionFragment instance = new MainPublicationIssueSelectionFragment();

        Bundle fragmentArgs = new Bundle();
        fragmentArgs.putString("MainPublicationIssueSelectionFragment.publicationId", pubblicationId);
        fragmentArgs.putInt("TemplatedFragment.selectedTemplate", selectedTemplate);

        // setup tab fragment parameters
        LabelResolver labelResolver = new LabelResolver();
        int tabTitle = labelResolver.getMainPublicationLabel(context);
        String tabTitleString = context.getString(tabTitle);
        fragmentArgs.putString(TAB_TITLE_KEY, tabTitleString);
        fragmentArgs.putInt("TabbedFragment.tabResourceId", labelResolver.getLabelKey(tabTitle));
        fragmentArgs.putBoolean("IssueDetailsFragment.isMonoPublication", isMonoPublication);
        instance.setArguments(fragmentArgs);
        return instance;
    }
    /**
     * Only one list is scrolled, the vertical one if present.
     */
    private void scrollToTop() {
        if (issueListView != null) {
            issueListView.scrollToPosition(0);
        } else if (pagedIssueListView != null) {
            pagedIssueListView.scrollToPosition(0);
        }
    }

    /**
     * Returns the entries whose access state is ARCHIVED, in list order, skipping null entries.
     */
    private List<IssueModel> getArchivedIssues() {
        List<IssueModel> issues = new ArrayList<IssueModel>();

        for (int i = 0; i < this.issues.size(); i++) {
            IssueModel issue = this.issues.get(i);

            if (issue != null && issue.getAccessState().equals(IssueAccessState.ARCHIVED))
                issues.add(issue);
        }

        return issues;
    }

    /**
     * Builds a new IssueStatusManager from the current transactions on each call. The transaction
     * receiver reads its changed issues; the legacy download receiver only builds it.
     */
    private IssueStatusManager buildIssueFilter() {
        PurchasedTransactionList transactions = new PurchasedTransactionList(billingManager.getTransactions());
        List<IssueModel> archivedIssues = getArchivedIssues();

        IssueStatusManager issueFilter = new IssueStatusManager(appConfiguration, transactions);

        issueFilter.setIssues(this.issues, archivedIssues);

        return issueFilter;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Injection has to come before the billing-mode check, which reads appConfiguration.
        Injector.inject(this);

        // Billing test receiver
        if (appConfiguration.isBillingTestMode()) {
            // billingReceiver exists only in test mode. Registration in onActivityCreated and
            // unregistration in onDestroyView repeat the same test-mode check, so it is never used
            // when null.
            billingReceiver = new IssueUpdateReceiver(issueListProvider, downloadManager);
        }

        // Created in every mode; it is registered and unregistered regardless of billing test
        // mode.
        newIssueReceiver = new TrackDownloadReceiver(issueListSource, purchaseManager, downloadQueue);
        initFromArguments(savedInstanceState);
    }

    protected void initFromArguments(Bundle savedInstanceState) {
        Bundle args = getArguments();
        selectedTemplate = args.getInt("TemplatedFragment.selectedTemplate");
        // Created here, and recreated in onCreateView after onDestroyView has nulled it.
        scrollListener = new IssueCarouselScrollListener(this, templateProvider, selectedTemplate);
        isMonoPublication = args.getBoolean("IssueDetailsFragment.isMonoPublication");

        setPendingReload(false);

        // The ViewModel outlives configuration changes. The presenter is bound to it here, before
        // onCreateView triggers the first load.
        model = ViewModelProviders.of(this).get(PublicationIssueSelectionModel.class);
        selectionPresenter.bind(this, model);

        // Saved state wins over the arguments, so a publication switched at runtime survives
        // recreation instead of reverting to the one passed to newInstance.
        if (savedInstanceState != null) {
            pubblicationId = savedInstanceState.getString("MainPublicationIssueSelectionFragment.publicationId");
        } else {
            pubblicationId = args.getString("MainPublicationIssueSelectionFragment.publicationId");
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("MainPublicationIssueSelectionFragment.publicationId", this.pubblicationId);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // getLimit supplies the layout resource for the template; which list views the layout
        // contains decides phone or tablet handling.
        View view = inflater.inflate(templateProvider.getLimit(selectedTemplate), container, false);
        unbinder = ButterKnife.bind(this, view);
        if (scrollListener == null) {
            scrollListener = new IssueCarouselScrollListener(this, templateProvider, selectedTemplate);
        }
        // The adapter must exist before loadIssues, or refreshAdapter would return early. Also,
        // updateSelectedIssue calls the adapter without a null check.
        setupIssueList();
        loadIssues();
        templateProvider.applyDecoration(selectedTemplate, loaderController, view, appContext);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Registering to local broadcast manager
        LocalBroadcastManager localBroadcaster = LocalBroadcastManager.getInstance(getContext());

        // In test mode one receiver handles two actions; the four receivers below are used only
        // outside test mode.
        if (appConfiguration.isBillingTestMode()) {
            localBroadcaster.registerReceiver(billingReceiver, new IntentFilter("FirebaseBillingReceiver.updateIntent"));
            localBroadcaster.registerReceiver(billingReceiver, new IntentFilter("SPArchiveRequestReceiver.updateIntent"));
        } else {
            // Outside test mode NEW_ISSUE_DOWNLOADED reaches both this receiver and
            // newIssueReceiver, which is registered below in every mode.
            localBroadcaster.registerReceiver(legacyIssueDownloadedReceiver, new IntentFilter("com.ralsavia.archive.NEW_ISSUE_DOWNLOADED"));
            localBroadcaster.registerReceiver(transactionReceiver, new IntentFilter("BillingService.transactionsUpdated"));

            localBroadcaster.registerReceiver(transactionsResetReceiver, new IntentFilter("BillingService.transactionsReset"));
            localBroadcaster.registerReceiver(archivedIssuesReceiver, new IntentFilter("com.ralsavia.archive.ISSUE_ARCHIVED_DELETED"));
        }

        localBroadcaster.registerReceiver(detailInfoReceiver, new IntentFilter("IssueDetailsFragment.updateDetailInfo"));
        localBroadcaster.registerReceiver(newIssueReceiver, new IntentFilter("com.ralsavia.archive.NEW_ISSUE_DOWNLOADED"));
    }

    @Override
    public void onResume() {
        super.onResume();

        // The presenter is reattached only if refreshContent has activated this tab since the last
        // reloadData.
        if (isActive) {
            selectionPresenter.attach(getContext());
        }

        Activity activity = getActivity();
        if (activity != null) {
            LocalBroadcastManager localBroadcaster = LocalBroadcastManager.getInstance(activity.getApplicationContext());
            localBroadcaster.registerReceiver(publicationSelectedReceiver,
                    new IntentFilter("PublicationSelectionFragment.publicationSelectedAction"));
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        selectionPresenter.start();

        // getActivity() is dereferenced directly here, unlike in onResume.
        LocalBroadcastManager localBroadcaster = LocalBroadcastManager.getInstance(getActivity().getApplicationContext());
        localBroadcaster.unregisterReceiver(publicationSelectedReceiver);
    }

    /**
     * The activity is told only if it implements MessageView, but the id is stored either way.
     */
    protected void notifyPublicationChanged(String newPublicationId) {
        if (getActivity() instanceof MessageView) {
            MessageView messageView = (MessageView) getActivity();
            messageView.showMessage(newPublicationId);
        }

        this.pubblicationId = newPublicationId;
    }

    private void unsubscribe() {
        selectionPresenter.stop();
    }

    /**
     * When the layout has neither list, no adapter is created.
     */
    private void setupIssueList() {
        // We perform separate handling for tablet/phone
        if (issueListView != null) {
            setupTabletLayout();
        } else if (pagedIssueListView != null) {
            setupPhoneLayout();
        }
    }

    private void setupTabletLayout() {
        Logger.debug("Creating tablet adapter");

        RecyclerView.LayoutManager layoutManager = templateProvider.createLayoutManager(selectedTemplate, this.getActivity());

        issueListView.setLayoutManager(layoutManager);

        issueAdapter = new IssueListAdapter(getActivity(), isMonoPublication, appConfiguration, selectionPresenter, issueListView, loaderController,
                selectedTemplate, templateProvider, readerSettings, billingManager);

        // The cast requires every IssueListView implementation here to also be a
        // RecyclerView.Adapter.
        issueListView.setAdapter((RecyclerView.Adapter) issueAdapter);

        // On the vertical list the scroll listener is added only for selectable templates; the
        // paged list always gets it.
        if (templateProvider.isSelectable(selectedTemplate)) {
            issueListView.addOnScrollListener(scrollListener);
        }
    }

    private void setupPhoneLayout() {
        Logger.debug("Creating phone adapter or home7");
        setupPagedLayoutManager();

        issueAdapter = new CoverFlowIssueAdapter(getActivity(), readerSettings, isMonoPublication, appConfiguration, selectedTemplate,
                pagedIssueListView, templateProvider, selectionPresenter);
        pagedIssueListView.setAdapter((RecyclerView.Adapter) issueAdapter);

        pagedIssueListView.setHasFixedSize(true);
    }

    private void setupPagedLayoutManager() {
        // Horizontal and not reversed, so position 0 is the leftmost page.
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);

        pagedIssueListView.setLayoutManager(layoutManager);
        pagedIssueListView.setHasFixedSize(true);
        pagedIssueListView.setLongClickable(true);

        pagedIssueListView.addOnScrollListener(scrollListener);
    }

    @Override
    public String getTitle() {
        return getArguments().getString(TAB_TITLE_KEY);
    }

    /**
     * Only compact templates auto-select. The presenter's current issue is opened if set,
     * otherwise the first issue: with issues [A, B] and no current issue, A is opened.
     */
    @Override
    public void refreshContent() {
        isActive = true;

        // shouldSelectIssue becomes true only after the first renderIssues, so nothing is selected
        // before issues exist. The presenter's current issue wins over the first one.
        if (shouldSelectIssue && templateProvider.isCompact(appContext, selectedTemplate)) {
            IssueModel issue = selectionPresenter.currentIssue();
            if (issue != null) {
                openIssue(issue);
            } else {
                selectFirstIssue();
            }
        }
    }

    @Override
    public void reloadData() {
        isActive = false;
    }

    @Override
    public void setIssue(IssueModel selectedIssue) {
        this.selectedIssue = selectedIssue;
        if (issueAdapter != null) {
            issueAdapter.selectIssue(selectedIssue.getPublicationId(), selectedIssue.getGuid());
        }
    }

    @Override
    public long getItemId() {
        // The tab resource int from the arguments is widened to the long id.
        return getArguments().getInt("TabbedFragment.tabResourceId");
    }

    @Override
    public SectionSelectionListener.Section getNavigationListener() {
        return SectionSelectionListener.Section.MAIN_PUBLICATION;
    }

    @Override
    public String getTitleFor(ListLayoutProvider layoutProvider, int position) {
        return layoutProvider.getLabel(position);
    }

    @Override
    public void showIssues(List<IssueModel> issues) {
        // Before a render is chosen, the whole list is logged through its toString.
        Logger.debug("Rendering issue list:" + issues);
        // Rendering needs the fragment added, so a list arriving while detached is parked for
        // onAttach.
        if (isAdded()) {
            renderIssues(issues);
        } else {
            pendingIssues  = issues;
        }
    }

    /**
     * Traces: null or empty shows the empty view; with [A, B] and nothing selected, A opens; with
     * B selected, B reopens; with C selected, nothing opens but the adapter still highlights C.
     * Selection is enabled in every case.
     */
    private void renderIssues(List<IssueModel> issues) {
        if (issues == null || issues.isEmpty()) {
            showEmptyIssueList();
        } else {
            bindIssues(issues);
            if (hasNoSelectedIssue() || isAwaitingIssues()) {
                resetAwaitingIssues();
                selectFirstIssue();
            } else if (containsSelectedIssue(issues)) {
                reselectIssue();
            }
        }
        enableIssueSelection();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (pendingIssues != null && !pendingIssues.isEmpty()) {
            renderIssues(pendingIssues);
        }
    }

    private boolean containsSelectedIssue(List<IssueModel> issues) {
        // Relies on IssueModel.equals to match the stored selected issue.
        return issues.contains(selectedIssue);
    }

    private void resetAwaitingIssues() {
        awaitingIssues = false;
    }

    private boolean isAwaitingIssues() {
        return awaitingIssues;
    }

    protected void markAwaitingIssues() {
        awaitingIssues = true;
    }

    private boolean hasNoSelectedIssue() {
        return selectedIssue == null;
    }

    private void enableIssueSelection() {
        this.shouldSelectIssue = true;
    }

    protected void bindIssues(List<IssueModel> issueModels) {
        storeIssues(issueModels);
        scrollToIssue(issueModels);
        updateSelectedIssue();
        setListVisibility(View.VISIBLE);
        setEmptyVisibility(View.GONE);
    }

    private void storeIssues(List<IssueModel> issueModels) {
        this.issues = issueModels;
        refreshAdapter();
    }

    /**
     * Scrolls only when the presenter's current issue is in the new list. Its position is looked
     * up by guid in issues, which storeIssues has already set to this list.
     */
    private void scrollToIssue(List<IssueModel> issueModels) {
        if (pagedIssueListView != null || issueListView != null) {
            if (issueModels.contains(selectionPresenter.currentIssue())) {
                int issuePosition = indexOfIssue(selectionPresenter.currentIssue().getGuid());
                if (pagedIssueListView != null) {
                    pagedIssueListView.scrollToPosition(issuePosition);
                } else if (issueListView != null) {
                    issueListView.scrollToPosition(issuePosition);
                }
            }

            setPendingReload(false);
        }
    }

    private void updateSelectedIssue() {
        if (this.selectedIssue != null) {
            issueAdapter.selectIssue(selectedIssue.getPublicationId(), selectedIssue.getGuid());
        }
    }

    /**
     * Besides showing the empty text, this broadcasts a loading error that carries the no-issues
     * message.
     */
    protected void showEmptyIssueList() {
        applyEmptyTextColor();
        setListVisibility(View.GONE);
        setEmptyVisibility(View.VISIBLE);

        Intent intent = new Intent("SPApplication.loadingError");
        intent.putExtra("SPApplication.loadingError.message", getString(R.string.sp_no_issues_found_err));
        LocalBroadcastManager.getInstance(getContext()).sendBroadcast(intent);
    }

    /**
     * Does nothing on an empty list. With issues A and B, A is selected.
     */
    public void selectFirstIssue() {
        IssueModel selectedIssue = null;

        if (issues.size() > 0) {
            selectedIssue = issues.get(0);
        }


        if (selectedIssue != null) {
            openIssue(selectedIssue);
        }
    }

    public void reselectIssue() {
        if (this.selectedIssue != null) {
            openIssue(this.selectedIssue);
        }
    }

    /**
     * Replaces the list rather than concatenating it, and changes neither the selection nor
     * visibility.
     */
    @Override
    public void appendIssues(List<IssueModel> issues) {
        this.issues = issues;
        refreshAdapter();
    }

    /**
     * Returns the first entry with a matching guid, skipping null entries and null guids, or -1 if
     * none: with guids [g1, g2], "g2" gives 1 and "g3" gives -1.
     */
    private int indexOfIssue(String issueGuidToFind) {
        int index = -1;
        for (int i = 0; i < issues.size(); i++) {
            IssueModel issue = issues.get(i);
            if (issue != null && issue.getGuid() != null && issue.getGuid().equals(issueGuidToFind)) {
                index = i;
                break;
            }
        }

        return index;
    }

    /**
     * Starts the adapter and installs a one-shot callback that removes itself, stops the adapter
     * and asks the presenter to retry; the list is pushed only after that.
     */
    private void refreshAdapter() {
        if (issueAdapter == null) {
            return;
        }
        
        issueAdapter.start();
        issueAdapter.setListener(new Callback() {
            @Override
            public void onDone() {
                issueAdapter.setListener(null);
                issueAdapter.stop();
                selectionPresenter.retry();
            }
        });
        issueAdapter.updateIssues(this.issues);
    }

    /**
     * Registered only outside billing test mode.
     */
    @Deprecated
    private BroadcastReceiver legacyIssueDownloadedReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (issueAdapter != null) {
                Bundle extras = intent.getExtras();
                // getExtras() is dereferenced directly, so an intent without extras throws here.
                String issueId = extras.getString("issueId");
                String pubblicationId = extras.getString("pubblicationId");
                boolean isPreview = extras.getBoolean("issuePreview", false);

                refreshIssueStatus(issueId, pubblicationId, isPreview);

                if (!isPreview) {
                    // A missing uniqueId reads as 0 and is passed as "0". Previews are never
                    // marked downloaded.
                    issueAdapter.markIssueDownloaded(pubblicationId, String.valueOf(extras.getInt("uniqueId")));
                }
            }
        }

        // Rebuilds the issue filter on the main thread; the arguments are not used
        private void refreshIssueStatus(String archiveIssueId, String archivePublicationId, boolean isPreview) {
            // Posted to the main looper. The context check skips the rebuild if the fragment has
            // been detached by the time it runs.
            new Handler(Looper.getMainLooper()).post(() -> {
                if (getContext() != null) {
                    buildIssueFilter();
                }
            });
        }

    };

    /**************************************************************************************************
     *                                                                                                *
     *                                                 VIEW                                           *
     *                                                                                                *
     **************************************************************************************************/

    @Override
    public void showNoIssues() {
        // On retry, stop the current loading and load the issues again
        confirmationHelper.show(getActivity(), () -> {
            unsubscribe();
            loadIssues();
        });
    }

    @Override
    public void showIssuesLoading() {
        issueAdapter.start();
    }

    @Override
    public void hideProgress() {
        if (issuesLoader != null) {
            issuesLoader.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onPageChanged(int oldPosition, int newPosition) {
    }

    @Override
    public void showEmptyState() {
        if (issuesLoader != null) {
            issuesLoader.setVisibility(View.GONE);
        }
    }

    @Override
    public void showMessage(String message) {
        showToast(message);

        Intent intent = new Intent("SPApplication.loadingError");
        LocalBroadcastManager.getInstance(getContext()).sendBroadcast(intent);
    }


    /**
     * Returns the application context, not the activity, and null once the fragment is detached.
     */
    @Override
    public Context getContext() {
        Activity activity = getActivity();
        return activity == null ? null : activity.getApplicationContext();
    }

    @Override
    public void onDestroyView() {
        // Unregisters the same set registered in onActivityCreated under the same mode check;
        // publicationSelectedReceiver is handled by onPause.
        confirmationHelper.dismiss();

        LocalBroadcastManager localBroadcaster = LocalBroadcastManager.getInstance(getContext());
        localBroadcaster.unregisterReceiver(newIssueReceiver);
        localBroadcaster.unregisterReceiver(detailInfoReceiver);
        if (appConfiguration.isBillingTestMode()) {
            localBroadcaster.unregisterReceiver(billingReceiver);
        } else {
            localBroadcaster.unregisterReceiver(legacyIssueDownloadedReceiver);
            localBroadcaster.unregisterReceiver(transactionReceiver);
            localBroadcaster.unregisterReceiver(archivedIssuesReceiver);
            localBroadcaster.unregisterReceiver(transactionsResetReceiver);
        }

        // Only issueListView is nulled here; unbinder clears all four bound views in onDestroy.
        if (issueListView != null) {
            issueListView.removeOnScrollListener(scrollListener);
            issueListView = null;
        }
        scrollListener = null;
        if (issueAdapter != null) {
            issueAdapter.reset();
        }

        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        // The loader is captured before unbind nulls issuesLoader, because loaderController still
        // needs that view to unregister it.
        View loader = issuesLoader;
        if (unbinder != null) {
            unbinder.unbind();
        }

        if (issueAdapter != null) {
            issueAdapter.setListener(null);
            issueAdapter = null;
        }

        if (selectionPresenter != null) {
            selectionPresenter.release();
            selectionPresenter = null;
        }

        if (loaderController != null) {
            loaderController.unregisterView(loader);
            loaderController = null;
        }

        templateProvider = null;
        appConfiguration = null;
        presenter = null;

        super.onDestroy();
    }

    public boolean isPendingReload() {
        return pendingReload;
    }

    public void setPendingReload(boolean pendingReload) {
        this.pendingReload = pendingReload;
    }

    /**
     * Selects the issue: the details and the home view follow the update that this broadcasts.
     */
    public void openIssue(IssueModel issueModel) {
        selectionPresenter.broadcastIssueUpdate(issueModel);
    }

    private void applyEmptyTextColor() {
        if (tvNoItemInList != null) {
            // The colour is read through a string resource key, with black as the fallback.
            tvNoItemInList.setTextColor(RalsaviaUtilities
                    .getColorOrDefault(getString(R.string.key_primary_background_color_1), Color.BLACK));
        }
    }

    /**
     * Toggles only one list, the vertical one if present, and so follows the same choice as
     * setupIssueList.
     */
    private void setListVisibility(int visibility) {
        if (issueListView != null) {
            issueListView.setVisibility(visibility);
        } else if (pagedIssueListView != null) {
            pagedIssueListView.setVisibility(visibility);
        }
    }

    private void setEmptyVisibility(int visibility) {
        if (tvNoItemInList != null) {
            tvNoItemInList.setVisibility(visibility);
        }
    }
}
