package com.ralsavia.paperlitsp.presentation.view.fragment;

import com.ralsavia.paperlitcore.configuration.AppConfiguration;
import com.ralsavia.paperlitcore.configuration.ConfigItemsView;
import com.ralsavia.paperlitsp.presentation.presenters.ContactUsPresenter;

/**
 * Field setters for the dialog, each named after the field it writes: setTintManager writes the
 * ConfigItemsView into tintManager.
 */
public final class ContactUsDialogFragmentInjector {

  public static void setConfiguration(ContactUsDialogFragment target, AppConfiguration value) {
    target.configuration = value;
  }

  public static void setPresenter(ContactUsDialogFragment target, ContactUsPresenter value) {
    target.presenter = value;
  }

  /**
   * ConfigItemsView is stored in tintManager.
   */
  public static void setTintManager(ContactUsDialogFragment target, ConfigItemsView value) {
    target.tintManager = value;
  }
}
