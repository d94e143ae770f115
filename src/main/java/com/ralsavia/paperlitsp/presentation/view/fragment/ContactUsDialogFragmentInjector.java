package com.ralsavia.paperlitsp.presentation.view.fragment;

import com.ralsavia.paperlitcore.configuration.AppConfiguration;
import com.ralsavia.paperlitcore.configuration.ConfigItemsView;
import com.ralsavia.paperlitsp.presentation.presenters.ContactUsPresenter;

/**
 * Field setters for the dialog. The setter names do not match the fields: setConfiguration writes
 * tintManager.
 */
public final class ContactUsDialogFragmentInjector {

  public static void setAppConfiguration(ContactUsDialogFragment target, AppConfiguration value) {
    target.configuration = value;
  }

  public static void setContactPresenter(ContactUsDialogFragment target, ContactUsPresenter value) {
    target.presenter = value;
  }

  /**
   * ConfigItemsView is stored in tintManager.
   */
  public static void setConfiguration(ContactUsDialogFragment target, ConfigItemsView value) {
    target.tintManager = value;
  }
}
