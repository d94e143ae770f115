package com.ralsavia.paperlitsp.presentation.view.fragment;

import com.ralsavia.paperlitcore.configuration.ConfigItemsView;
import com.ralsavia.paperlitsp.presentation.presenters.IssuePresenter;
import com.ralsavia.paperlitsp.presentation.view.ListLayoutProvider;

/**
 * Static setters write the host's package-visible fields directly; each setter and parameter is
 * named after the field it fills.
 */
@SuppressWarnings({"ConstantConditions", "unused"})
public final class PublicationSelectionFragmentInjector {

  public static void setPresenter(
      PublicationSelectionFragment host,
      IssuePresenter presenter) { host.presenter = presenter; }

  public static void setViewHelper(
      PublicationSelectionFragment host,
      ListLayoutProvider viewHelper) { host.viewHelper = viewHelper; }

  public static void setThemeStyler(
      PublicationSelectionFragment host,
      ConfigItemsView themeStyler) { host.themeStyler = themeStyler; }
}
