/*
 * Drives the native home activity's three toolbars (newsstand, first level, second level) and its
 * fragment containers. Every call looks the views up again on the attached activity, so attach
 * must run before anything else. A fresh start opens the configured behaviour URL, or the
 * newsstand link if that URL is not handled. A recreation restores toolbar state, the first-level
 * type and visibility, and re-shows the second-level fragment saved by tag. openSecondLevel slides
 * a fragment in and records its tag, and handleBack closes it.
 */
package com.ralsavia.paperlitsp.util;

import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.ralsavia.paperlitcore.configuration.AppConfiguration;
import com.ralsavia.paperlitcore.configuration.ToolbarCommand;
import com.ralsavia.paperlitsp.R;
import com.ralsavia.paperlitsp.di.navigation.RalsaviaUrlHandler;
import com.ralsavia.paperlitsp.presentation.view.activity.NavigationCallbacks;
import com.ralsavia.paperlitsp.presentation.view.activity.PPNativeHomeActivity;
import com.ralsavia.paperlitsp.presentation.view.component.CustomToolbar;
import com.ralsavia.reader.model.PageController;
import com.ralsavia.reader.support.RalsaviaUtilities;

import java.util.ArrayList;
import java.util.List;

public class SecondLevelHandler implements NativeHomeView, PageController.PageListener {

    private final PageController model;
    private final AppConfiguration configuration;

    private FragmentActivity activity;
    private NavigationCallbacks homeListener;
    private Uri logoUri;
    /**
     * Tag of the open second-level fragment; null means no second level is open, which is what
     * handleBack and saveTags rely on.
     */
    private String currentTag;
    /**
     * Selects the commands that getToolbarCommands returns; saved and restored across recreation,
     * and null until setFirstLevel or a restore sets it.
     */
    private NativeHomeView.SecondLevelType firstLevelType;
    /**
     * Tracks the first-level container's visibility so saveState can record it.
     */
    private boolean firstLevelEnabled;

    public SecondLevelHandler(PageController model, AppConfiguration configuration) {
        this.model = model;
        this.configuration = configuration;
    }

    //////////////////////////////
    ///        View Setup      ///
    //////////////////////////////

    @Override
    public void attach(FragmentActivity activity, NavigationCallbacks callbacks) {
        this.activity = activity;
        this.homeListener = callbacks;
    }

    @Override
    public void restoreState(Bundle state) {
        // The Bundle is null only on first creation; on that path the logo is applied and the
        // start-up URL is opened.
        if (state != null) {
            restoreSavedState(state);
        } else {
            bindActivity(activity);
            // trigger behaviour URL
            String behaviourUrl = configuration.getBehaviourUrl();
            RalsaviaUrlHandler urlHandler = new RalsaviaUrlHandler();
            // Whether a URL is handled is decided by RalsaviaUrlHandler; if the behaviour URL is
            // not handled, the newsstand deep link is tried instead.
            if (!urlHandler.shouldOpenUrl(activity, behaviourUrl)) {
                urlHandler.shouldOpenUrl(activity, "ralsavia://opennewsstand");
            }
        }
        // Runs on both the fresh and the restored path.
        setupToolbars();
    }

    @Override
    public void setLogo(Uri uri) {
        // Remembered so that later logo resets on the newsstand, first-level and second-level
        // toolbars reuse it.
        logoUri = uri;
        newsstandToolbar().setToolbarLogo(uri);
        firstLevelToolbar().setToolbarLogo(uri);
        secondLevelToolbar().setToolbarLogo(uri);
    }

    /**
     * Requires the activity to be a PPNativeHomeActivity; restoreState passes the attached
     * activity here.
     */
    private void bindActivity(FragmentActivity activity) {
        ((PPNativeHomeActivity) activity).applyHeaderLogo();
    }

    private void setupToolbars() {
        int currentPage = model.getCurrentPage();
        applyStatusBarColor(currentPage);
        // Removing first keeps the handler from being registered twice when both restoreState and
        // onStart run.
        model.removePageListener(this);
        model.addPageListener(this);
    }

    @Override
    public void onPageChanged(int edition) {
    }

    private void applyStatusBarColor(int currentPage) {
        // Window.setStatusBarColor exists only from API 21, and it takes effect only with
        // FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS set.
        if (RalsaviaUtilities.isApi21OrHigher()) {
            Window window = activity.getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(currentPage);
        }
    }

    //////////////////////////////
    ///       State Setup      ///
    //////////////////////////////

