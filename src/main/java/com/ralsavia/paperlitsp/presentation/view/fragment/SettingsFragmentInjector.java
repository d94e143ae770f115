/*
 * Static setters that write SettingsFragment's six package-visible dependency fields directly:
 * image loading, app configuration, theme configuration, the local broadcast manager, storage and
 * notification setup.
 */
package com.ralsavia.paperlitsp.presentation.view.fragment;

import android.support.v4.content.LocalBroadcastManager;

import com.ralsavia.paperlitcore.configuration.AppConfiguration;
import com.ralsavia.paperlitcore.configuration.ConfigItemsView;
import com.ralsavia.paperlitcore.manager.StorageManager;
import com.ralsavia.paperlitsp.app.services.NotificationSetup;
import com.ralsavia.reader.n.drawable.BitmapDrawableLoader;

/**
 * Field setters for SettingsFragment; each setter is named after the field it assigns, not its
 * type, such as setStorageHelper with StorageManager.
 */
@SuppressWarnings({"ConstantConditions", "unused"})
public final class SettingsFragmentInjector {

  // No setter validates its value; null is stored as given.
  public static void setImageProvider(
      SettingsFragment host,
      BitmapDrawableLoader imageProvider) { host.imageProvider = imageProvider; }

  public static void setConfiguration(
      SettingsFragment host,
      AppConfiguration configuration) { host.configuration = configuration; }

  public static void setThemeManager(
      SettingsFragment host,
      ConfigItemsView themeManager) { host.themeManager = themeManager; }

  // The broadcast manager arrives as an instance rather than being looked up through
  // LocalBroadcastManager.getInstance, so the caller chooses which one the fragment uses.
  public static void setBroadcastManager(
      SettingsFragment host,
      LocalBroadcastManager broadcastManager) { host.broadcastManager = broadcastManager; }

  public static void setStorageHelper(
      SettingsFragment host,
      StorageManager storageHelper) { host.storageHelper = storageHelper; }

  public static void setPushManager(
      SettingsFragment host,
      NotificationSetup pushManager) { host.pushManager = pushManager; }
}
