/*
 * Static setters that write the presenter and the dialog helper straight into SPAppListFragment's
 * package-visible fields, without checks, so the fragment can be filled from outside.
 */
package com.ralsavia.paperlitsp.presentation.view.fragment;

import com.ralsavia.paperlitsp.presentation.presenters.ContentPresenter;
import com.ralsavia.paperlitsp.presentation.view.component.ConfirmationHelper;

/**
 * Field setters for SPAppListFragment; setDialogHelper fills dialogHelper with the
 * ConfirmationHelper.
 */
@SuppressWarnings({"ConstantConditions", "unused"})
public final class SPAppListFragmentInjector {

  public static void setPresenter(
      SPAppListFragment host,
      ContentPresenter presenter) { host.presenter = presenter; }

  public static void setDialogHelper(
      SPAppListFragment host,
      ConfirmationHelper dialogHelper) { host.dialogHelper = dialogHelper; }
}
