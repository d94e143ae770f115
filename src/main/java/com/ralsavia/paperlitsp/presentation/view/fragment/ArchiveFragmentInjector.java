/*
 * Static setters that write dependencies straight into the package-visible fields of an
 * ArchiveIssueSelectionFragmentTablet, one field per setter, so code holding the host and the
 * value can fill it from outside the fragment.
 */
package com.ralsavia.paperlitsp.presentation.view.fragment;

import com.ralsavia.paperlitcore.configuration.ConfigItemsView;
import com.ralsavia.paperlitsp.presentation.factory.LibraryIssueFactory;
import com.ralsavia.paperlitsp.presentation.presenters.IssueSelectionPresenter;
import com.ralsavia.paperlitsp.presentation.view.ListLayoutProvider;
import com.ralsavia.reader.callbacks.ReaderCallbacks;

@SuppressWarnings({"ConstantConditions", "unused"})
public final class ArchiveFragmentInjector {

  // No setter checks its arguments: a null value is stored as given, and calling a setter twice
  // keeps only the last value.
  public static void setSelectionPresenter(
      ArchiveIssueSelectionFragmentTablet host,
      IssueSelectionPresenter selectionPresenter) { host.selectionPresenter = selectionPresenter; }

  public static void setIssueRepository(
      ArchiveIssueSelectionFragmentTablet host,
      ReaderCallbacks issueRepository) { host.issueRepository = issueRepository; }

  public static void setConfiguration(
      ArchiveIssueSelectionFragmentTablet host,
      ConfigItemsView configuration) { host.configuration = configuration; }

  public static void setIssueModelFactory(
      ArchiveIssueSelectionFragmentTablet host,
      LibraryIssueFactory issueModelFactory) { host.issueModelFactory = issueModelFactory; }

  public static void setPanelPresenter(
      ArchiveIssueSelectionFragmentTablet host,
      ListLayoutProvider panelPresenter) { host.panelPresenter = panelPresenter; }
}
