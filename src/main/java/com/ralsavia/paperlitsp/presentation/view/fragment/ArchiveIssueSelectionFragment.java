/*
 * Shows the saved bookmark (favorite) items of one or more publications as a list, with an edit
 * mode for selecting and deleting them. loadIssues fills the shared `issues` list from the
 * application's favorites, and refreshIssueList binds that list to a layout and an
 * ArchiveIssueAdapter built around the view's UriArchiveFactory. The list is reloaded in onResume,
 * in refreshContent and when the activation broadcast arrives. The Edit button switches edit mode,
 * and the select-all and delete buttons are only shown while it is on. Delete asks for
 * confirmation, then removes the matching favorites from the store and rebuilds the list. onCreate
 * must read the arguments before loading, and onCreateView must create the views before any list
 * refresh touches them.
 */
package com.ralsavia.paperlitsp.presentation.view.fragment;

import android.arch.lifecycle.ViewModelProviders;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.ralsavia.paperlitcore.configuration.ConfigItemsView;
import com.ralsavia.paperlitcore.configuration.LabelResolver;
import com.ralsavia.paperlitsp.R;
import com.ralsavia.paperlitsp.util.Injector;
import com.ralsavia.paperlitsp.catalog.PublicationRepository;
import com.ralsavia.paperlitsp.model.IssueModel;
import com.ralsavia.paperlitsp.presentation.factory.LibraryIssueFactory;
import com.ralsavia.paperlitsp.presentation.presenters.DefaultIssueActionsPresenter;
import com.ralsavia.paperlitsp.presentation.view.ListLayoutProvider;
import com.ralsavia.paperlitsp.presentation.view.activity.SectionSelectionListener;
import com.ralsavia.paperlitsp.presentation.view.adapter.ArchiveIssueAdapter;
import com.ralsavia.paperlitsp.presentation.view.model.PublicationIssueSelectionModel;
import com.ralsavia.reader.PPApplication;
import com.ralsavia.reader.callbacks.ReaderCallbacks;
import com.ralsavia.reader.fragment.archive.ArchiveLayout;
import com.ralsavia.reader.fragment.archive.GridArchiveLayout;
import com.ralsavia.reader.fragment.archive.adapter.SelectionManager;
import com.ralsavia.reader.fragment.dialogs.BaseAlertDialog;
import com.ralsavia.reader.fragment.dialogs.OkCancelDialog;
import com.ralsavia.reader.model.favorites.FavoriteItem;
import com.ralsavia.reader.model.favorites.FavoritesList;
import com.ralsavia.reader.model.favorites.store.FavoriteStore;
import com.ralsavia.reader.n.drawable.BitmapDrawableLoader;
import com.ralsavia.reader.view.PPTextView;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.inject.Inject;

/**
 * Also acts as the adapter's SelectionListener: the adapter asks isSelectionEnabled whether taps
 * may select, and calls onSelectionUpdated when the selection changes.
 */
public class ArchiveIssueSelectionFragment extends TabbedFragment implements SelectionManager.SelectionListener {

    /**
     * Argument keys written by newInstance and read back by readArguments.
     */
    private static final String PUBLICATIONS_LIST = "ArchiveIssueSelectionFragment.publicationList";
    private static final String SELECTED_TEMPLATE_KEY = "ArchiveIssueSelectionFragment.selectedTemplate";

    /**
     * Reported to the adapter through isSelectionEnabled, so items can only be selected while this
     * is true.
     */
    private boolean editMode = false;

    @Inject ConfigItemsView configuration;
    @Inject ReaderCallbacks readerSettings;
    @Inject PublicationRepository contentRepository;
    @Inject LibraryIssueFactory presenterFactory;
    @Inject ListLayoutProvider stringProvider;
    @Inject DefaultIssueActionsPresenter issueSelectionPresenter;

    private ProgressBar progressBar;
    private Button selectAllButton;
    private Button modifyButton;
    private ImageButton deleteButton;
    private Drawable trashIcon;
    private Drawable trashIconOff;

