package com.ralsavia.paperlitsp.presentation.view.fragment;

import com.ralsavia.paperlitcore.configuration.AppConfiguration;
import com.ralsavia.paperlitcore.configuration.ConfigItemsView;

/**
 * Each setter is named after its field: setTintManager fills tintManager, and setConfiguration
 * fills the AppConfiguration field.
 */
public final class CreditsDialogFragmentInjector {

  public static void setTintManager(CreditsDialogFragment target, ConfigItemsView value) {
    target.tintManager = value;
  }

  /**
   * An AppConfiguration value goes into configuration.
   */
  public static void setConfiguration(CreditsDialogFragment target, AppConfiguration value) {
    target.configuration = value;
  }
}
