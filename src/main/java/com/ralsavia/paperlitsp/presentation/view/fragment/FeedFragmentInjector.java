package com.ralsavia.paperlitsp.presentation.view.fragment;

import com.ralsavia.paperlitcore.configuration.AppConfiguration;
import com.ralsavia.paperlitcore.configuration.ConfigItemsView;
import com.ralsavia.paperlitsp.util.NativeHomeView;
import com.ralsavia.paperlitsp.presentation.presenters.IssueFeedPresenter;
import com.ralsavia.paperlitsp.presentation.view.component.ConfirmationHelper;

/**
 * Field setters for the feed fragment. Several names differ from their fields: storage goes to
 * fragmentNavigator, and viewComponent goes to refreshController.
 */
public final class FeedFragmentInjector {

  public static void setPresenter(FeedFragment target, IssueFeedPresenter value) {
    target.presenter = value;
  }

  public static void setStorage(FeedFragment target, NativeHomeView value) {
    target.fragmentNavigator = value;
  }

  public static void setAppSettings(FeedFragment target, AppConfiguration value) {
    target.appConfig = value;
  }

  public static void setConfiguration(FeedFragment target, ConfigItemsView value) {
    target.themeManager = value;
  }

  /**
   * The ConfirmationHelper is stored as refreshController.
   */
  public static void setViewComponent(FeedFragment target, ConfirmationHelper value) {
    target.refreshController = value;
  }
}