    private int selectedTemplate;
    private boolean multiplePublications;
    private RecyclerView issuesList;
    private PPTextView noIssuesText;
    /**
     * Stays null until the first load returns a non-null favorites list, and is replaced by a new
     * list on each such load. The adapter is given this same object.
     */
    private CopyOnWriteArrayList<ItemArchiveSource> issues;
    private LinearLayout contentLayout;

    private BitmapDrawableLoader iconFactory;

    private ArrayList<String> publicationIds;

    private ArchiveIssueAdapter issueAdapter;

    private final FavoriteStore issueStore = new FavoriteStore();
    /**
     * Created in onCreateView. While it is still null, refreshIssueList falls back to a plain
     * GridArchiveLayout.
     */
    private UriArchiveFactory archiveHelper;

    @Override
    public boolean isSelectionEnabled() {
        return editMode;
    }

    /**
     * Copies the publication ids into an ArrayList for the Bundle. It also stores the tab title
     * and the label key of the bookmarks label, which getTitle and getItemId later read back.
     */
    public static ArchiveIssueSelectionFragment newInstance(Context context, List<String> publications, int selectedTemplateX) {
        ArchiveIssueSelectionFragment fragment = new ArchiveIssueSelectionFragment();
        Bundle args = new Bundle();

        args.putStringArrayList(PUBLICATIONS_LIST, new ArrayList<>(publications));
        args.putInt(SELECTED_TEMPLATE_KEY, selectedTemplateX);

        LabelResolver labelResolver = new LabelResolver();
        int labelResourceId = labelResolver.getBookmarksLabel(context);
        String title = context.getResources().getString(labelResourceId);
        args.putString(TAB_TITLE_KEY, title);
        args.putInt("TabbedFragment.tabResourceId", labelResolver.getLabelKey(labelResourceId));

        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Injection has to happen before the selection presenter is used at the end of this
        // method.
        Injector.inject(this);
        // readArguments sets publicationIds, which loadIssues passes to createFilter, so it must
        // run first.
        readArguments();
        loadIssues();

        Resources resources = getResources();
        FragmentActivity activity = getActivity();
        if (activity != null) {
            // The icon loader is only created when an activity is attached. loadTrashIcons in
            // onCreateView relies on it.
            iconFactory = new BitmapDrawableLoader(resources, activity.getAssets());
            // Registers for "ArchiveFragment.activateAction". The matching unregister is in
            // onDestroy, so the receiver stays while the view is destroyed and rebuilt.
            android.support.v4.content.LocalBroadcastManager.getInstance(activity)
                .registerReceiver(
                    activationReceiver,
                    new IntentFilter("ArchiveFragment.activateAction")
                );
        }

        if (issueAdapter != null) {
            issueAdapter.notifyDataSetChanged();
        }

        // The ViewModel is scoped to this fragment, so it survives configuration changes. The
        // presenter shares it as its selection state.
        PublicationIssueSelectionModel selectionModel = ViewModelProviders.of(this).get(PublicationIssueSelectionModel.class);
        issueSelectionPresenter.setSelectionModel(selectionModel);
    }

    /**
     * On activation the favorites are reloaded and handed to the list. On deactivation an open
     * edit mode is closed, which also clears the selection.
     */
    private void onActivationChanged(boolean isActive) {
        if (isActive) {
            refreshContent();
        } else {
            if (editMode) {
                toggleEditMode();
            }
        }
    }

    /**
     * Needs the buttons that onCreateView sets. Entering edit mode resets the select-all label and
     * shows the delete button with the "off" icon. Both directions clear the adapter's selection.
     */
    public void toggleEditMode() {
        editMode = !editMode;

        if (editMode) {
            modifyButton.setText(R.string.sp_cancel);
            selectAllButton.setText(getResources().getText(R.string.sp_select_all));
            selectAllButton.setVisibility(View.VISIBLE);
            deleteButton.setVisibility(View.VISIBLE);
            deleteButton.setImageDrawable(trashIconOff);
        } else {
            modifyButton.setText(R.string.sp_edit);
            selectAllButton.setVisibility(View.GONE);
            deleteButton.setVisibility(View.GONE);
        }

        if (issueAdapter != null) {
            issueAdapter.resetSelection();
        }
    }

