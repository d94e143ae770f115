/*
 * Hosts a tab pager of issue pages for a set of publications and lets the user pick one secondary
 * publication. The picker can appear in a popover, a fullscreen overlay, an overlay that keeps the
 * toolbar, or an inline panel. The presenter is attached in onCreate and, on a fresh start,
 * subscribed in onActivityCreated; it answers through showIssue, which picks the initial
 * publication, builds the IssueSelectionPagerAdapter, wires the tab strip and applies cover
 * visibility. While the fragment is resumed, two local broadcast receivers update the selected
 * publication and the issue model handed to the adapter. The list, issue model, selected id and
 * current page are kept in the instance state bundle, and the selection is also kept in shared
 * preferences when shouldPersistSelection allows it.
 */
package com.ralsavia.paperlitsp.presentation.view.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Optional;
import butterknife.Unbinder;

import com.ralsavia.paperlitcore.configuration.AppConfiguration;
import com.ralsavia.paperlitcore.configuration.ConfigItemsView;
import com.ralsavia.paperlitsp.R;
import com.ralsavia.paperlitsp.ui.binding.ViewBinding;
import com.ralsavia.paperlitsp.util.Injector;
import com.ralsavia.paperlitsp.model.IssueModel;
import com.ralsavia.paperlitsp.model.PublicationList;
import com.ralsavia.paperlitsp.presentation.presenters.PublicationListPresenter;
import com.ralsavia.paperlitsp.presentation.view.ListLayoutProvider;
import com.ralsavia.paperlitsp.presentation.view.MessageView;
import com.ralsavia.paperlitsp.presentation.view.activity.PPNativeHomeActivity;
import com.ralsavia.paperlitsp.presentation.view.activity.SectionSelectionListener;
import com.ralsavia.paperlitsp.presentation.view.activity.SelectedPublicationProvider;
import com.ralsavia.paperlitsp.presentation.view.adapter.IssueSelectionPagerAdapter;
import com.ralsavia.paperlitsp.presentation.view.component.SelectionPopover;
import com.ralsavia.paperlitsp.presentation.view.component.SlidingTabLayout;
import com.ralsavia.paperlitsp.presentation.view.component.SwipeLockViewPager;
import com.ralsavia.reader.support.CompatUtils;
import com.ralsavia.reader.support.RalsaviaUtilities;
import com.ralsavia.reader.view.PPButton;
import com.ralsavia.reader.view.PPTextView;

import java.util.ArrayList;
import java.util.List;

