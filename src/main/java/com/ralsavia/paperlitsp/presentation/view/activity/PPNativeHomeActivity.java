/*
 * Runs the native home screen: a pager of template tabs with a sliding tab strip, an optional
 * selection bar, a newsstand toolbar menu built from list items, and a loading overlay that covers
 * them until startup finishes. onCreate binds views, injects dependencies, starts billing, the
 * issue event receiver and the registrables, then passes the launching intent to the deep link
 * handler. When configuration loads, the template ids decide homeTemplate and tabIds, the tabs
 * adapter and selection bar are built once, and the toolbar menu is rebuilt through
 * supportInvalidateOptionsMenu whenever the section, newsstand state or tab ids change. Local
 * broadcasts registered in onResume and dropped in onPause open web dialogs, report loading
 * errors, restart startup when the app goes online and switch from the spinner to the home view.
 * Saved tab, page and channel selections wait in pending fields and are applied only after
 * markConfigLoaded has run and the loading overlay has been set to GONE.
 */
package com.ralsavia.paperlitsp.presentation.view.activity;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.view.menu.ActionMenuItem;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.ralsavia.billing.services.BillingSPService;
import com.ralsavia.devtools.templates.ForcedTemplateStore;
import com.ralsavia.paperlitcore.configuration.ConfigItemsView;
import com.ralsavia.paperlitcore.configuration.ConfigurationManager;
import com.ralsavia.paperlitsp.R;
import com.ralsavia.paperlitsp.app.DeepLinkHandler;
import com.ralsavia.paperlitsp.ui.binding.ViewBinding;
import com.ralsavia.paperlitsp.util.BillingServiceController;
import com.ralsavia.paperlitsp.util.Injector;
import com.ralsavia.paperlitsp.util.IssueEventReceiver;
import com.ralsavia.paperlitsp.util.NativeHomeView;
import com.ralsavia.paperlitsp.catalog.PublicationRepository;
import com.ralsavia.paperlitsp.dispatch.ConnectivityObserver;
import com.ralsavia.paperlitsp.dispatch.Registrable;
import com.ralsavia.paperlitsp.presentation.presenters.PublicationListPresenter;
import com.ralsavia.paperlitsp.presentation.presenters.NativeHomePresenter;
import com.ralsavia.paperlitsp.presentation.presenters.StartupPresenter;
import com.ralsavia.paperlitsp.presentation.presenters.StartupRouter;
import com.ralsavia.paperlitsp.presentation.presenters.ViewCallback;
import com.ralsavia.paperlitsp.presentation.view.ListLayoutProvider;
import com.ralsavia.paperlitsp.presentation.view.NativeHomeSelectionBar;
import com.ralsavia.paperlitsp.presentation.view.activity.SectionSelectionListener.Section;
import com.ralsavia.paperlitsp.presentation.view.adapter.HomeTabsAdapter;
import com.ralsavia.paperlitsp.presentation.view.component.CustomToolbar;
import com.ralsavia.paperlitsp.presentation.view.component.HomeViewPager;
import com.ralsavia.paperlitsp.presentation.view.component.SlidingTabLayout;
import com.ralsavia.paperlitsp.presentation.view.fragment.WebDialogFragment;
import com.ralsavia.reader.ActivityResultListener;
import com.ralsavia.reader.ActivityResultSource;
import com.ralsavia.reader.PPApplication;
import com.ralsavia.reader.model.PageController;
import com.ralsavia.reader.callbacks.ReaderCallbacks;
import com.ralsavia.reader.service.PPPreferenceService;
import com.ralsavia.reader.support.CompatUtils;
import com.ralsavia.reader.support.RalsaviaUtilities;
import com.ralsavia.reader.n.drawable.BitmapDrawableLoader;
import com.ralsavia.reader.logging.Logger;
import com.ralsavia.reader.view.PPTextView;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class PPNativeHomeActivity extends ResideMenuActivity implements
        Toolbar.OnMenuItemClickListener,
        StartupPresenter.Navigator,
        NavigationCallbacks,
        MessageView,
        SectionSelectionListener,
        SelectedPublicationProvider,
        ActivityResultSource {

    /**
     * Set only by markConfigLoaded; together with loadingHidden it gates tryRestoreSelection, so
     * pending selections wait for both.
     */
    private boolean configLoaded;

    /**
     * True when the last setLoadingVisibility call passed View.GONE; any other status sets it back
     * to false.
     */
    private boolean loadingHidden;

    /**
     * Obtained in onCreate from the application context, so it must exist before onResume
     * registers the receivers below.
     */
    private LocalBroadcastManager localBroadcaster;


    @BindView(R.id.fragment_tabbed_container_tab_layout)
    SlidingTabLayout homeSlidingTabLayout;
    @BindView(R.id.home_viewpager)
    HomeViewPager homeViewPager;

    /**
     * None of these are assigned in this class; they must already be set when onCreate reaches
     * homeView.attach, right after Injector.inject(this).
     */
    NativeHomeView homeView;
    ConfigurationManager configurationManager;
    Registrable registrable;
    StartupRouter startupRouter;

    @BindView(R.id.native_home_activity_error_label)
    PPTextView loadingErrorLabel;
    @BindView(R.id.native_home_activity_loading_progress)
    FrameLayout loadingLayout;
    @BindView(R.id.native_home_activity_loading_progressbar)
    ProgressBar loadingProgressBar;

    StartupPresenter startupPresenter;

    ConnectivityObserver connectivityObserver;

    @BindView(R.id.native_home_activity_toolbar_newsstand_level)
    CustomToolbar newsstandToolbar;

    PublicationListPresenter issueListPresenter;

    ConfigItemsView configItemsView;

    private HomeTabsAdapter tabsAdapter;
    private NativeHomePresenter nativeHomePresenter;
    private NativeHomeSelectionBar nativeHomeSelectionBar;

    private BillingServiceController billingController;

    private IssueEventReceiver issueEventReceiver;

    DeepLinkHandler deepLinkHandler;

    ListLayoutProvider layoutProvider;

    PublicationRepository publicationRepository;

    PageController pageController;

    BitmapDrawableLoader bitmapLoader;

    ReaderCallbacks readerCallbacks;


    /**
     * Null until storeTabsAndGetTemplate runs; while null, buildMenuItems and
     * hasMultipleCategories skip their per-tab loops.
     */
    List<String> tabIds = null;
    /**
     * Called in the order added; a listener added twice is called twice, and
     * removeActivityResultListener drops one copy per call.
     */
    private ArrayList<ActivityResultListener> activityResultListeners = new ArrayList<ActivityResultListener>();

    @BindView(R.id.native_home_activity_menu_swipe_ignore_area)
    View swipeIgnoreArea;
    @BindView(R.id.native_home_activity_menu_swipe_sensible_area)
    View swipeSensibleArea;

    private List<String> sectionTabs = new ArrayList<>();

    /**
     * -1 means nothing is pending; each pending value is reset to -1 once restoreTabPosition or
     * restorePendingSelection applies it.
     */
    private int pendingPageIndex = -1;
    private int pendingChannelIndex = -1;
    /**
     * Set by setTitleText and showMessage; when non-null it overrides the adapter title in
     * getMessage and lets restoreSelection call showHomeView.
     */
    private String currentTitle = null;
    private int pendingTabIndex = -1;

    /**
     * Changed by onSectionSelected; it gates the publication and search menu items and picks which
     * layout value hasMultipleCategories compares.
     */
    private Section tabType = Section.MAIN_PUBLICATION;
    /**
     * 0 means no template chosen yet, so applyTemplates falls back to defaultTemplateId.
     */
    private int homeTemplate = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layout must be set before ButterKnife.bind, and binding plus injection must both
        // finish before homeView.attach and the service setup touch those fields.
        setContentView(R.layout.native_home_activity);
        ButterKnife.bind(this);
        Injector.inject(this);

        startService(new Intent(this, PPPreferenceService.class));
        // Started and bound for the share handlers that PPApplication hands links and short urls to.
        PPApplication.startSocialService(getApplicationContext());

        addMenuView(swipeIgnoreArea);
        // billingController has to exist here because onResume calls setActivity on it and
        // onActivityResult forwards every result to it.
        setupServices();
        startRegistrables();

        lockPhoneOrientation();
        // Done in onCreate because onResume registers receivers on this broadcaster on every
        // resume.
        initLocalBroadcaster();

        homeView.attach(this, this);
        // Later intents take the same route through onNewIntent.
        handleIntent(getIntent());

        RalsaviaUtilities.initialize(this);

        // Possible because this activity implements StartupPresenter.Navigator.
        startupPresenter.setNavigator(this);
    }

    private void startRegistrables() {
        registrable.start();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        handleIntent(intent);
    }

    private void handleIntent(Intent intent) {
        deepLinkHandler.handleIntent(this,intent);
    }

    /**
     * onDestroy releases the billing controller and stops the issue event receiver in the same
     * order they are started here.
     */
    private void setupServices() {

        billingController = new BillingServiceController(this);
        billingController.bind();

        issueEventReceiver = new IssueEventReceiver(this);
        issueEventReceiver.start();
    }

    /**
     * If the device is a phone we lock the app orientation into portrait
     */
    private void lockPhoneOrientation() {
        if (getResources().getBoolean(R.bool.is_phone)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    /**
     * A pending tab index wins: page and channel restoration runs only when no tab index is
     * pending. Example: openChannel(3) before configuration loads only stores 3; markConfigLoaded
     * and setLoadingVisibility(View.GONE) can come in either order, and whichever comes second
     * applies it.
     */
    private void tryRestoreSelection() {
        // we are interested only when the configuration has been updated and the
        // loading spinner is hidden
        if (configLoaded && loadingHidden) {
            if (pendingTabIndex != -1) {
                restoreTabPosition();
            } else {
                restorePendingSelection();
            }
        }
    }

    /**
     * Selects a saved channel and the position on a channel
     */
    private void restoreTabPosition() {
        // If the adapter has no home feed tab, indexOfHomeFeed gives -1, pendingTabIndex stays set
        // and later calls retry; until then restorePendingSelection never runs.
        if (tabsAdapter != null && homeViewPager != null) {
            int index = tabsAdapter.indexOfHomeFeed();
            if (index != -1) {
                homeViewPager.setCurrentItem(index);
                tabsAdapter.notifyChannelSelected(pendingTabIndex);
                pendingTabIndex = -1;
            }
        }
    }

    /**
     * Selects a saved channel and the position on a channel
     */
    private void restorePendingSelection() {
        // The page index is kept in a local so the channel block below still sees it after
        // pendingPageIndex has been cleared.
        int pageIndex = pendingPageIndex;
        // The pager moves only when a page is pending and the pager exists.
        if (pendingPageIndex != -1 && homeViewPager != null) {
            homeViewPager.setCurrentItem(pendingPageIndex);
            pendingPageIndex = -1;
        }
        // A channel is applied only together with a pending page, because its tab type comes from
        // that page. Example: page 2 and channel 5 move the pager to 2, then call setPosition with
        // the type of tab 2 and 5. nativeHomePresenter is created only in setupSelectionBar after
        // tabsAdapter exists, so tabsAdapter is non-null here.
        if (pageIndex != -1 && pendingChannelIndex != -1
                && nativeHomeSelectionBar != null && nativeHomePresenter != null) {
            nativeHomePresenter.setPosition(tabsAdapter.getTabType(pageIndex), pendingChannelIndex);
            pendingChannelIndex = -1;
        }
    }

    /**
     * Refreshes the logo and menu, then stores the channel as pending so it applies now or once
     * configuration and loading allow.
     */
    public void openChannel(int index) {
        applyHeaderLogo();
        pendingTabIndex = index;
        tryRestoreSelection();
    }

    /**
     * Sets the fixed logo uri; with platform billing enabled, the header logo config item later
     * rebinds the logo to the uri string the configuration supplies. Ends by rebuilding the
     * toolbar menu.
     */
    public void applyHeaderLogo() {
        Uri uri = headerLogoUri();
        homeView.setLogo(uri);
        homeView.setNewsstandMenuItems(null, this);
        if (configuration.isPlatformBillingEnabled()) {
            configItemsView.setItemHolder(R.string.key_header_logo, new ViewBinding(newsstandToolbar){
                @Override
                public void bind(Object value) {
                    Uri uri = Uri.parse(value.toString());
                    homeView.setLogo(uri);
                }
            });

        }
        supportInvalidateOptionsMenu();
    }

    /**
     * The same fixed string is parsed on every call.
     */
    private Uri headerLogoUri() {
        return Uri.parse("newsstand-header-logo");
    }

    public int getTemplateId() {
        return homeTemplate;
    }


    public List<String> getTabIds() {
        return tabIds;
    }

    public Section getTabType() {
        return tabType;
    }

    public int getCurrentPageIndex() {
        // Falls back to the pending page while no pager is bound.
        return homeViewPager != null ? homeViewPager.getCurrentItem() : pendingPageIndex;
    }

    public int getSelectedChannelIndex() {
        // Falls back to the pending channel while no selection bar exists, which is the case for
        // templates without a visible toolbar.
        return nativeHomeSelectionBar != null ? nativeHomeSelectionBar.getSelectedItemPosition() : pendingChannelIndex;
    }

    public String getCurrentTitle() {
        return currentTitle;
    }

    public void setPendingPage(int pageIndex) {
        pendingPageIndex = pageIndex;
    }

    public void setPendingChannel(int channelIndex) {
        pendingChannelIndex = channelIndex;
    }

    public void setTitleText(String title) {
        currentTitle = title;
    }

    public void setHomeTemplate(int homeTemplate) {
        this.homeTemplate = homeTemplate;
    }

    public void setTabType(Section tabType) {
        this.tabType = tabType;
    }

    public void setTabIds(List<String> tabs) {
        this.sectionTabs = tabs;
    }

    @SuppressLint("RestrictedApi")
    private List<MenuItem> buildMenuItems() {
        List<MenuItem> menuItems = new ArrayList<MenuItem>();
        if (shouldShowMenu()) {
            if (hasMultipleCategories()) {
                int selectedId = layoutProvider.getViewType(homeTemplate);
                if (tabIds != null) {
                    for (int i = 0; i < tabIds.size(); ++i) {
                        String type = tabIds.get(i);
                        int id = layoutProvider.getFontSize(type);
                        String title = layoutProvider.getTitleText(type);
                        int iconId = layoutProvider.getFontName(type);

                        // Arguments are context, group 0, the item id, category 0, order 0 and the
                        // title; this constructor is a restricted support API, hence the lint
                        // suppression.
                        ActionMenuItem item = new ActionMenuItem(this,0, id, 0, 0, title);
                        item.setCheckable(true);
                        item.setIcon(CompatUtils.getDrawable(this, iconId));
                        item.setChecked(id == selectedId);

                        menuItems.add(item);
                    }
                }
            }
            addPublicationItem(menuItems);
            addSearchItem(menuItems);
        }
        return menuItems;
    }

    private boolean shouldShowMenu() {
        // The menu is hidden only when the publication selection fragment is showing and phone
        // selection mode is also on; selection shown with a getSizeForState value other than 2
        // still keeps the menu.
        return !isPublicationSelectionShown() || !isPhoneSelectionMode();
    }

    /**
     * A null bundle does nothing. Otherwise the saved selection and home view state are reapplied,
     * and the spinner is skipped when a title exists and either the newsstand mode is off or
     * publication selection was shown before.
     */
    private void restoreSelection(Bundle bundle) {
        if (bundle != null) {
            HomeSelectedData data = bundle.getParcelable("PPNativeHomeActivity.selected.data");
            if (data != null) {
                data.applyTo(this);
            }
            homeView.restoreState(bundle);

            if (currentTitle != null &&
                    (!isNewsstandMode() || hasShownPublicationSelection())) {

                showHomeView();
            }
        }
    }

    private void initLocalBroadcaster() {
        localBroadcaster = LocalBroadcastManager.getInstance(getApplicationContext());
    }

    @Override
    public void onResume() {
        super.onResume();

        // onPause calls onStop on the router, so startup is started again on every resume.
        startupRouter.start(this);

        // onSaveInstanceState copies its bundle into the intent extras, so a saved selection is
        // read back here on every resume, not only after re-creation.
        restoreSelection(getIntent().getExtras());
        homeView.restoreState(getIntent().getExtras());

        PPApplication.activityResumed(this);

        // register for handling messages
        localBroadcaster.registerReceiver(webContentReceiver, new IntentFilter("PPNativeHomeActivity.openWebContent"));
        // Each receiver registered here is unregistered in onPause.
        localBroadcaster.registerReceiver(appOnlineReceiver, new IntentFilter("PPNativeHomeActivity.appwentonline"));
        localBroadcaster.registerReceiver(issueUpdateReceiver, new IntentFilter("IssueDetailsFragment.updateDetailInfo"));

        // register for errors at initial loading
        if (loadingLayout.getParent() != null) {
            localBroadcaster.registerReceiver(loadingErrorReceiver, new IntentFilter("SPApplication.loadingError"));
        }

        // Only when the device is offline at resume time is a new NetworkReceiver handed to the
        // connectivity observer.
        if (!RalsaviaUtilities.isNetworkConnected(this)) {
            connectivityObserver.registerReceiver(new NetworkReceiver());
        }

        // The billing controller is handed the activity again on every resume.
        billingController.setActivity(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Billing sees the result first, then super delivers it to fragments, then the listeners
        // added through addActivityResultListener.
        billingController.onActivityResult(requestCode, resultCode, data);

        super.onActivityResult(requestCode, resultCode, data);
        dispatchActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onPause() {
        // Mirrors the start call in onResume, and runs before super.onPause.
        startupRouter.onStop();

        super.onPause();

        // Counterpart of PPApplication.activityResumed in onResume.
        PPApplication.scheduleBackgroundPause(this);

        localBroadcaster.unregisterReceiver(issueUpdateReceiver);
        localBroadcaster.unregisterReceiver(webContentReceiver);
        localBroadcaster.unregisterReceiver(loadingErrorReceiver);
        localBroadcaster.unregisterReceiver(appOnlineReceiver);
    }

    @Override
    protected void onDestroy() {
        // Teardown follows the setup from onCreate: router, home view, billing, issue receiver and
        // registrables.
        startupRouter.onDetach();
        homeView.onStop();

        billingController.release();
        issueEventReceiver.stop();

        if (configuration.isPlatformBillingEnabled() && isFinishing()) {
            homeTemplate = 0;
        }

        registrable.stop();

        // Null when the template has no visible toolbar or tabs were never set up.
        if (nativeHomePresenter != null) {
            nativeHomePresenter.release();
        }

        super.onDestroy();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The selection is written first, then the whole bundle, home view state included, is
        // copied into the activity's own intent so onResume can restore it from getIntent.
        outState.putParcelable("PPNativeHomeActivity.selected.data", new HomeSelectedData(this));
        homeView.saveState(outState);

        Intent intent = getIntent();
        intent.putExtras(outState);
    }

    @Override
    protected void onConfigurationLoaded(Bundle bundle) {
        super.onConfigurationLoaded(bundle);
        // Templates and tabs are applied from this first load only; onConfigurationUpdated below
        // does nothing.
        loadTemplates();
    }

    @Override
    protected void onConfigurationUpdated(Bundle bundle) {
    }

    /**
     * Reads template ids and checks if there are dev macros
     */
    private void loadTemplates() {
        // applyDevTemplates edits whatever list this call returns in place.
        applyTemplates(configuration.getNewsstandProductIds());
    }

    /**
     * Applies the template ids and sets up the tabs
     */
    private void applyTemplates(List<String> templateIds) {
        Logger.debug("Newsstand init templates");
        // apply forced templates
        applyDevTemplates(templateIds);

        // Both paths go through storeTabsAndGetTemplate, so tabIds is stored and the menu rebuilt
        // either way. When homeTemplate is 0 the list must be non-empty, since defaultTemplateId
        // reads its first entry.
        if (homeTemplate == 0) {
            homeTemplate = defaultTemplateId(templateIds);
        } else {
            homeTemplate = storeTabsAndGetTemplate(templateIds, homeTemplate);
        }


        // Must follow the template choice, because the adapter, tab indicator and selection bar
        // all read homeTemplate.
        setupTabs();

        applyPrimaryTint();

    }

    /**
     * With platform billing enabled, the primary tint config value is parsed as a colour, falls
     * back to the primary_tint_color_1 resource, and goes to pageController.setPage.
     */
    private void applyPrimaryTint() {
        if (configuration.isPlatformBillingEnabled()) {
            configItemsView.setItemHolder(R.string.key_primary_tint_color_1, new ViewBinding(null){
                @Override
                public void bind(Object value) {
                    int accentColor = RalsaviaUtilities.getColorOrDefault(value.toString(), getResources().getColor(R.color.primary_tint_color_1));
                    pageController.setPage(accentColor);
                }
            });
        }
    }

    private boolean isNewsstandMode() {
        // Needs both the layout provider's isDownloaded for the current template and the
        // configuration's newsstand availability.
        return layoutProvider.isDownloaded(homeTemplate) && configuration.isNewsstandAvailable();
    }

    private void setupTabs() {
        // Built only once per activity instance; later calls leave the adapter, indicator and
        // selection bar untouched.
        if (tabsAdapter == null) {
            tabsAdapter = new HomeTabsAdapter(this, getSupportFragmentManager(), homeTemplate, homeSlidingTabLayout, layoutProvider, configuration);
            homeViewPager.setAdapter(tabsAdapter);
            setupTabIndicator();
            setupSelectionBar();
        }
    }

    private void setupTabIndicator() {
        // The indicator starts with the accent resource colour; with platform billing the config
        // value replaces it, falling back to Color.BLACK.
        homeSlidingTabLayout.setSelectedTemplate(homeTemplate);
        int color = CompatUtils.getColor(this, R.color.accent_background_color_1);
        homeSlidingTabLayout.setSelectedIndicatorColors(color);
        if (configuration.isPlatformBillingEnabled()) {
            configItemsView.setItemHolder(R.string.key_accent_background_color_1, new ViewBinding(homeSlidingTabLayout){
                @Override
                public void bind(Object value) {
                    int accentBackgroundColor1 = RalsaviaUtilities.getColorOrDefault(value.toString(), Color.BLACK);
                    homeSlidingTabLayout.setSelectedIndicatorColors(accentBackgroundColor1);
                }
            });
        }
    }

    private void setupSelectionBar() {
        // The selection bar and NativeHomePresenter exist only for templates with a visible
        // toolbar; otherwise both stay null and restorePendingSelection skips channel restoration.
        if(layoutProvider.isToolbarVisible(homeTemplate)){
            nativeHomeSelectionBar = findViewById(R.id.items_selection_bar);
            nativeHomePresenter = new NativeHomePresenter(issueListPresenter, configuration, this, layoutProvider, tabsAdapter);
            // The presenter starts on the type of the first tab.
            nativeHomePresenter.setSelectedPageType(tabsAdapter.getTabType(0));
            // The pager and tab strip are linked only through this callback passed to bind, so
            // they stay unlinked until the presenter calls it.
            ViewCallback callback = ()->{
                homeViewPager.setup(tabsAdapter,nativeHomePresenter);
                homeSlidingTabLayout.setViewPager(homeViewPager);
            };
            nativeHomePresenter.bind(nativeHomeSelectionBar,callback);
            // The selection bar becomes the view for the primary background colour config item.
            configItemsView.setItemView(R.string.key_primary_background_color_1, nativeHomeSelectionBar);
        }
    }

    /**
     * Checks if there are macros stored in the preferences for forcing
     * the launch of a specific template.
     * Forced templates are parsed and stored in the templateIds array
     *
     * @param templateIds The array of template Ids provided by the configuration
     */
    private void applyDevTemplates(List<String> templateIds) {
        // When templates are forced, the caller's list is emptied and refilled with the forced
        // ids, so the code that follows sees only those.
        ForcedTemplateStore store = new ForcedTemplateStore(this);
        if (store.isTemplateForced()) {
            ArrayList<String> forcedTemplates = store.getForcedTemplates();
            templateIds.clear();
            templateIds.addAll(forcedTemplates);
        }
    }

    public void setTemplateValue(int templateValue) {
        this.homeTemplate = templateValue;
    }

    /**
     * Selects the home tab at this position when there is one; other sections (such as 8, a
     * reader or second-level screen) leave the tabs as they are.
     */
    @Override
    public void setActiveSection(int section) {
        if (homeViewPager != null && tabsAdapter != null && section >= 0 && section < tabsAdapter.getCount()) {
            homeViewPager.setCurrentItem(section);
        }
    }


    /**
     * The first id is mapped through getColorIdDefault, with getDefaultTemplateNumber as the
     * fallback; the whole list is still stored as the tab ids.
     */
    private int defaultTemplateId(List<String> templateIds) {
        String firstTemplate = templateIds.get(0);
        int modeValue = layoutProvider.getColorIdDefault(firstTemplate, layoutProvider.getDefaultTemplateNumber());
        return storeTabsAndGetTemplate(templateIds, modeValue);
    }

    @SuppressLint("RestrictedApi")
    private void addPublicationItem(List<MenuItem> items) {

        if (shouldShowPublicationItem()) {
            String title = getString(R.string.sp_publications);
            int itemId = R.id.native_home_activity_menu_publication;
            MenuItem item = new ActionMenuItem(this,0, itemId, 0, 0, title);
            item.setCheckable(false);
            item.setIcon(CompatUtils.getDrawable(this, R.drawable.publication_selection_actionbar));
            items.add(item);
        }
    }

    @SuppressLint("RestrictedApi")
    private void addSearchItem(List<MenuItem> items) {
        if (shouldShowSearchItem()) {
            String title = getString(R.string.sp_search);
            MenuItem item = new ActionMenuItem(this,0, R.id.native_home_activity_menu_search, 0, 0, title);
            item.setCheckable(false);
            item.setIcon(CompatUtils.getDrawable(this, R.drawable.ic_search));
            items.add(item);
        }
    }

    private boolean shouldShowPublicationItem() {
        // Needs a template whose getDimension is 1, more than one session entry and the main
        // publication section.
        return isMainPublicationTemplate() && !hasSingleSubscription() && tabType == Section.MAIN_PUBLICATION;
    }

    private boolean shouldShowSearchItem() {
        return layoutProvider.isHeaderVisible(homeTemplate)
                && tabType == Section.MAIN_PUBLICATION;
    }

    private boolean isMainPublicationTemplate() {
        return layoutProvider.getDimension(this, homeTemplate) == 1;
    }


    private boolean hasSingleSubscription() {
        // A null session or one with at most one entry counts as single; with two entries the
        // publication item can appear.
        return publicationRepository.getSession() == null ||
                publicationRepository.getSession().size() <= 1;
    }

    private boolean isPublicationSelectionShown() {
        Fragment fragment = findFragment("PublicationSelectionFragment.publicationSelectionView");
        // The fragment is looked up by tag and counts only while it is neither detached nor being
        // removed.
        return fragment != null && !fragment.isDetached() && !fragment.isRemoving();
    }

    private boolean isPhoneSelectionMode() {
        boolean isPhone = getResources().getBoolean(R.bool.is_phone);
        // Phone selection mode means getSizeForState, given the phone flag and the template,
        // returns 2.
        return layoutProvider.getSizeForState(isPhone, homeTemplate) == 2;
    }

    /**
     * Returns its second argument unchanged; the side effects are storing the list as tabIds and
     * rebuilding the menu.
     */
    private int storeTabsAndGetTemplate(List<String> tabs, int defaultTemplate) {
        tabIds = tabs;
        supportInvalidateOptionsMenu();
        return defaultTemplate;
    }

    @Override
    public void supportInvalidateOptionsMenu() {
        // After the framework invalidation, the newsstand items are rebuilt; an empty list calls
        // homeView.onStart, otherwise the items go to the home view. Every change to the section,
        // tab ids or newsstand state comes through here.
        super.supportInvalidateOptionsMenu();

        List<MenuItem> menuItems = buildMenuItems();

        if (menuItems.isEmpty()) {
            homeView.onStart();
        } else {
            homeView.setNewsstandMenu(menuItems);
        }
    }

    public void hideMenuIfShown() {
        closeMenu();
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        // Ids not matched below are treated as tab items from buildMenuItems: they count as
        // consumed only if hasSelection finds the id among the adapter's fragments, and before the
        // adapter exists they are reported as consumed.
        int itemId = item.getItemId();
        boolean consumed = true;
        switch (item.getItemId()) {
            case R.id.native_home_activity_menu_publication:
                showPublications();
                break;
            case R.id.native_home_activity_menu_archive:
                showArchive();
                break;
            case R.id.native_home_activity_menu_search:
                readerCallbacks.onNotesRequested(this);
                break;
            default:
                if (tabsAdapter != null) {
                    consumed = layoutProvider.hasSelection(itemId, tabsAdapter.getTemplateFragments());
                }
                break;
        }
        return consumed;
    }

    private void showPublications() {
        tabsAdapter.reloadLocalTab();
    }

    private void showArchive() {
        tabsAdapter.resetLocalTab();
    }

    /**
     * Starts up the home view layout when the loading spinner is not needed anymore
     */
    public void showHomeView() {
        localBroadcaster.unregisterReceiver(loadingErrorReceiver);
        onNavigateForward();
        setLoadingVisibility(View.GONE);
    }

    /**
     * Shows an error message in place of the loading progress bar.
     *
     * @param message The message to be shown when there is a startup error
     */
    private void showLoadingError(String message) {
        // The loading layout stays in place; only its progress bar is swapped for the label.
        loadingErrorLabel.setText(message);
        loadingErrorLabel.setVisibility(View.VISIBLE);
        loadingProgressBar.setVisibility(View.GONE);
    }

    @Override
    public void onSectionSelected(Section type) {
        tabType = type;
        supportInvalidateOptionsMenu();
    }

    @Override
    public void showMessage(String message) {
        // The message is stored as the current title, not displayed here.
        currentTitle = message;
    }

    @Override
    public String getMessage() {
        // An explicit title wins, then the adapter's current title; null before tabs exist.
        if (currentTitle != null) {
            return currentTitle;
        } else {
            return tabsAdapter != null ? tabsAdapter.getCurrentTitle() : null;
        }
    }

    @Override
    public void addActivityResultListener(ActivityResultListener listener) {
        activityResultListeners.add(listener);
    }

    @Override
    public void removeActivityResultListener(ActivityResultListener listener) {
        // Only the first equal entry is removed; an absent listener changes nothing.
        int index = activityResultListeners.indexOf(listener);
        if (index >= 0) {
            activityResultListeners.remove(index);
        }
    }

    public void dispatchActivityResult(int requestCode, int resultCode, Intent data) {
        for (int i = 0; i < activityResultListeners.size(); i++) {
            ActivityResultListener listener = activityResultListeners.get(i);
            listener.onActivityResult(requestCode, resultCode, data);
        }
    }


    /**
     * A second level opened: the side menu swipe area is hidden.
     */
    @Override
    public void onNavigateBack() {
        // A zero-size layout collapses the swipe-sensitive area.
        swipeSensibleArea.setLayoutParams(new RelativeLayout.LayoutParams(0, 0));
    }


    /**
     * Back on the first level: the default side menu swipe area returns.
     */
    @Override
    public void onNavigateForward() {
        // 40dp converted to pixels, for example 120px at 3x density, over the full height.
        int width = RalsaviaUtilities.dpToPx(this, 40);
        swipeSensibleArea.setLayoutParams(new RelativeLayout.LayoutParams(
                width, ViewGroup.LayoutParams.MATCH_PARENT));
    }


    public void onNewsstandChanged() {
        // In newsstand mode the shown flag is stored, which changes later choices in
        // restoreSelection and issueUpdateReceiver; the menu is rebuilt either way.
        if (isNewsstandMode()) {
            markPublicationSelectionShown();

        }
        supportInvalidateOptionsMenu();
    }


    /**
     * The secondary publication that the newsstand tabs saved as the user's pick, or null.
     */
    @Override
    public String getSelectedPublicationId() {
        return getSharedPreferences("NewstandTabbedContainerFragment_pref_key", Context.MODE_PRIVATE)
                .getString("NewstandTabbedContainerFragment_pref_key_selected_secondary_pub_id", null);
    }

    /**
     * The menu is hidden while publication selection shows, so it is rebuilt once the picker closes.
     */
    public void onPublicationSelectionClosed() {
        supportInvalidateOptionsMenu();
    }

    private boolean hasShownPublicationSelection() {
        // False until markPublicationSelectionShown writes true; the flag lives in private
        // preferences, so it persists across launches.
        SharedPreferences sp = getSharedPreferences("PPNativeHomeActivity_PrefKey", Context.MODE_PRIVATE);
        return sp.getBoolean("pub_selection_showed", false);
    }

    private void markPublicationSelectionShown() {
        SharedPreferences.Editor editor = getSharedPreferences("PPNativeHomeActivity_PrefKey", Context.MODE_PRIVATE).edit();
        editor.putBoolean("pub_selection_showed", true);
        editor.apply();
    }


    @Override
    public void onStartupFinished() {
        // After a loading error, loadingErrorReceiver calls markPending on the router, and this
        // call resumes that startup.
        startupRouter.resumeIfPending(this);
    }

    private boolean hasMultipleCategories() {

        // Each tab id is mapped to one value chosen by section, and distinct values are counted;
        // more than one means several categories. Example: main publication tabs whose limits are
        // both 5 give one category, so no tab items are added. Null tab ids or another section
        // give false.
        Set<Object> categories = new HashSet<>();
        if (tabIds != null && tabType != null) {
            switch (tabType) {
                case MAIN_PUBLICATION:
                    for (String tabId : tabIds) {
                        categories.add(layoutProvider.getLimit(layoutProvider.getColorId(tabId)));
                    }
                    break;
                case ARCHIVE:
                    for (String tabId : tabIds) {
                        int modeValue = layoutProvider.getColorId(tabId);
                        categories.add(layoutProvider.getSpanSize(modeValue, getResources().getBoolean(R.bool.is_phone)));
                    }
                    break;
                case BOOKMARK:
                    for (String tabId : tabIds) {
                        categories.add(layoutProvider.getIndex(layoutProvider.getColorId(tabId)));
                    }
                    break;
                default:
                    break;
            }
        }

        return categories.size() > 1;
    }

    /**
     * @see android.support.v7.app.AppCompatActivity#onBackPressed()
     */
    @Override
    public void onBackPressed() {
        // The home view gets the first chance to handle back; the default behaviour runs only when
        // it does not.
        boolean prevented = homeView != null && homeView.handleBack();

        if (!prevented) {
            super.onBackPressed();
        }
    }

    /**
     * Restarts the startup flow once the app goes online.
     */
    private BroadcastReceiver appOnlineReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Unregisters itself before restarting startup; onResume registers it again on the
            // next resume.
            localBroadcaster.unregisterReceiver(this);
            startupRouter.start(PPNativeHomeActivity.this);
        }

    };

    /**
     * Opens a web content url inside a full-screen dialog.
     * The dialog is started by a broadcast message
     */
    private BroadcastReceiver webContentReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context intentContext, Intent intent) {
            // A missing url extra gives null, and missing flags default to false.
            String webContentUrl = intent.getStringExtra("PPNativeHomeActivity.webContentUrl");
            boolean disableBackButton = intent.getBooleanExtra("PPNativeHomeActivity.webContentDisableBackButton", false);
            boolean closeBtnEnabled = intent.getBooleanExtra("PPNativeHomeActivity.webContentCloseButtonEnabled", false);
            openWebContent(webContentUrl, disableBackButton, closeBtnEnabled);
        }
    };

    /**
     * Opens a web content url inside a full-screen dialog
     *
     * @param webContentUrl      The web content url to be opened
     */
    private void openWebContent(String webContentUrl, boolean hideBackBtn, boolean closeBtnEnabled) {
        String fragmentTag = "PPNativeHomeActivity.webFragment";
        WebDialogFragment fragment = WebDialogFragment.newInstance(webContentUrl, hideBackBtn, closeBtnEnabled);
        fragment.show(getSupportFragmentManager(), fragmentTag);
    }

    /**
     * Listens to issue detail updates and shows either the publication
     * selection or the home view.
     */
    private BroadcastReceiver issueUpdateReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Publications are shown in newsstand mode when selection was never shown or platform
            // billing is on; otherwise the home view. Example: newsstand mode, flag stored,
            // billing off leads to showHomeView.
            if (isNewsstandMode() && (!hasShownPublicationSelection() || configuration.isPlatformBillingEnabled())) {
                showPublications();
            } else {
                showHomeView();
            }
        }
    };

    /**
     * Listens to messages that notify a failed loading of the initial webservices calls
     */
    private BroadcastReceiver loadingErrorReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Without the message extra the generic loading error string is used.
            String errorMessage = intent.hasExtra("SPApplication.loadingError.message") ?
                    intent.getStringExtra("SPApplication.loadingError.message") :
                    getString(R.string.sp_loading_error);
            showLoadingError(errorMessage); // loading error
            // Records that startup is pending on the router; onStartupFinished later calls
            // resumeIfPending.
            startupRouter.markPending();
        }
    };


    public void setLoadingVisibility(int status) {
        // The fade is posted to the UI thread only when the visibility actually changes, but
        // loadingHidden is updated on every call, so a repeated GONE retries restoration.
        if (loadingLayout.getVisibility() != status) {
            Logger.debug("Setting newsstand loading spinner to " + status);
            runOnUiThread(new ViewFadeRunnable(loadingLayout, this, status));
        }
        loadingHidden = (status == View.GONE);
        if (loadingHidden) {
            tryRestoreSelection();
        }
    }

    /**
     * @return the layoutProvider
     */
    public ListLayoutProvider getLayoutProvider() {
        return layoutProvider;
    }

    @Override
    public BillingSPService getBillingService() {
        return billingController.getBillingService();
    }

    /**
     * One half of the restoration gate; the other is setLoadingVisibility with View.GONE.
     */
    public void markConfigLoaded() {
        this.configLoaded = true;
        tryRestoreSelection();
    }

}