    public void loadIssues() {
        // The second argument is passed as null. When the result is null, `issues` keeps its
        // previous value and is not cleared.
        List<FavoriteItem> favorites = PPApplication.getInstance().createFilter(publicationIds, null);

        if (favorites != null) {
            issues = new CopyOnWriteArrayList<>();
            for (FavoriteItem favorite : favorites) {
                // Each favorite is copied into an ItemArchiveSource with its unique id, title,
                // subtitle, image URL and author, keeping the order of the favorites list.
                final ItemArchiveSource issue = new ItemArchiveSource(favorite.getUniqueId(), favorite.getTitle(), favorite.getSubtitle(), favorite.getImageUrl(), favorite.getAuthor());
                issues.add(issue);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.sp_panel_bookmarks, container, false);

        stringProvider.bindCoverAlt(selectedTemplate, configuration, view, getActivity());

        // Rebuilt for every new view, so it holds the activity the view currently belongs to.
        archiveHelper = new UriArchiveFactory(
            configuration,
            contentRepository,
            selectedTemplate,
            presenterFactory,
            stringProvider,
            getActivity(),
            readerSettings,
            issueSelectionPresenter
        );

        progressBar = (ProgressBar) view.findViewById(R.id.pb_archivepanel_progressbar);

        deleteButton = (ImageButton) view.findViewById(R.id.ib_archivepanel_delete);
        // Must follow the delete button lookup, because it sets that button's minimum width.
        loadTrashIcons();
        deleteButton.setOnClickListener(v -> showDeleteDialog());

        selectAllButton = (Button) view.findViewById(R.id.btn_archivepanel_select_all);
        selectAllButton.setOnClickListener(v -> {
            if (issueAdapter != null) {
                issueAdapter.toggleSelectAll();
            }
            // The label is recomputed after the toggle, from the new selected count.
            updateSelectAllLabel();
        });

        modifyButton = (Button) view.findViewById(R.id.btn_archivepanel_modify);
        modifyButton.setOnClickListener(v -> {
            toggleEditMode();
        });

        contentLayout = (LinearLayout) view.findViewById(R.id.ll_archivepanel_content);
        noIssuesText = (PPTextView) view.findViewById(R.id.tv_archivepanel_no_issue);

        issuesList = (RecyclerView) view.findViewById(R.id.rv_archivepanel_issues);
        issuesList.setHasFixedSize(true);

        // Without loaded favorites, the list stays unbound until onResume or refreshContent loads
        // them.
        if (issues != null) {
            refreshIssueList();
        }

        return view;
    }

    /**
     * Needs the views from onCreateView. With a non-empty list it shows the issues container,
     * builds a layout and either creates the adapter or gives the existing one the current list.
     * With an empty or null list it shows the "no issues" text instead.
     */
    public void refreshIssueList() {
        contentLayout.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.GONE);

        if (issues != null && issues.size() > 0) {
            noIssuesText.setVisibility(View.GONE);
            contentLayout.findViewById(R.id.ll_archivepanel_downloadedissues).setVisibility(View.VISIBLE);

            ArchiveLayout layout;
            if (archiveHelper == null) {
                layout = new GridArchiveLayout(getActivity());
            } else {
                layout = archiveHelper.createCallbacks();
            }

            // prepare runs before the layout manager is read, so the manager reflects the prepared
            // layout. A null manager leaves the list's current one in place.
            layout.prepare();

            RecyclerView.LayoutManager lm = layout.getLayoutManager();
            if (lm != null) {
                issuesList.setLayoutManager(lm);
            }

            // The adapter is only created or updated while the fragment is attached, because it is
            // built with getActivity().
            if (!isDetached() && isAdded()) {
                if (issueAdapter == null) {
                    issueAdapter = new ArchiveIssueAdapter(
                        this,
                        layout,
                        issues,
                        archiveHelper,
                        multiplePublications,
                        getActivity()
                    );
                    issuesList.setAdapter(issueAdapter);
                } else {
                    issueAdapter.setItems(issues);
                    issueAdapter.notifyDataSetChanged();
                    // A list recreated with the view gets the adapter that the fragment kept.
                    if (issuesList.getAdapter() != issueAdapter) {
                        issuesList.setAdapter(issueAdapter);
                    }
                }
            }
        } else {
            contentLayout.findViewById(R.id.ll_archivepanel_downloadedissues).setVisibility(View.GONE);
            noIssuesText.setVisibility(View.VISIBLE);
        }
    }

