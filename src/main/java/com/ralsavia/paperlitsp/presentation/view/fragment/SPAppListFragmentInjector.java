package com.ralsavia.paperlitsp.presentation.view.fragment;

import com.ralsavia.paperlitsp.presentation.presenters.ContentPresenter;
import com.ralsavia.paperlitsp.presentation.view.component.ConfirmationHelper;

/**
 * Field setters for SPAppListFragment; the names setAdapter and dialogHelper do not match each
 * other.
 */
@SuppressWarnings({"ConstantConditions", "unused"})
public final class SPAppListFragmentInjector {

  public static void setPresenter(
      SPAppListFragment host,
      ContentPresenter presenter) { host.presenter = presenter; }

  public static void setAdapter(
      SPAppListFragment host,
      ConfirmationHelper dialogHelper) { host.dialogHelper = dialogHelper; }
}