public class NewstandTabbedContainerFragment extends TemplatedFragment implements ViewPager.OnPageChangeListener,
        SelectionPopover.Delegate, MessageView {

    /**
     * Nothing in this class assigns these except the nulling of presenter and themeManager in
     * onDestroy, so they must be filled by Injector.inject(this) in onCreate before any other
     * method runs.
     */
    LocalBroadcastManager localBroadcastManager;
    PublicationListPresenter presenter;
    ConfigItemsView themeManager;
    ListLayoutProvider layoutHelper;
    AppConfiguration appConfiguration;

    /**
     * Page to reopen, 0 (the first tab) by default; read from instance state in onCreate and
     * applied in onCreateView, showIssue and the initial onPageSelected call.
     */
    private int currentViewPagerItem = 0;

    private IssueSelectionPagerAdapter pagerAdapter;
    private SelectionPopover selectionPopover;

    /**
     * Id of the publication chosen among several; stays null until it is restored from state,
     * resolved from the list, loaded from preferences or received by broadcast.
     */
    private String selectedSecondaryPublicationId;
    /**
     * Publication list last shown; set by showIssue or restorePublications and dropped in
     * onDestroyView.
     */
    private PublicationList publications;
    private IssueModel issueModel;
    /**
     * Handed to every new PublicationSelectionFragment; it is only set by issueDetailsReceiver and
     * is not kept in instance state, so it is null after recreation until a new issue broadcast
     * arrives.
     */
    private String issueId;

    /**
     * Every bound view except viewPager may be missing from the template's layout, which is why
     * most uses below check for null first.
     */
    @BindView(R.id.native_home_activity_tabbed)
    FrameLayout nativeHomeActivityTabbed;

    private Unbinder unbinder;

    @BindView(R.id.fragment_tabbed_container_pager)
    SwipeLockViewPager viewPager;
    @BindView(R.id.fragment_tabbed_container_tab_layout)
    SlidingTabLayout slidingTabLayout;
    @BindView(R.id.fragment_tabbed_container_tab_bottom_divider)
    View slidingTabBottomDivider;
    @BindView(R.id.fragment_tabbed_container_publication_selection_button)
    PPButton publicationSelectionButton;
    @BindView(R.id.fragment_tabbed_container_publication_selection_button_container)
    FrameLayout publicationSelectionButtonContainer;
    @BindView(R.id.fragment_tabbed_container_label_container)
    View labelContainer;
    @BindView(R.id.fragment_publications)
    FrameLayout publicationsFragment;

    /**
     * Puts the template number in the fragment arguments, which Android keeps across recreation;
     * getSelectedTemplate is used throughout to choose the layout and behaviour.
     */
    public static NewstandTabbedContainerFragment newInstance(int selectedTemplate) {
        NewstandTabbedContainerFragment newstandTabbedContainerFragment = new NewstandTabbedContainerFragment();
        Bundle args = new Bundle();
        args.putInt("TemplatedFragment.selectedTemplate", selectedTemplate);
        newstandTabbedContainerFragment.setArguments(args);
        return newstandTabbedContainerFragment;
    }

    /**
     * Does nothing until showIssue has built the adapter, or after onDestroyView has dropped it;
     * showIssue calls this again so an issue that arrived earlier still reaches the adapter.
     */
    private void updateIssueModel(IssueModel issue) {
        if (issue != null && pagerAdapter != null) {
            pagerAdapter.setSelectedIssue(issue);
        }
    }

    /**
     * Shared by the selection broadcast and selectInitialPublication: relabels the button when the
     * layout has one, records the id and writes it to preferences when persistence applies.
     */
    private void updatePublicationSelection(String pubId, String pubName) {
        if (publicationSelectionButton != null) {
            publicationSelectionButton.setText(pubName);
        }
        selectedSecondaryPublicationId = pubId;
        if (shouldPersistSelection()) {
            saveSelectedPublication();
        }
    }

    /**
     * Live only between onResume and onPause; applies a choice made in a
     * PublicationSelectionFragment and closes the popover if one is open.
     */
    private BroadcastReceiver publicationSelectedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (selectionPopover != null) {
                selectionPopover.setDismissed(true);
            }
            String name = intent.getStringExtra("publicationName");
            String pubId = intent.getStringExtra("publicationId");
            updatePublicationSelection(pubId, name);
        }
    };

    /**
     * Keeps the issue sent with the update action and forwards it to the adapter; intents without
     * the parcelable extra change nothing.
     */
    private BroadcastReceiver issueDetailsReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            IssueModel newIssueModel = intent.getParcelableExtra("paperlitsp.issuemodel");
            if (newIssueModel != null) {
                issueModel = newIssueModel;
                // The state's text becomes the issue id given to selection fragments created
                // later.
                issueId = newIssueModel.getState().toString();
                updateIssueModel(issueModel);
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Injector.inject(this);
        // Only the issue model, page and selected id come back here; the publication list is
        // restored later, in onActivityCreated.
        if (savedInstanceState != null) {
            issueModel = savedInstanceState.getParcelable("paperlitsp.issuemodel");
            currentViewPagerItem = savedInstanceState.getInt("TabbedContainerFragment.currentViewPagerItem");
            selectedSecondaryPublicationId = savedInstanceState.getString("TabbedContainerFragment.selectedSecondaryPublicationId");
        }
        // Registers this fragment as the presenter's view, so it relies on the injection above
        // having set the presenter.
        injectDependencies();
    }

    protected void injectDependencies() {
        presenter.addView(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated layout resource depends on the template, and so does which of the optional
        // views exist.
        View view = inflater.inflate(layoutHelper.getElevation(getSelectedTemplate()), container, false);
        unbinder = ButterKnife.bind(this, view);
        if (labelContainer != null) {
            layoutHelper.bindItemView(getSelectedTemplate(), themeManager, getContext(), labelContainer);
        }
        if (nativeHomeActivityTabbed != null) {
            layoutHelper.bindItemView(getSelectedTemplate(), themeManager, getContext(), nativeHomeActivityTabbed);
        }
        if (publicationSelectionButton != null) {
            // Index 2 of getCompoundDrawables is the right-hand drawable; the button layout must
            // define one or the tint call below throws.
            Drawable drawable = publicationSelectionButton.getCompoundDrawables()[2];
            int primaryColor = CompatUtils.getColor(
                    getContext(),
                    R.color.primary_tint_color_2
            );
            drawable.setColorFilter(
                    primaryColor,
                    PorterDuff.Mode.SRC_IN
            );
            // Whenever the theme manager delivers a value for this key, bind parses it as a color,
            // using black if that fails, and applies it to both the text and the arrow drawable;
            // the second binding does the same for the background.
            themeManager.setItemHolder(
                    R.string.key_primary_tint_color_2,
                    new ViewBinding(publicationSelectionButton) {
                        @Override
                        public void bind(Object data) {
                            int color = RalsaviaUtilities.getColorOrDefault(
                                    data.toString(),
                                    Color.BLACK
                            );
                            publicationSelectionButton.setTextColor(color);
                            publicationSelectionButton.getCompoundDrawables()[2].setColorFilter(
                                    color,
                                    PorterDuff.Mode.SRC_IN
                            );
                        }
                    });
            themeManager.setItemHolder(
                    R.string.key_primary_background_color_2,
                    new ViewBinding(publicationSelectionButton) {
                        @Override
                        public void bind(Object data) {
                            publicationSelectionButton.getBackground().setColorFilter(
                                    RalsaviaUtilities.getColorOrDefault(
                                            data.toString(),
                                            Color.BLACK
                                    ),
                                    PorterDuff.Mode.SRC_IN
                            );
                        }
                    }
            );
        }
        // Keeps up to three pages on each side of the current one alive, so moving between nearby
        // tabs does not recreate their fragments.
        viewPager.setOffscreenPageLimit(3);
        boolean locked = layoutHelper.isSwipeEnabled(getSelectedTemplate());
        // The template's swipe flag is passed straight to the pager's page lock.
        viewPager.setLockPagesEnabled(locked);

        // Restores the saved page; showIssue sets it again once the adapter exists.
        if (currentViewPagerItem != 0) {
            viewPager.setCurrentItem(currentViewPagerItem);
        }
        return view;
    }

    @Override
    public void onDestroyView() {
        // The themed views are unregistered while the bound fields are still set; unbind at the
        // end clears them, so it must stay last before super.
        themeManager.unregisterView(getView());
        if (pagerAdapter != null) {
            pagerAdapter.clearPages();
            pagerAdapter = null;
        }
        if (labelContainer != null) {
            themeManager.unregisterView(labelContainer);
        }
        themeManager.unregisterView(publicationSelectionButton);
        if (slidingTabBottomDivider != null) {
            themeManager.unregisterView(slidingTabBottomDivider);
        }
        if (slidingTabLayout != null) {
            themeManager.unregisterView(slidingTabLayout);
            slidingTabLayout.releaseTabViews();
            slidingTabLayout.setOnPageChangeListener(null);
            slidingTabLayout = null;
        }
        // Dropping the list and popover here means a rebuilt view starts either from saved state
        // or from a new load.
        publications = null;
        selectionPopover = null;
        unbinder.unbind();
        super.onDestroyView();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // After recreation, the saved list is shown directly instead of being loaded again. If
        // nothing was saved, the publications are loaded again.
        if (savedInstanceState != null) {
            restorePublications(savedInstanceState);
        }
        // With saved state whose list is non-empty, the page is rebuilt at once; for example, a
        // saved list of two publications goes straight to showIssue, while an empty or missing
        // saved list triggers presenter.subscribe.
        if (savedInstanceState != null && publications.size() > 0) {
            showIssue(publications);
        } else {
            loadPublications();
        }
        setupHeader();
        setupHomeActivity();
        broadcastFragmentCreated(getTag());
    }

    /**
     * Adds the bottom bar only when the template enables it; the host activity must be a
     * PPNativeHomeActivity or the cast fails.
     */
    private void setupHomeActivity() {
        boolean enabled = layoutHelper.isEnabledFor(getSelectedTemplate(), getContext());
        if (enabled) {
            layoutHelper.createBottomBar(getActivity(), getSelectedTemplate()).setup(
                    (PPNativeHomeActivity) getActivity(),
                    appConfiguration,
                    themeManager,
                    getSelectedTemplate()
            );
        }
    }

    /**
     * Shows the banners container only when layoutHelper.isAnimated returns true for the template.
     */
    private void setupHeader() {
        boolean enabled = layoutHelper.isAnimated(getSelectedTemplate());
        if (enabled) {
            layoutHelper.createBannersContainer(getActivity(), getSelectedTemplate()).showBanners(appConfiguration);
        }
    }

    /**
     * Restores the saved publication list, reusing the current list object
     * when there is one.
     */
    private void restorePublications(Bundle savedInstanceState) {
        if (publications == null) {
            publications = new PublicationList();
        } else {
            publications.clear();
        }
        // A missing list leaves publications empty, which makes onActivityCreated load the list
        // again.
        ArrayList list = savedInstanceState.getParcelableArrayList("TabbedContainerFragment.publicationList");
        if (list != null) {
            publications.addAll(list);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Broadcasts sent while the fragment is paused are not received and not replayed on
        // resume.
        localBroadcastManager.registerReceiver(publicationSelectedReceiver, new IntentFilter("PublicationSelectionFragment.publicationSelectedAction"));
        localBroadcastManager.registerReceiver(issueDetailsReceiver, new IntentFilter("IssueDetailsFragment.updateDetailInfo"));
    }

    @Override
    public void onPause() {
        super.onPause();
        localBroadcastManager.unregisterReceiver(publicationSelectedReceiver);
        localBroadcastManager.unregisterReceiver(issueDetailsReceiver);
    }

    @Override
    public void onDestroy() {
        // The presenter is detached here rather than in onDestroyView, so it survives a view
        // rebuild within the same fragment.
        if (presenter != null) {
            presenter.onDetach();
            presenter = null;
        }
        themeManager = null;
        super.onDestroy();
    }

    /**
     * Results come back through the MessageView methods showIssue and showTitle on this fragment.
     */
    private void loadPublications() {
        presenter.subscribe();
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    /**
     * Moves to page 1 and, when the template shows a cover, hides the inline publications panel;
     * the adapter needs at least two pages.
     */
    public void selectSecondTab() {
        viewPager.setCurrentItem(1);
        if (layoutHelper.isCoverVisible(getSelectedTemplate())) {
            hidePublicationsFragment();
        }
    }

    @Override
    public void onPageSelected(int position) {
        // Needs the adapter that showIssue builds; it is called by the tab strip on each page
        // change and once directly from showIssue for the first page.
        TabbedFragment tabbedFragment = (TabbedFragment) pagerAdapter.getItem(position);
        pagerAdapter.selectPage(tabbedFragment);

        // Lets the host activity switch to the selected page's navigation listener when it
        // implements SectionSelectionListener.
        if (getActivity() instanceof SectionSelectionListener) {
            ((SectionSelectionListener) getActivity()).onSectionSelected(tabbedFragment.getNavigationListener());
        }
        updateButtonVisibility(tabbedFragment);
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Optional
    @OnClick(R.id.fragment_tabbed_container_publication_selection_button)
    public void openPublicationSelectionView() {
        boolean isPhone = getResources().getBoolean(R.bool.is_phone);
        int template = getSelectedTemplate();
        switch (layoutHelper.getSizeForState(isPhone, template)) {
            case 0:
                showSelectionPopover();
                break;
            case 1:
                showSelectionFullscreen();
                break;
            case 2:
                showSelectionWithToolbar();
                break;
        }
    }

    /**
     * Slides the selection in over the activity's fullscreen overlay container and puts it on the
     * back stack, so Back removes it.
     */
    private void showSelectionFullscreen() {
        PublicationSelectionFragment publicationSelectionFragment = createSelectionFragment();
        getActivity().getSupportFragmentManager().beginTransaction()
                .setCustomAnimations(R.anim.slide_in_from_bottom, 0)
                .replace(R.id.native_home_activity_fullscreen_overlay_content,
                        publicationSelectionFragment, "PublicationSelectionFragment.publicationSelectionView")
                .addToBackStack("PublicationSelectionFragment.publicationSelectionView")
                .commit();
    }

    /**
     * Same as the fullscreen variant, but uses the overlay container that leaves the toolbar
     * visible.
     */
    private void showSelectionWithToolbar() {
        PublicationSelectionFragment publicationSelectionFragment = createSelectionFragment();
        getActivity().getSupportFragmentManager().beginTransaction()
                .setCustomAnimations(R.anim.slide_in_from_bottom, 0)
                .replace(R.id.native_home_activity_overlay_content_with_toolbar,
                        publicationSelectionFragment, "PublicationSelectionFragment.publicationSelectionView")
                .addToBackStack("PublicationSelectionFragment.publicationSelectionView")
                .commit();
    }

    private void showSelectionPopover() {
        int rowHeight = (int) getResources().getDimension(R.dimen.row_publication_height);
        int height = 3;
        // Worked example: with five publications the row count is capped at 3, giving 70 + 3 *
        // rowHeight; with one publication it is 70 + rowHeight.
        if (publications.size() < height) {
            height = publications.size();
        }
        // Popover shows at most three rows plus room for its title.
        int contentHeight = 70 + height * rowHeight;
        ViewGroup decorView = (ViewGroup) getActivity().findViewById(android.R.id.content);
        View popoverView = new SelectionPopover(getActivity(), R.layout.publication_selection_layout);
        selectionPopover = (SelectionPopover) popoverView;
        int heightPx = RalsaviaUtilities.dpToPx(getActivity(), contentHeight);
        int widthPx = RalsaviaUtilities.dpToPx(getActivity(), 200);
        selectionPopover.setContentSizeForViewInPopover(new Point(widthPx, heightPx));
        selectionPopover.setDelegate(this);
        selectionPopover.setShadowBackgroundColor(
                CompatUtils.getColor(getContext(), R.color.translucent_black_background_30_percent));
        Rect rootPaddingRect = layoutHelper.getPaddingRect(getActivity(), getSelectedTemplate());
        // show attaches the popover to the content view; the transaction below targets a container
        // inside the popover, so the popover has to be in the hierarchy first. This fragment is
        // not put on the back stack and is removed by dismissSelection.
        selectionPopover.show(decorView, rootPaddingRect, 15, true);
        PublicationSelectionFragment publicationSelectionFragment = createSelectionFragment();
        getActivity().getSupportFragmentManager().beginTransaction()
                .replace(
                        selectionPopover.findViewById(R.id.publication_selection_fragment).getId(),
                        publicationSelectionFragment, "PublicationSelectionFragment.publicationSelectionView"
                )
                .commit();
    }

    /**
     * Every selection UI gets a new fragment carrying the template and the current issue id, all
     * under the same tag, so dismissSelection finds whichever one is attached.
     */
    private PublicationSelectionFragment createSelectionFragment() {
        return PublicationSelectionFragment.newInstance(getSelectedTemplate(), issueId);
    }

    /**
     * Themes the popover title and background while it is on screen; onPopoverHide and
     * onPopoverDismissed unregister them again.
     */
    @Override
    public void onPopoverShow(SelectionPopover popover) {
        View titleLabel = popover.findViewById(R.id.publication_selection_popover_title);
        themeManager.setItemText(R.string.key_primary_tint_color_3, (PPTextView) titleLabel);
        themeManager.setItemHolder(R.string.key_primary_background_color_3,
                new ViewBinding(selectionPopover) {
                    @Override
                    public void bind(Object data) {
                        int color = RalsaviaUtilities.getColorOrDefault(data.toString(), Color.BLACK);
                        selectionPopover.setPopoverBackgroundColor(color);
                    }
                });
    }

    @Override
    public void onPopoverShown(SelectionPopover popover) {

    }

    @Override
    public void onPopoverHide(SelectionPopover popover) {
        PPTextView titleLabel = (PPTextView) popover.findViewById(R.id.publication_selection_popover_title);
        themeManager.unregisterView(titleLabel);
    }

    @Override
    public void onPopoverDismissed(SelectionPopover popover) {
        themeManager.unregisterView(selectionPopover);
        dismissSelection();
    }

    /**
     * Looks up the shared tag, so it removes the selection fragment whether it was shown in the
     * popover, an overlay or the inline panel.
     */
    private void dismissSelection() {
        FragmentManager supportFragmentManager = getActivity().getSupportFragmentManager();
        Fragment publicationPopoverFragment = supportFragmentManager
                .findFragmentByTag("PublicationSelectionFragment.publicationSelectionView");
        // commitAllowingStateLoss keeps the removal from throwing when dismissal happens after the
        // state has been saved.
        if (publicationPopoverFragment != null) {
            supportFragmentManager.beginTransaction()
                    .remove(publicationPopoverFragment)
                    .commitAllowingStateLoss();
        }
    }

    /**
     * The selection is persisted only when platform billing is off and the template reports
     * purchased.
     */
    private boolean shouldPersistSelection() {
        return !appConfiguration.isPlatformBillingEnabled() && layoutHelper.isPurchased(getSelectedTemplate());
    }

    /**
     * apply writes in the background; a null id passed to putString removes the stored key.
     */
    private void saveSelectedPublication() {
        SharedPreferences.Editor e = getContext()
                .getSharedPreferences("NewstandTabbedContainerFragment_pref_key", Context.MODE_PRIVATE)
                .edit();
        e.putString("NewstandTabbedContainerFragment_pref_key_selected_secondary_pub_id", selectedSecondaryPublicationId);
        e.apply();
    }

    /**
     * Returns null when nothing is stored, which hasSavedPublication treats as no saved choice.
     */
    private String loadSelectedPublicationId() {
        return getContext()
                .getSharedPreferences("NewstandTabbedContainerFragment_pref_key", Context.MODE_PRIVATE)
                .getString("NewstandTabbedContainerFragment_pref_key_selected_secondary_pub_id", null);
    }

    /**
     * A null list is ignored. The selection is resolved before the adapter is built because the
     * adapter takes the selected id. onPageSelected is called by hand because setting an adapter
     * does not report the initial page.
     */
    @Override
    public void showIssue(PublicationList publicationList) {
        if (publicationList != null) {
            this.publications = publicationList;
            List<String> allIds = publicationList.getIds();
            selectInitialPublication(publicationList, allIds);
            // Create a new pager adapter.
            pagerAdapter = new IssueSelectionPagerAdapter(getContext(), getChildFragmentManager(),
                    getSelectedTemplate(), allIds, selectedSecondaryPublicationId, presenter);
            viewPager.setAdapter(pagerAdapter);
            if (slidingTabLayout != null) {
                // -1 means the template keeps the tab strip's default tab view.
                int tabViewTextId = layoutHelper.getAlpha(getSelectedTemplate());
                if (tabViewTextId != -1) {
                    slidingTabLayout.setCustomTabLayout(tabViewTextId, R.id.sliding_tab_view_text_view);
                }
                slidingTabLayout.setSelectedTemplate(getSelectedTemplate());

                // The strip gets the saved tab before it is attached to the pager, and then this
                // fragment becomes its page listener.
                slidingTabLayout.setCurrentTab(currentViewPagerItem);
                slidingTabLayout.setViewPager(viewPager);
                slidingTabLayout.setOnPageChangeListener(this);
            }
            onPageSelected(currentViewPagerItem);
            viewPager.setCurrentItem(currentViewPagerItem);
            applyTabColors();
            // Reapplies an issue that arrived before the adapter existed.
            updateIssueModel(issueModel);
            // When covers are shown, several publications get the inline picker, while a single
            // publication hides the panel.
            if (layoutHelper.isCoverVisible(getSelectedTemplate())) {
                if(hasMultiplePublications()) {
                    showPublicationsInline();
                } else {
                    hidePublicationsFragment();
                }
            }
        }
    }

    private boolean hasMultiplePublications() {
        return publications.size() > 1;
    }

    private void hidePublicationsFragment() {
        if (publicationsFragment != null) {
            publicationsFragment.setVisibility(View.GONE);
            // The options menu is rebuilt once the panel is hidden.
            getActivity().supportInvalidateOptionsMenu();
        }
    }

    private void showPublicationsFragment() {
        publicationsFragment.setVisibility(View.VISIBLE);
    }

    /**
     * Removes any selection fragment already attached, puts a new one in the inline panel and
     * makes the panel visible.
     */
    private void showPublicationsInline() {
        dismissSelection();
        PublicationSelectionFragment publicationSelectionFragment = createSelectionFragment();
        getActivity().getSupportFragmentManager()
                .beginTransaction()
                .replace(
                        R.id.fragment_publications,
                        publicationSelectionFragment,
                        "PublicationSelectionFragment.publicationSelectionView"
                )
                .commit();
        showPublicationsFragment();
    }

    /**
     * Does nothing for zero or one publication, so a restored id is kept as is.
     * hasSavedPublication both checks and loads the stored id into selectedSecondaryPublicationId,
     * so the name lookup right after it already sees that id.
     */
    private void selectInitialPublication(PublicationList publicationList, List<String> allIds) {
        if (publicationList.size() > 1) {
            if (shouldPersistSelection() && hasSavedPublication()) {
                String pubName = publicationList.getNameById(selectedSecondaryPublicationId);
                updatePublicationSelection(selectedSecondaryPublicationId, pubName);
            } else {
                resolveSelectedPublicationId(allIds);
                String pubName = publicationList.getNameById(selectedSecondaryPublicationId);
                updatePublicationSelection(selectedSecondaryPublicationId, pubName);
            }
        }
    }

    /**
     * Precedence: an id already set from saved state or a broadcast is kept, otherwise the first
     * list id is used, and a non-null id from a SelectedPublicationProvider activity overrides
     * both. For example, ids [a, b] with no prior id give a, unless the activity supplies b.
     */
    private void resolveSelectedPublicationId(List<String> allIds) {
        if (selectedSecondaryPublicationId == null) {
            if (publications.size() > 0) {
                selectedSecondaryPublicationId = allIds.get(0);
            } else {
                selectedSecondaryPublicationId = allIds.get(1);
            }
        }

        if (getActivity() instanceof SelectedPublicationProvider
                && ((SelectedPublicationProvider) getActivity()).getSelectedPublicationId() != null) {
            selectedSecondaryPublicationId = ((SelectedPublicationProvider) getActivity()).getSelectedPublicationId();
        }

        if (shouldPersistSelection()) {
            saveSelectedPublication();
        }
    }

    /**
     * Side effect: when a stored id exists, it overwrites selectedSecondaryPublicationId before
     * true is returned.
     */
    private boolean hasSavedPublication() {

        boolean found = false;
        String previouslySelectedSecondaryPubId = loadSelectedPublicationId();
        if (previouslySelectedSecondaryPubId != null) {
            selectedSecondaryPublicationId = previouslySelectedSecondaryPubId;
            found = true;
        }

        return found;
    }

    private void applyTabColors() {
        Context context = getContext();
        int color = CompatUtils.getColor(context, R.color.accent_background_color_1);
        if (slidingTabLayout != null) {
            slidingTabLayout.setSelectedIndicatorColors(color);
            // Passing 0 as a color int makes the bottom border fully transparent; the dividers are
            // also set to transparent below.
            slidingTabLayout.setBottomBorderColor(0);
            if (slidingTabBottomDivider != null) {
                layoutHelper.getRowIndexForItem(getSelectedTemplate(), themeManager, getContext(), slidingTabBottomDivider);
            }
            slidingTabLayout.setDividerColors(CompatUtils.getColor(context, android.R.color.transparent));
        }
    }

    /**
     * Error path for the presenter: shows the message and broadcasts the loading-error action for
     * other listeners.
     */
    @Override
    public void showTitle(String error) {
        showToast(error);
        localBroadcastManager.sendBroadcast(new Intent("SPApplication.loadingError"));
    }

    /**
     * Writes the values that onCreate and restorePublications read back; the page falls back to 0
     * when the pager is no longer bound.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable("paperlitsp.issuemodel", issueModel);
        outState.putParcelableArrayList("TabbedContainerFragment.publicationList", publications);
        outState.putString("TabbedContainerFragment.selectedSecondaryPublicationId", selectedSecondaryPublicationId);
        outState.putInt("TabbedContainerFragment.currentViewPagerItem", getCurrentPagerItem());
    }

    private int getCurrentPagerItem() {
        return viewPager != null ? viewPager.getCurrentItem() : 0;
    }

    public String getSelectedSecondaryPublicationId() {
        return selectedSecondaryPublicationId;
    }

    /**
     * Called from onPageSelected so the button follows the tab on screen; layouts without the
     * container skip it.
     */
    private void updateButtonVisibility(TabbedFragment tabbedFragment) {
        if (publicationSelectionButtonContainer != null) {
            int visibility = computeButtonVisibility(tabbedFragment);
            publicationSelectionButtonContainer.setVisibility(visibility);
        }
    }

    /**
     * Visible only when all three hold: layoutHelper.getDimension is 2,
     * layoutHelper.shouldShowBanner allows this tab, and there is more than one publication; in
     * every other case the container is GONE.
     */
    private int computeButtonVisibility(TabbedFragment tabbedFragment) {
        boolean shouldDisplay = isTabletLayout()
                && isAvailableFor(tabbedFragment)
                && hasPublicationsToSelect();
        return shouldDisplay ? View.VISIBLE : View.GONE;
    }

    private boolean isAvailableFor(TabbedFragment tabbedFragment) {
        return layoutHelper.shouldShowBanner(getActivity(), getSelectedTemplate(), tabbedFragment);
    }

    private boolean hasPublicationsToSelect() {
        return publications.size() > 1;
    }

    private boolean isTabletLayout() {
        return layoutHelper.getDimension(getContext(), getSelectedTemplate()) == 2;
    }
}