    private void showDeleteDialog() {
        // With nothing selected, no dialog is shown.
        int size = issueAdapter.countSelected();
        if (size != 0) {
            OkCancelDialog dialog = new OkCancelDialog();
            dialog.setListener(new BaseAlertDialog.ButtonCallback() {
                @Override public void onPositive() {
                    deleteSelectedIssues();
                }

                @Override public void onNegative() {
                }
            });

            String title;
            String message;
            // When every item is selected, the "delete all" strings are used. Otherwise the plural
            // strings are used: for 3 of 5 selected, both the title and the message use the
            // quantity form for 3, and the message also formats the number 3 into its text.
            if (size == issues.size()) {
                title = getResources().getString(R.string.sp_bookmarks_deleteall_title);
                message = getResources().getString(R.string.sp_ra_dialog_bookmarks_deleteall_msg);
            } else {
                title = getResources().getQuantityString(R.plurals.ra_dialog_bookmarks_delete_n_issues_title, size);
                message = getResources()
                    .getQuantityString(R.plurals.sp_ra_dialog_bookmarks_delete_n_issues_msg, size, size);
            }

            Bundle args = new Bundle();
            args.putString("title", title);
            args.putString("msg", message);
            dialog.setArguments(args);

            FragmentActivity activity = getActivity();
            // With no activity attached there is no fragment manager, so the dialog is not shown.
            if (activity != null) {
                dialog.show(activity.getSupportFragmentManager(), "dialog_yes_no");
            }
        }
    }

    /**
     * Each selected item is matched to a stored favorite by unique id, ignoring case. Each match
     * deletes that favorite's file, saves a freshly read favorites list without it, and then
     * reloads and redraws. With two matching items selected, the store is saved twice and the list
     * is rebuilt twice.
     */
    private void deleteSelectedIssues() {
        CopyOnWriteArrayList<ItemArchiveSource> selectedIssues = issueAdapter.getSelectedItems();

        FavoritesList favorites = PPApplication.getInstance().getSearchFilter();

        for (int i = 0; i < selectedIssues.size(); i++) {
            ItemArchiveSource issue = selectedIssues.get(i);
            for (FavoriteItem favorite : favorites) {
                if (favorite.getUniqueId().equalsIgnoreCase(issue.getItem().getUniqueId())) {

                    // Drop the stored bookmark, then persist the updated list
                    issueStore.deleteFile(favorite);
                    FavoritesList freshFavorites = PPApplication.getInstance().getSearchFilter();
                    freshFavorites.remove(favorite);
                    issueStore.saveFavorites(freshFavorites);

                    issues.remove(issue);

                    loadIssues();
                    refreshIssueList();
                }
            }
        }
    }

    /**
     * For example, 4 selected of 4 shows "deselect all" and 3 of 4 shows "select all". An empty
     * list compares 0 with 0 and also shows "deselect all".
     */
    private void updateSelectAllLabel() {
        int count = issueAdapter.countSelected();
        if (count == issues.size()) {
            selectAllButton.setText(getResources().getText(R.string.sp_deselect_all));
        } else {
            selectAllButton.setText(getResources().getText(R.string.sp_select_all));
        }
    }

