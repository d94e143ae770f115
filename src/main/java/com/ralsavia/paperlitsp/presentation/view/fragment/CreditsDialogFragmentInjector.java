package com.ralsavia.paperlitsp.presentation.view.fragment;

import com.ralsavia.paperlitcore.configuration.AppConfiguration;
import com.ralsavia.paperlitcore.configuration.ConfigItemsView;

/**
 * The names are crossed: setConfiguration fills tintManager, and setPresenter fills the
 * AppConfiguration field.
 */
public final class CreditsDialogFragmentInjector {

  public static void setConfiguration(CreditsDialogFragment target, ConfigItemsView value) {
    target.tintManager = value;
  }

  /**
   * An AppConfiguration value goes into configuration.
   */
  public static void setPresenter(CreditsDialogFragment target, AppConfiguration value) {
    target.configuration = value;
  }
}
