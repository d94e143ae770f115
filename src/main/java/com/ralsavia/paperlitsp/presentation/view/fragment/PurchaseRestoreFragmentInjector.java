/*
 * Static setters that assign PurchaseRestoreFragment's package-visible fields; the setter names
 * differ from the fields: setStore fills couponRedeemer, setPurchaseManager fills imageLoader and
 * setConfiguration fills settings.
 */
package com.ralsavia.paperlitsp.presentation.view.fragment;

import com.ralsavia.paperlitcore.configuration.AppConfiguration;
import com.ralsavia.reader.callbacks.ReaderCallbacks;
import com.ralsavia.reader.n.drawable.BitmapDrawableLoader;

@SuppressWarnings({"ConstantConditions", "unused"})
public final class PurchaseRestoreFragmentInjector {

  // Stored unchecked; a later call replaces the value.
  public static void setStore(
      PurchaseRestoreFragment host,
      ReaderCallbacks couponRedeemer) { host.couponRedeemer = couponRedeemer; }

  public static void setPurchaseManager(
      PurchaseRestoreFragment host,
      BitmapDrawableLoader imageLoader) { host.imageLoader = imageLoader; }

  public static void setConfiguration(
      PurchaseRestoreFragment host,
      AppConfiguration settings) { host.settings = settings; }
}