    @Override
    public void saveState(Bundle outState) {
        // The handler's keys are prefixed with "SecondLevelHandler."; each toolbar also writes its
        // own state into the same Bundle.
        saveFirstLevelState(outState);
        saveTags(outState);
        newsstandToolbar().saveState(outState);
        firstLevelToolbar().saveState(outState);
        secondLevelToolbar().saveState(outState);
    }

    private void saveFirstLevelState(Bundle outState) {
        outState.putBoolean("SecondLevelHandler.firstLevelEnabled", firstLevelEnabled);
        // The enum is Serializable; null is stored when no first level was ever set.
        outState.putSerializable("SecondLevelHandler.firstLevelType", firstLevelType);
    }

    private void saveTags(Bundle outState) {
        // Stores null when no second level is open.
        outState.putString("SecondLevelHandler.tagsSecondLevel", currentTag());
    }

    //////////////////////////////
    ///      Restore Setup     ///
    //////////////////////////////

    private void restoreSavedState(Bundle savedInstanceState) {
        // The type is restored first because getToolbarCommands, used in the next lines, depends
        // on it.
        firstLevelType = (NativeHomeView.SecondLevelType) savedInstanceState.getSerializable("SecondLevelHandler.firstLevelType");
        // The newsstand toolbar gets its own commands; the first-level and second-level toolbars
        // get the commands for the restored type.
        newsstandToolbar().restoreState(activity, savedInstanceState, configuration.getNewsstandToolbarCommands());
        firstLevelToolbar().restoreState(activity, savedInstanceState, getToolbarCommands());
        secondLevelToolbar().restoreState(activity, savedInstanceState, getToolbarCommands());
        // Order matters: navigation listeners are set again first, then any second-level fragment
        // is re-shown, and the first-level visibility is applied last.
        setupNewsstand();
        setupFirstLevel();
        restoreSecondLevel(savedInstanceState);
        restoreFirstLevelVisibility(savedInstanceState);
    }

    private List<ToolbarCommand> getToolbarCommands() {
        List<ToolbarCommand> commands;
        // A null type yields an empty list, so toolbars bind with no commands.
        if (firstLevelType == null) {
            commands = new ArrayList<>();
        } else {
            // FEED and WEBCONTENT get their configured commands, BOOKMARKS and SETTINGS get none;
            // all four constants are listed, so the default branch covers only constants outside
            // them.
            switch (firstLevelType) {
                case FEED:
                    commands = configuration.getFeedCommands();
                    break;
                case WEBCONTENT:
                    commands = configuration.getWebContentsCommands();
                    break;
                case BOOKMARKS:
                    commands = new ArrayList<>();
                    break;
                case SETTINGS:
                    commands = new ArrayList<>();
                    break;
                default:
                    commands = configuration.getNewsstandToolbarCommands();
                    break;
            }
        }
        return commands;
    }

    private void restoreFirstLevelVisibility(Bundle savedInstanceState) {
        // getBoolean returns false when the key is missing, which hides the first-level bar.
        if (savedInstanceState.getBoolean("SecondLevelHandler.firstLevelEnabled")) {
            showSecondLevelBar();
        }
        else {
            hideSecondLevelBar();
        }
    }

    private void setupFirstLevel() {
        setFirstLevelNavigation();
    }

    private void setupNewsstand() {
        setNewsstandNavigation();
    }

    //////////////////////////////
    ///       First Level      ///
    //////////////////////////////

    @Override
    public void setFirstLevel(NativeHomeView.SecondLevelType type, String title, List<MenuItem> options,
                              Toolbar.OnMenuItemClickListener listener) {
        // The type is set before the menu is bound because setFirstLevelMenu picks its commands
        // from it.
        firstLevelType = type;
        setFirstLevelTitle(title);
        setFirstLevelMenu(options);
        setFirstLevelListener(listener);
        showSecondLevelBar();
    }

    public void setFirstLevelListener(Toolbar.OnMenuItemClickListener listener) {
        firstLevelToolbar().setOnMenuItemClickListener(listener);
    }

    private void showSecondLevelBar() {
        // The flag and the visibility change together so saveState records what is on screen.
        firstLevelEnabled = true;
        firstLevelContainer().setVisibility(View.VISIBLE);
    }

    @Override
    public void setNewsstandMenuItems(List<MenuItem> options, Toolbar.OnMenuItemClickListener listener) {
        // Returning to the newsstand resets its logo and navigation, binds its menu and listener,
        // and hides the first-level bar.
        resetNewsstandLogo();
        setNewsstandMenu(options);
        setNewsstandListener(listener);
        hideSecondLevelBar();
    }

