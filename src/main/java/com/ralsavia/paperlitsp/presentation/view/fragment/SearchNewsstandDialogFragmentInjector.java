/*
 * Static setters that assign SearchNewsstandDialogFragment's searchPresenter and imageLoader
 * fields directly, with no checks on the values passed.
 */
package com.ralsavia.paperlitsp.presentation.view.fragment;

import com.ralsavia.paperlitsp.presentation.presenters.IssueActionLauncher;
import com.ralsavia.paperlitsp.presentation.presenters.SearchNewsstandPresenter;

/**
 * setImageLoader fills the field named imageLoader with an IssueActionLauncher.
 */
@SuppressWarnings({"ConstantConditions", "unused"})
public final class SearchNewsstandDialogFragmentInjector {

  // The host must not be null, or the field write throws a NullPointerException.
  public static void setSearchPresenter(
      SearchNewsstandDialogFragment host,
      SearchNewsstandPresenter searchPresenter) { host.searchPresenter = searchPresenter; }

  public static void setImageLoader(
      SearchNewsstandDialogFragment host,
      IssueActionLauncher imageLoader) { host.imageLoader = imageLoader; }
}
