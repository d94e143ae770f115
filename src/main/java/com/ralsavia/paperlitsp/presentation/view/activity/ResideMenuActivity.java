/*
 * Abstract base activity that joins a side menu (ResideMenu) to two presenters. onCreate injects
 * the fields, attaches the menu presenter and builds the menu. onStart and onStop register and
 * unregister the drawer presenter, and onPostResume checks the session before notifying the menu
 * presenter. Touches pass through the menu, and taps on menu items go to the presenter as the
 * view's tag. onDestroy detaches both presenters, removes the item views and destroys the menu.
 * Permission results are re-sent as a local broadcast.
 */
package com.ralsavia.paperlitsp.presentation.view.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.ralsavia.paperlitcore.configuration.AppConfiguration;
import com.ralsavia.paperlitcore.domain.Refreshable;
import com.ralsavia.paperlitsp.util.Injector;
import com.ralsavia.paperlitsp.presentation.presenters.ResideMenuPresenter;
import com.ralsavia.paperlitsp.presentation.presenters.SsoPresenter;
import com.ralsavia.paperlitsp.presentation.view.SideMenuView;
import com.ralsavia.paperlitsp.presentation.view.component.ResideMenu;
import com.special.ResideMenu.ResideMenuItem;

import java.util.List;

public abstract  class ResideMenuActivity extends BaseActivity implements View.OnClickListener, Refreshable, SideMenuView {

    /**
     * Created only in initResideMenu during onCreate, and every menu method reads it, so none of
     * them can run earlier.
     */
    private ResideMenu resideMenu;

    /**
     * These fields are package-private so injector classes in this package, such as
     * ActivityPresenterInjector, can assign them.
     */
    ResideMenuPresenter presenter;

    SsoPresenter drawerPresenter;

    AppConfiguration appConfiguration;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Injection must come before presenter.attach; otherwise presenter is still null.
        Injector.inject(this);

        presenter.attach(this, this);
        initResideMenu();
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Paired with unregister in onStop, so the drawer presenter is registered only while the
        // activity is started.
        drawerPresenter.register(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        drawerPresenter.unregister();
    }


    @Override
    protected void onPostResume() {
        super.onPostResume();

        // The session is checked before the menu presenter is notified in onAttach.
        drawerPresenter.checkSession();

        presenter.onAttach(this);
    }

    @Override
    protected void onConfigurationLoaded(Bundle bundle) {
        // Guarded because presenter is null until Injector.inject has run in onCreate.
        if(presenter!=null) {
            presenter.reloadModel();
            presenter.refreshMenus();
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Returns the menu's result instead of calling super, so the menu decides how each touch
        // is handled.
        return resideMenu.dispatchTouchEvent(ev);
    }

    @Override
    public void onBackPressed() {
        // The presenter decides what back does; super.onBackPressed is not called, so the activity
        // does not finish on its own here.
        presenter.onClose(this);
    }

    @Override
    public void onClick(View v) {

        // The menu item's tag is cast to String and passed to the presenter as the action. A
        // non-String tag throws ClassCastException, and a null tag passes through as null.
        String tag = (String) v.getTag();
        presenter.handleAction(this, tag);


    }

    public void closeMenuInstantly() {
        resideMenu.closeMenuInstantly();
    }

    @Override
    public void toggleMenu() {
        resideMenu.toggleMenu();
    }

    @Override
    public void closeMenu() {
        resideMenu.closeMenu();
    }

    @Override
    public boolean isMenuOpen() {
        return resideMenu.isOpen();
    }


    private void initResideMenu() {
        // Built with the application context, not the activity.
        resideMenu = new ResideMenu(getApplicationContext());
        resideMenu.setListener(this);

        resideMenu.setScaleValue(0.6f);

        resideMenu.setSwipeDirectionDisable(1);
    }

    @Override
    public void refresh() {
        // Order matters here: subscriptions load first, then the SSO item is added, then the menus
        // are shown with both in place.
        presenter.loadSubscriptions();

        presenter.addSsoItem();
        presenter.showMenus();
    }

    public void hideMenuIfShown() {
        if (resideMenu.isShowing()) resideMenu.hideMenu(0);
    }

    public void setMenuBackground(String url) {
        resideMenu.setBackgroundFromUrlString(url);
    }

    protected void addMenuView(View aMenuView) {
        resideMenu.attachView(aMenuView);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Both presenters are detached before the menu views are torn down.
        presenter.onDetach();
        drawerPresenter.onDetach();
        // Cleared after detaching, so any later call to a method that uses drawerPresenter, such
        // as isMenuVisible, would hit null.
        drawerPresenter = null;
        // Must run before resideMenu.destroy because it reads the item lists from the live menu.
        removeMenuViews();
        resideMenu.destroy();
    }

    // Detaches the menu items of both directions (0 and 1) from their parents
    private void removeMenuViews() {
        List<ResideMenuItem> menuItems = resideMenu.getMenuItems(0);
        for (ResideMenuItem item : menuItems) {
            // Each item is expected to sit inside a ViewGroup; a detached item has a null parent
            // and would throw NullPointerException.
            ViewGroup parent = (ViewGroup) item.getParent();
            parent.removeView(item);
        }
        menuItems = resideMenu.getMenuItems(1);
        for (ResideMenuItem item : menuItems) {
            ViewGroup parent = (ViewGroup) item.getParent();
            parent.removeView(item);
        }
    }

    @Override
    public ResideMenuItem createMenuItem(String text, int iconResourceId, int dividerColor) {
        // Registers this activity as the click listener, so a tap reaches onClick and then
        // presenter.handleAction.
        ResideMenuItem item = new ResideMenuItemView(getApplicationContext(), iconResourceId, text);
        item.setOnClickListener(this);
        return item;
    }

    @Override
    public ResideMenuItem createMenuItemWithIcon(String text, String iconUrl, int dividerColor) {
        // Same as createMenuItem, but the icon comes from a URL instead of a drawable resource.
        ResideMenuItem item = new ResideMenuItemView(getApplicationContext(), iconUrl, text);
        item.setOnClickListener(this);
        return item;
    }

    @Override
    public void setMenuItems(List<ResideMenuItem> items, int direction) {
        resideMenu.setMenuItems(items, direction);
    }

    @Override
    public boolean isMenuVisible() {
        // The menu counts as visible exactly when the drawer presenter reports a logged-in user.
        return drawerPresenter.isLoggedIn();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        // super is not called. The request code and grant results go out as a local broadcast so
        // in-app receivers can handle them.
        LocalBroadcastManager localBroadcaster = LocalBroadcastManager.getInstance(this);
        Intent intent = new Intent("ResideMenuActivity.REQUEST_PERMISSION_INTENT");
        intent.putExtra("ResideMenuActivity.REQUEST_PERMISSION_INTENT_REQUEST_CODE", requestCode);
        intent.putExtra("ResideMenuActivity.REQUEST_PERMISSION_INTENT_RESULT", grantResults);
        localBroadcaster.sendBroadcast(intent);
    }


}