    private void hideSecondLevelBar() {
        firstLevelEnabled = false;
        // INVISIBLE keeps the container's layout space, unlike the second-level container, which
        // is set to GONE when closed.
        firstLevelContainer().setVisibility(View.INVISIBLE);
    }

    private void setFirstLevelTitle(String title) {
        // Only null shows the logo; an empty string is still set as the title.
        if (isNull(title)) {
            firstLevelToolbar().setToolbarLogo(logoUri);
        }
        else {
            firstLevelToolbar().setToolbarTitle(title);
        }
        setFirstLevelNavigation();
    }

    private boolean isNull(String title) {
        return title == null;
    }

    private void setFirstLevelNavigation() {
        // The cast to PPNativeHomeActivity happens when the navigation icon is clicked, not when
        // the listener is set.
        firstLevelToolbar().setNavigationOnClickListener(view ->
                ((PPNativeHomeActivity)activity).toggleMenu()
        );
    }

    private void resetNewsstandLogo() {
        newsstandToolbar().setToolbarLogo(logoUri);
        setNewsstandNavigation();
    }

    private void setNewsstandNavigation() {
        newsstandToolbar().setNavigationOnClickListener(view ->
                ((PPNativeHomeActivity)activity).toggleMenu()
        );
    }

    public void setFirstLevelMenu(List<MenuItem> options) {
        firstLevelToolbar().bindMenu(activity, options, getToolbarCommands());
    }

    @Override
    public void setNewsstandMenu(List<MenuItem> options) {
        newsstandToolbar().bindMenu(activity, options, configuration.getNewsstandToolbarCommands());
    }

    //////////////////////////////
    ///       View Creation    ///
    //////////////////////////////

    @Override
    public void onStart() {
        newsstandToolbar().bindMenu(activity, null, null);
        // Same remove-then-add as in setupToolbars, so the handler is registered only once.
        model.removePageListener(this);
        model.addPageListener(this);
    }

    @Override
    public void setNewsstandListener(Toolbar.OnMenuItemClickListener listener) {
        newsstandToolbar().setOnMenuItemClickListener(listener);
    }

    //////////////////////////////
    ///      Second Level      ///
    //////////////////////////////

    @Override
    public void addFragment(Fragment fragment, String tag) {
        // Dialog fragments (sign-in, restore, coupon, settings, search) show as dialogs; the others
        // take the first level's place.
        if (fragment instanceof DialogFragment) {
            showDialog((DialogFragment) fragment, tag);
        } else {
            // Other fragments replace the first-level container's content without a back stack
            // entry, using commitAllowingStateLoss.
            replaceFragment(firstLevelFragmentId(), fragment, tag);
        }
    }

    @Override
    public boolean hasFragment(String tag) {
        // The lookup is by tag in the activity's FragmentManager, so it finds dialogs shown with
        // that tag as well as level fragments.
        return findFragment(tag) != null;
    }

    @Override
    public void withFragment(String tag, FragmentCallback callback) {
        Fragment fragment = findFragment(tag);
        if (fragment != null) {
            // The cast throws ClassCastException if the tagged fragment does not implement
            // JsonCallback.
            callback.onFragment((JsonCallback) fragment);
        }
    }

    @Override
    public void openSecondLevel(Fragment fragment, String title, String tag) {
        // Order: logo and back-arrow navigation are reset, the menu is bound with the current
        // first-level commands, and then the fragment is shown.
        resetSecondLevelLogo();
        setSecondLevelMenu(getToolbarCommands());
        showSecondLevel(fragment, tag);
    }

    private void showSecondLevel(Fragment fragment, String tag) {
        FragmentManager manager = activity.getSupportFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();
        // Only an enter animation is set; the exit animation id 0 means none.
        transaction.setCustomAnimations(
                R.anim.slide_in_from_right,
                0
        );
        // The fragment replaces whatever the second-level container holds and is added to the back
        // stack under its own tag.
        transaction.replace(
                R.id.native_home_activity_fragment_second_level,
                fragment,
                tag
        ).addToBackStack(tag).commit();
        // Recording the tag is what makes handleBack report an open second level.
        currentTag = tag;
        homeListener.onNavigateBack();
        secondLevelContainer().setVisibility(View.VISIBLE);
    }

