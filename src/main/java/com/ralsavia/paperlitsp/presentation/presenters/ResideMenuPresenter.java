/*
 * Drives the slide-out side menu. It builds a main list and a footer list of ResideMenuItem
 * entries from the navigation model and app configuration, pushes them to the SideMenuView, and
 * turns each item's tag into an action in handleAction. attach must supply the activity and view
 * before refreshMenus, because the builders read both. Sign-in and subscriptions footer entries
 * are found by tag and updated in place, and the subscriptions entry's visibility follows the
 * outcome of loading purchases. Going back to the app list or reloading clears the configuration
 * and restarts the splash screen.
 */
package com.ralsavia.paperlitsp.presentation.presenters;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.View;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.ralsavia.billing.ProductPrice;
import com.ralsavia.billing.services.BillingBinder;
import com.ralsavia.billing.services.BillingManager;
import com.ralsavia.billing.services.BillingSPService;
import com.ralsavia.paperlitcore.configuration.AppConfiguration;
import com.ralsavia.paperlitcore.configuration.ConfigItem;
import com.ralsavia.paperlitcore.configuration.ConfigItemsView;
import com.ralsavia.paperlitcore.configuration.LabelResolver;
import com.ralsavia.paperlitcore.domain.BundleInfo;
import com.ralsavia.paperlitcore.domain.PurchasedTransaction;
import com.ralsavia.paperlitcore.domain.StoreProduct;
import com.ralsavia.paperlitcore.domain.error.PurchaseError;
import com.ralsavia.paperlitcore.value.NamedValue;
import com.ralsavia.paperlitsp.R;
import com.ralsavia.paperlitsp.business.interactor.IssueListInteractor;
import com.ralsavia.paperlitsp.di.navigation.RalsaviaUriParser;
import com.ralsavia.paperlitsp.model.NavigationMenu;
import com.ralsavia.paperlitsp.presentation.IssuePurchasePresenter;
import com.ralsavia.paperlitsp.presentation.view.SideMenuView;
import com.ralsavia.paperlitsp.presentation.view.activity.ResideMenuActivity;
import com.ralsavia.paperlitsp.presentation.view.activity.SPSplashScreenActivity;
import com.ralsavia.reader.callbacks.ReaderCallbacks;
import com.special.ResideMenu.ResideMenuItem;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ResideMenuPresenter implements Lifecycle {

  private SideMenuView view;
  private FragmentActivity activity;
  /**
   * Both lists are rebuilt by refreshMenus. setMenuItems with 0 shows mainItems and with 1 shows
   * footerItems, the same type values that are passed to createMenuItem.
   */
  private List<ResideMenuItem> mainItems = new ArrayList<>();
  private List<ResideMenuItem> footerItems = new ArrayList<>();
  private ReaderCallbacks settings;
  private IssueListInteractor sessionManager;
  private RestoreHandler restorer;
  private BillingManager billingConnector;
  private ContentPresenter navigator;
  private final ConfigItemsView appConfig;

  private AppConfiguration configuration;

  /**
   * Built from configuration in the constructor and again only by reloadModel; buildItems and
   * addRestoreItem read it.
   */
  private NavigationMenu menuModel;

  /**
   * Creates a new side menu presenter.
   */
  public ResideMenuPresenter(
      IssueListInteractor local,
      ReaderCallbacks settings,
      AppConfiguration configuration,
      ConfigItemsView appConfig,
      RestoreHandler restorer,
      BillingManager billing,
      ContentPresenter navigator) {

    this.configuration = configuration;
    this.settings = settings;
    this.sessionManager = local;
    this.appConfig = appConfig;
    this.restorer = restorer;
    this.billingConnector = billing;
    this.navigator = navigator;
    menuModel = new NavigationMenu(this.configuration);
  }

  public void onAttach(Context context) {
  }

  /**
   * Attach the view
   */
  public void attach(FragmentActivity activity, SideMenuView view) {
    this.activity = activity;
    this.view = view;
  }

  /**
   * Clean up.
   */
  @Override
  public void onDetach() {
    restorer.cancel();
    view = null;
    activity = null;
  }

  /**
   * Handles the action
   *
   * @param activity of the view
   * @param action   name from the action
   */
  public void handleAction(FragmentActivity activity, String action) {
    // Nothing happens after onDetach or for a null action. The fixed tags below belong to items
    // built in this class, and any other tag, such as a configured item's URL, is parsed as a
    // navigation URI; parse or navigation errors are only printed.
    if (hasView() && action != null) {
      switch (action) {
        case "applist":
          clearApplication();
          break;
        case "reload":
          reload();
          break;
        case "back":
          view.toggleMenu();
          break;
        case "restore":
          startRestore(activity);
          view.closeMenu();
          break;
        // The subscriptions, sso and coupons entries only close the menu and hand off to the
        // ReaderCallbacks method each one maps to.
        case "subscriptions":
          view.closeMenu();
          settings.onFragmentPaused(activity);
          break;
        case "sso":
          view.closeMenu();
          settings.onViewReady();
          break;
        case "coupons":
          view.closeMenu();
          settings.onFragmentResumed(activity);
          break;
        default:
          try {
            // default menu navigation
            RalsaviaUriParser.parse(activity, action).navigate().execute();
          } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
          }
          break;
      }

    }
  }

  private void clearApplication() {
    // With the selected bundle cleared, openApplication on the shared ContentPresenter sends
    // nothing until another bundle is set.
    navigator.setApplication((BundleInfo) null);
    returnToSplash();
  }

  private void reload() {
    returnToSplash();
  }

  private void returnToSplash() {
    // clear the app configuration content
    appConfig.clear();
    // reload the app configuration: resume() marks it as not loaded, so the splash waits for the
    // next configurationLoaded broadcast
    configuration.resume();

    // Uses the attached activity, so it must run before onDetach; finishing that activity after
    // starting the splash screen keeps the menu screen from staying behind it.
    Intent intent = new Intent(activity, SPSplashScreenActivity.class);
    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
    activity.startActivity(intent);
    activity.finish();
  }

  private void startRestore(Activity activity) {
    // Restore runs only when the view supplies a billing service; otherwise the restore action
    // just closes the menu.
    if (restorer != null && view != null) {
      BillingSPService service = view.getBillingService();
      if (service != null) {
        restorer.restore(activity, view, service, "restore");
      }
    }
  }

  /**
   * Reloads the model
   */
  public void reloadModel() {
    // Call this before refreshMenus after the configuration changes; the menu lists are not
    // touched until then.
    menuModel = new NavigationMenu(configuration);
  }

  /**
   * Reload main and footer menus.
   */
  public void refreshMenus() {
    // Because both lists are emptied first, buildFooter always creates new sso and subscriptions
    // entries; only later direct calls to addSsoItem or loadSubscriptions reuse existing ones by
    // tag.
    mainItems.clear();
    footerItems.clear();
    if (hasView()) {
      buildItems();
      buildFooter();
      showMenus();
    }
  }

  /**
   * Uses the configured title when there is one. Otherwise it falls back to a built-in string for
   * four known tags, and to an empty title for any other tag, such as archive.
   */
  private String resolveTitle(ConfigItem item) {
    String title = item.getTitle();
    if (TextUtils.isEmpty(title)) {
      switch (item.getTag()) {
        case "newsstand":
          return activity.getString(R.string.sp_home);
        case "credits":
          title = activity.getString(R.string.sp_credits);
          break;
        case "contactus":
          title = activity.getString(R.string.sp_contact_us);
          break;
        case "profile":
          title = activity.getString(R.string.sp_account);
          break;
        default:
          return "";
      }
    }
    return title;
  }

  private int resolveIcon(ConfigItem item) {
    return iconForKey(item.getTag());
  }

  /**
   * Maps a tag to a bundled drawable and falls back to R.drawable.pixel for any tag not listed; it
   * is used only when the item has no icon URL.
   */
  private int iconForKey(String key) {
    int icon = R.drawable.pixel;
    switch (key) {
      case "newsstand":
        icon = R.drawable.home;
        break;
      case "archive":
        icon = R.drawable.icon_library;
        break;
      case "credits":
        icon = R.drawable.credits;
        break;
      case "contactus":
        icon = R.drawable.contattaci;
        break;
      case "profile":
        icon = R.drawable.sso_sign_in;
        break;
    }
    return icon;
  }

  private void buildItems() {
    // The app-list and reload entries appear only with platform billing enabled, and they always
    // come before the configured items.
    addAppListItem();
    addReloadItem();

    // Each configured item becomes a main-menu entry tagged with its URL, which handleAction later
    // receives; a remote icon URL is used in place of the bundled icon.
    for (ConfigItem item : menuModel.getItems()) {
      String title = resolveTitle(item);
      String action = item.getUrl();
      String icon = item.getIconUrl();
      ResideMenuItem menuItem;
      if (TextUtils.isEmpty(icon)) {
        menuItem = view.createMenuItem(title, resolveIcon(item), 0);
      } else {
        menuItem = view.createMenuItemWithIcon(title, icon, 0);
      }
      menuItem.setTag(action);
      mainItems.add(menuItem);
    }
  }

  private void buildFooter() {
    // Footer order is fixed: back, an empty spacer, sign-in, restore, subscriptions, coupons.
    // Entries whose condition fails are simply absent.
    addBackItem();
    addDefaultItem(1);
    addSsoItem();
    addRestoreItem();
    loadSubscriptions();
    addCouponItem();
  }

  private boolean hasView() {
    return view != null;
  }

  private void addBackItem() {
    ResideMenuItem backItem = view.createMenuItem(activity.getString(R.string.sp_go_back_to_app), R.drawable.ic_menu_back, 1);
    backItem.setTag("back");
    footerItems.add(backItem);
  }

  /**
   * Type 1 puts the blank entry in the footer, and any other value puts it in the main list.
   */
  private void addDefaultItem(int type) {
    ResideMenuItem item = createItem(type);
    if(type == 1) {
      footerItems.add(item);
    } else {
      mainItems.add(item);
    }
  }

  private ResideMenuItem createItem(int type) {
    return view.createMenuItem(activity.getString(R.string.empty), R.drawable.null_icon, type);
  }

  private void addRestoreItem() {
    // Restore is offered only when the navigation model has a newsstand entry.
    if (menuModel.hasNewsstand()) {
      ResideMenuItem restoreItem = view
          .createMenuItem(activity.getString(R.string.sp_restore_purchases),
              R.drawable.ic_restore_purchases, 1);
      restoreItem.setTag("restore");
      footerItems.add(restoreItem);
    }
  }

  private void addCouponItem() {
    // The coupon entry appears only with the billing sandbox configuration.
    if (configuration.isBillingSandbox()) {
      ResideMenuItem couponsItem = view
          .createMenuItem(activity.getString(R.string.sp_redeem_coupon), R.drawable.ic_coupon,
              1);
      couponsItem.setTag("coupons");
      footerItems.add(couponsItem);
    }
  }

  /**
   * Shows the menus.
   */
  public void showMenus() {
    showMainMenu();
    showFooterMenu();
  }

  private void showMainMenu() {
    if (view != null) {
      List<ResideMenuItem> items = mainItems;
      view.setMenuItems(items, 0);
    }
  }

  private void showFooterMenu() {
    if (view != null) {
      List<ResideMenuItem> items = footerItems;
      view.setMenuItems(items, 1);
    }
  }

  /**
   * Adds the app list entry
   */
  private void addAppListItem() {
    // It has the same label as the footer back entry but is tagged applist, so choosing it clears
    // the selected bundle instead of toggling the menu.
    if (configuration.isPlatformBillingEnabled()) {
      String title = activity.getString(R.string.sp_go_back_to_app);
      ResideMenuItem backToItem = view.createMenuItem(title, R.drawable.ic_back, 0);
      backToItem.setTag("applist");
      mainItems.add(backToItem);
    }
  }

  /**
   * Adds the reload entry
   */
  private void addReloadItem() {
    if (configuration.isPlatformBillingEnabled()) {
      String title = activity.getString(R.string.sp_refresh_app_previewer);
      ResideMenuItem reloadItem = view.createMenuItem(title, R.drawable.ic_reload, 0);
      reloadItem.setTag("reload");
      mainItems.add(reloadItem);
    }
  }

  /**
   * Adds the Sign-in entry in the footer menu.
   */
  public void addSsoItem() {
    // When an sso entry already exists it is updated in place and keeps its footer position, so
    // calling this again does not add a duplicate.
    if (hasView() && configuration.isBillingAlternative()) {
      int titleResId;
      int iconResId;
      // isMenuVisible() is the view's sign-in state.
      if(view.isMenuVisible()) {
        titleResId = R.string.sp_profile;
      } else {
        // When signed out, LabelResolver supplies the string resource id for the label.
        titleResId = getDefaultAvatar();
      }
      if (view.isMenuVisible()) {
        iconResId = R.drawable.sso_profile;
      } else {
        iconResId = R.drawable.sso_sign_in;
      }
      String label = activity.getString(titleResId);
      ResideMenuItem item = findSsoItem();
      if (item == null) {
        item = view.createMenuItem(label, iconResId, 1);
        item.setTag("sso");
        footerItems.add(item);
      } else {
        item.setIcon(iconResId);
        item.setTitle(label);
      }
    }
  }

  private int getDefaultAvatar() {
    return new LabelResolver().getLoginLabel(activity);
  }

  /**
   * Returns the first footer entry tagged sso, or null when there is none.
   */
  private ResideMenuItem findSsoItem() {
    ResideMenuItem item = null;
    for (ResideMenuItem searchItem : footerItems) {
      if (searchItem.getTag() != null && searchItem.getTag().equals("sso")) {
        item = searchItem;
        break;
      }
    }
    return item;
  }

  /**
   * Adds the subscriptions entry and updates its visibility from the user's purchases.
   */
  public void loadSubscriptions() {
    if (hasView()) {
      // Only one subscriptions entry is ever added; repeated calls reuse it and just load
      // purchases again.
      if (!hasSubscriptionsItem()) {
        addSubscriptionsItem();
      }
      // Visibility follows the purchase load outcome. The entry is hidden when issues load or on
      // error, and shown when the list is empty or when issues are ready, legacy or not. Each
      // change pushes both menus again.
      IssuePurchasePresenter.ViewCallback callback = new IssuePurchasePresenter.ViewCallback() {

        @Override
        public void onEmpty() {
          showSubscriptions();
        }

        @Override
        public void onIssuesLoaded(List<StoreProduct> products) {
          hideSubscriptions();
        }

        @Override
        public void onLegacyIssuesReady(
            List<StoreProduct> products,
            Map<StoreProduct, PurchasedTransaction> transactions,
            Map<StoreProduct, ProductPrice> details) {
          showSubscriptions();
        }

        @Override
        public void onError(PurchaseError error) {
          hideSubscriptions();
        }

        @Override
        public void onIssuesReady(
            List<StoreProduct> products,
            Map<StoreProduct, NamedValue> transactions,
            Map<StoreProduct, ProductPrice> details) {
          showSubscriptions();
        }

        /**
         * Hides the subscriptions entry
         */
        private void hideSubscriptions() {
          try {
            // findSubscriptionsItem throws when the lists were cleared in the meantime, for
            // example by a refreshMenus with no view; the exception is only printed.
            findSubscriptionsItem().setVisibility(View.GONE);
            showMenus();
          } catch (MissingItemException e) {
            ThrowableExtension.printStackTrace(e);
          }
        }

        /**
         * Show the subscriptions entry
         */
        private void showSubscriptions() {
          try {
            findSubscriptionsItem().setVisibility(View.VISIBLE);
            showMenus();
          } catch (MissingItemException e) {
            ThrowableExtension.printStackTrace(e);
          }
        }
      };

      // A service the view already holds is used directly, without waiting for a connection.
      BillingSPService service = view.getBillingService();
      if (service == null) {
        new ServiceConnection() {

          @Override
          public void onServiceConnected(ComponentName name, IBinder service) {
            BillingBinder binder = (BillingBinder) service;
            final BillingSPService connectedService = binder.getService();
            loadPurchases(connectedService, callback);
          }

          @Override
          public void onServiceDisconnected(ComponentName name) {
            // nothing to do on disconnection
          }
        };
      } else {
        loadPurchases(service, callback);
      }
    }
  }

  /**
   * Each call builds a new IssuePurchasePresenter bound to the given callback and loads with the
   * application context rather than the activity.
   */
  private void loadPurchases(BillingSPService service, final IssuePurchasePresenter.ViewCallback callback) {
    IssuePurchasePresenter issuePurchasePresenter =
        new IssuePurchasePresenter(sessionManager, service, billingConnector, callback);
    issuePurchasePresenter.loadIssues(activity.getApplicationContext());
  }

  private void addSubscriptionsItem() {
    if (footerItems != null) {
      ResideMenuItem subscriptionsItem = view.createMenuItem(
          activity.getString(R.string.sp_subscriptions), R.drawable.ic_newsstand, 1);
      subscriptionsItem.setTag("subscriptions");
      footerItems.add(subscriptionsItem);
    }
  }

  /**
   * Searches the subscriptions menu item.
   */
  private ResideMenuItem findSubscriptionsItem() throws MissingItemException {
    // Throws MissingItemException instead of returning null, so callers must handle the case where
    // there is no subscriptions entry.
    if (footerItems != null) {
      for (ResideMenuItem menuItem : footerItems) {
        if (menuItem.getTag() != null && menuItem.getTag().equals("subscriptions")) {
          return menuItem;
        }
  }
    }
    throw new MissingItemException();
  }

  /**
   * Checks if there is already a subscriptions menu item.
   */
  private boolean hasSubscriptionsItem() {
    if (footerItems != null) {
      for (ResideMenuItem menuItem : footerItems) {
        if (menuItem.getTag() != null && menuItem.getTag().equals("subscriptions")) {
          return true;
        }
}
    }
    return false;
  }

  /**
   * Hides the menu when it is open, otherwise leaves the app.
   */
  public void onClose(ResideMenuActivity activity) {
    // With the menu closed this leaves the app, or returns to the app list when platform billing
    // is enabled; with it open it only hides the menu.
    if (view != null) {
      if (!view.isMenuOpen()) {
        if (configuration != null && configuration.isPlatformBillingEnabled()) {
          clearApplication();
        } else {
          if (activity != null) {
            activity.finish();
          }
        }
      } else {
        if (activity != null) {
          activity.hideMenuIfShown();
        }
      }
    }
}

  /**
   * Checked signal from findSubscriptionsItem that the footer has no subscriptions entry. It is an
   * inner class, so each instance belongs to a presenter.
   */
  public class MissingItemException extends Exception {

  }

}
