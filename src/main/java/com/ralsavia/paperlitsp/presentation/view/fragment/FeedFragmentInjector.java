/*
 * Writes dependencies directly into a FeedFragment's fields through static setters, one per field.
 * Each setter assigns the value as given, with no checks.
 */
package com.ralsavia.paperlitsp.presentation.view.fragment;

import com.ralsavia.paperlitcore.configuration.AppConfiguration;
import com.ralsavia.paperlitcore.configuration.ConfigItemsView;
import com.ralsavia.paperlitsp.util.NativeHomeView;
import com.ralsavia.paperlitsp.presentation.presenters.IssueFeedPresenter;
import com.ralsavia.paperlitsp.presentation.view.component.ConfirmationHelper;

/**
 * Field setters for the feed fragment, each named after its field: setFragmentNavigator takes the
 * NativeHomeView, and setRefreshController the ConfirmationHelper.
 */
public final class FeedFragmentInjector {

  /**
   * Assigns the field directly, so the field must be reachable from this package.
   */
  public static void setPresenter(FeedFragment target, IssueFeedPresenter value) {
    target.presenter = value;
  }

  public static void setFragmentNavigator(FeedFragment target, NativeHomeView value) {
    target.fragmentNavigator = value;
  }

  public static void setAppConfig(FeedFragment target, AppConfiguration value) {
    target.appConfig = value;
  }

  public static void setThemeManager(FeedFragment target, ConfigItemsView value) {
    target.themeManager = value;
  }

  public static void setRefreshController(FeedFragment target, ConfirmationHelper value) {
    target.refreshController = value;
  }
}