    private void closeSecondLevel() {
        // Tag of the second-level fragment to close; a null tag means nothing is open and nothing
        // happens.
        String tag = currentTag();
        if (tag != null) {
            FragmentManager manager = activity.getSupportFragmentManager();
            Fragment fragment = manager.findFragmentByTag(tag);
            // The fragment slides out while the toolbar animates to the burger icon; the container
            // is hidden and the listener notified only when that animation finishes.
            manager.beginTransaction().setCustomAnimations(
                    0,
                    R.anim.slide_out_to_right
            ).remove(fragment).commit();
            secondLevelToolbar().animateToBurger(() -> {
                secondLevelContainer().setVisibility(View.GONE);
                homeListener.onNavigateForward();
            });
            // Cleared right away, not after the animation, so a back press during the animation
            // makes handleBack return false.
            currentTag = null;
        }
    }

    private boolean hasSecondLevel() {
        return currentTag() != null;
    }

    @Override
    public boolean handleBack() {
        // True only when a second level was open and its closing began; false leaves back handling
        // to the caller.
        boolean consumed = false;
        if (hasSecondLevel()) {
            closeSecondLevel();
            consumed = true;
        }
        return consumed;
    }

    //////////////////////////////
    ///      View Helpers      ///
    //////////////////////////////

    private String currentTag() {
        return currentTag;
    }

    private View secondLevelContainer() {
        // Views are looked up on each call, so they always come from the currently attached
        // activity.
        return activity.findViewById(R.id.native_home_activity_fragment_second_level_container);
    }

    private View firstLevelContainer() {
        return activity.findViewById(R.id.native_home_activity_fragment_first_level_container);
    }

    private CustomToolbar firstLevelToolbar() {
        return (CustomToolbar) activity.findViewById(R.id.native_home_activity_toolbar_first_level);
    }

    private CustomToolbar secondLevelToolbar() {
        return (CustomToolbar) activity.findViewById(R.id.native_home_activity_toolbar_second_level);
    }

    private CustomToolbar newsstandToolbar() {
        return (CustomToolbar) activity.findViewById(R.id.native_home_activity_toolbar_newsstand_level);
    }

    private int firstLevelFragmentId() {
        return R.id.native_home_activity_fragment_first_level;
    }

    ////////////////////////////////
    ///     State Restore        ///
    ////////////////////////////////

    private void restoreSecondLevel(Bundle savedInstanceState) {
        // The fragment is found only if the FragmentManager itself restored one under the saved
        // tag.
        String tag = savedInstanceState.getString("SecondLevelHandler.tagsSecondLevel");
        FragmentManager fragmentManager = activity.getSupportFragmentManager();
        Fragment fragment = fragmentManager.findFragmentByTag(tag);
        if (fragment != null) {
            // The back-arrow navigation is set before the fragment is shown again.
            resetSecondLevelNavigation();
            showSecondLevel(fragment, tag);
        }
    }

    private void resetSecondLevelLogo() {
        secondLevelToolbar().setToolbarLogo(logoUri);
        resetSecondLevelNavigation();
    }

    private void resetSecondLevelNavigation() {
        secondLevelToolbar().setNavigationOnClickListener(view ->
                activity.onBackPressed()
        );
        secondLevelToolbar().animateToArrow();
    }

    private void setSecondLevelMenu(List<ToolbarCommand> commands) {
        // Any exception from binding the menu is printed as a stack trace and swallowed, so
        // showSecondLevel still runs.
        try {
            secondLevelToolbar().bindMenu(activity, null, commands);
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
    }

    //////////////////////////////
    ///      Fragments         ///
    //////////////////////////////

    private Fragment findFragment(String tag) {
        return activity.getSupportFragmentManager().findFragmentByTag(tag);
    }

    private void replaceFragment(int viewId, Fragment fragment, String tag) {
        FragmentManager fragmentManager = activity.getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.replace(viewId, fragment, tag);
        // commitAllowingStateLoss lets the replace go ahead after state has been saved, where
        // commit would throw; the change may then be lost on recreation.
        transaction.commitAllowingStateLoss();
    }

    @Override
    public void onStop() {
        // Unregisters this listener; onStart registers it again.
        model.removePageListener(this);
    }

    @Override
    public void showDialog(DialogFragment dialog, String tag) {
        // DialogFragment.show commits its own transaction under this tag, so hasFragment can find
        // the dialog once that transaction has executed.
        dialog.show(activity.getSupportFragmentManager(), tag);
    }

}
