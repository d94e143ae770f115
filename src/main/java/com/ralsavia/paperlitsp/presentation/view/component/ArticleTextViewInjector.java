/*
 * Static setters that write the package-visible configItems and presenter fields of an
 * ArticleTextView directly, with no checks, so a null argument is stored as is.
 */
package com.ralsavia.paperlitsp.presentation.view.component;

import com.ralsavia.paperlitcore.configuration.ConfigItemsView;
import com.ralsavia.paperlitsp.presentation.presenters.SsoPresenter;

public final class ArticleTextViewInjector {
  public static void setConfigItems(ArticleTextView injectable, ConfigItemsView configItems) {
    injectable.configItems = configItems;
  }

  public static void setPresenter(ArticleTextView injectable, SsoPresenter presenter) {
    injectable.presenter = presenter;
  }
}
