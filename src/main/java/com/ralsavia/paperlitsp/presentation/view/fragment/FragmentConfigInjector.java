/*
 * Static setters let code in this package assign two package-visible dependency fields of
 * NativeHomeNewsstandFragment directly, one field per method. The setters make no checks, so a
 * later call replaces the earlier value.
 */
package com.ralsavia.paperlitsp.presentation.view.fragment;

import com.ralsavia.paperlitcore.configuration.ConfigItemsView;
import com.ralsavia.paperlitsp.presentation.view.ListLayoutProvider;

public final class FragmentConfigInjector {

  public static void setTemplateManager(
      NativeHomeNewsstandFragment objectImplementor, ListLayoutProvider objectImpl) {
    objectImplementor.templateManager = objectImpl;
  }

  public static void setLiveConfigurationListener(
      NativeHomeNewsstandFragment objectImplementor, ConfigItemsView objectImpl) {
    objectImplementor.liveConfigurationListener = objectImpl;
  }
}
