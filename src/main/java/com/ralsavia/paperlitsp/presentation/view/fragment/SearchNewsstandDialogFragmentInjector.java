package com.ralsavia.paperlitsp.presentation.view.fragment;

import com.ralsavia.paperlitsp.presentation.presenters.IssueActionLauncher;
import com.ralsavia.paperlitsp.presentation.presenters.SearchNewsstandPresenter;

/**
 * setModel fills the field named imageLoader with an IssueActionLauncher.
 */
@SuppressWarnings({"ConstantConditions", "unused"})
public final class SearchNewsstandDialogFragmentInjector {

  public static void setPresenter(
      SearchNewsstandDialogFragment host,
      SearchNewsstandPresenter searchPresenter) { host.searchPresenter = searchPresenter; }

  public static void setModel(
      SearchNewsstandDialogFragment host,
      IssueActionLauncher imageLoader) { host.imageLoader = imageLoader; }
}