    /**
     * Each icon is loaded at most once per fragment instance and reused when the view is rebuilt.
     * The delete button's minimum width is set to the icon's intrinsic height.
     */
    private void loadTrashIcons() {
        if (trashIcon == null) {
            trashIcon = loadIcon("trash-icon");
        }

        if (trashIconOff == null) {
            trashIconOff = loadIcon("trash-icon-off");
        }

        if (trashIcon != null) {
            int units = trashIcon.getIntrinsicHeight();
            deleteButton.setMinimumWidth(units);
        }
    }

    private Drawable loadIcon(String iconName) {
        return iconFactory.load(iconName, 24);
    }

    @Override
    public void onDestroyView() {
        // getView is still valid here, because this runs before super.onDestroyView.
        configuration.unregisterChildViews(getView());
        super.onDestroyView();
    }

    /**
     * Unregisters the activation receiver registered in onCreate.
     */
    @Override
    public void onDestroy() {
        FragmentActivity activity = getActivity();
        if (activity != null) {
            android.support.v4.content.LocalBroadcastManager.getInstance(activity).unregisterReceiver(activationReceiver);
        }
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs every time the fragment returns to the foreground, after the view exists, so stored
        // changes made elsewhere are picked up.
        loadIssues();
        refreshIssueList();
    }

    @Override
    public void onSaveInstanceState(Bundle instanceState) {
        super.onSaveInstanceState(instanceState);
        instanceState.putStringArrayList("ArchiveFragment.publicationList", publicationIds);
    }

    @Override public String getTitle() {
        Bundle args = getArguments();
        // Returns an empty string when no arguments were set.
        return args != null ? args.getString(TAB_TITLE_KEY) : "";
    }

    /**
     * Unlike refreshIssueList, this only updates an existing adapter and touches no views. Before
     * the first adapter exists it only reloads `issues`.
     */
    @Override public void refreshContent() {
        loadIssues();
        if (issueAdapter != null) {
            issueAdapter.setItems(issues);
            issueAdapter.notifyDataSetChanged();
        }
    }

    @Override public void reloadData() {

    }

    @Override public void setIssue(IssueModel issue) {
        setIssue(issue.getIssueId(), issue.getPublicationId());

    }

    @Override public long getItemId() {
        Bundle args = getArguments();
        // Reads the label key stored by newInstance, and returns -1 when there are no arguments.
        return args != null ? args.getInt("TabbedFragment.tabResourceId") : -1;
    }

    @Override public SectionSelectionListener.Section getNavigationListener() {
        return SectionSelectionListener.Section.BOOKMARK;
    }

    @Override public String getTitleFor(ListLayoutProvider stringProvider, int position) {
        return stringProvider.getCaption(position);
    }

    /**
     * Ignored until the adapter exists, which happens at the first refreshIssueList with a
     * non-empty list.
     */
    public void setIssue(String issueId, String publicationId) {
        if (issueAdapter != null) {
            issueAdapter.selectIssue(issueId, publicationId);
        }
    }

    @Override
    public void onSelectionUpdated() {
        // Called by the adapter's selection manager, so the select-all label tracks the current
        // selection count.
        updateSelectAllLabel();
    }

    private BroadcastReceiver activationReceiver = new BroadcastReceiver() {
        @Override public void onReceive(Context context, Intent intent) {
            // A broadcast without this extra counts as a deactivation.
            boolean active = intent.getBooleanExtra(
                "ArchiveFragment.activate",
                false
            );
            onActivationChanged(active);
        }
    };

    private void readArguments() {
        Bundle args = getArguments();
        if (args != null) {
            selectedTemplate = args.getInt(SELECTED_TEMPLATE_KEY);
            publicationIds = args.getStringArrayList(PUBLICATIONS_LIST);
        }
        // True only for more than one id. Null or a single id gives false. The value is passed to
        // the adapter.
        multiplePublications = publicationIds != null && publicationIds.size() > 1;
    }
}
