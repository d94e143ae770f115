/*
 * Fills SPTableOfContentsDialogFragment's five dependency fields from outside; several parameters
 * are named differently from their fields: store goes to readerLauncher, settings to
 * coverUrlBuilder, configuration to themeManager and adapter to tocAdapterFactory.
 */
package com.ralsavia.paperlitsp.presentation.view.fragment;

import com.ralsavia.paperlitcore.configuration.ConfigItemsView;
import com.ralsavia.paperlitsp.presentation.presenters.IssueListPresenter;
import com.ralsavia.paperlitsp.presentation.view.adapter.TocElementBinder;
import com.ralsavia.reader.callbacks.ReaderCallbacks;
import com.ralsavia.reader.support.UrlResolver;

/**
 * Each setter writes the package-visible field of that type on the table-of-contents dialog.
 */
@SuppressWarnings({"ConstantConditions", "unused"})
public final class SPTableOfContentsDialogFragmentInjector {

  // Values are stored without null checks, and a repeated call keeps only the last one.
  public static void setReaderLauncher(
      SPTableOfContentsDialogFragment host,
      ReaderCallbacks store) { host.readerLauncher = store; }

  public static void setPresenter(
      SPTableOfContentsDialogFragment host,
      IssueListPresenter presenter) { host.presenter = presenter; }

  public static void setCoverUrlBuilder(
      SPTableOfContentsDialogFragment host,
      UrlResolver settings) { host.coverUrlBuilder = settings; }

  public static void setThemeManager(
      SPTableOfContentsDialogFragment host,
      ConfigItemsView configuration) { host.themeManager = configuration; }

  public static void setTocAdapterFactory(
      SPTableOfContentsDialogFragment host,
      TocElementBinder adapter) { host.tocAdapterFactory = adapter; }
}
