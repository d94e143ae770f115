/*
 * Assigns an IssueSelectionPagerAdapter's package-private presenter from outside the class.
 */
package com.ralsavia.paperlitsp.presentation.view.adapter;

import com.ralsavia.paperlitsp.presentation.view.ListLayoutProvider;

public final class PagerAdapterInjector {

  public static void setPresenter(IssueSelectionPagerAdapter injectable, ListLayoutProvider presenter) {
    injectable.presenter = presenter;
  }
}
