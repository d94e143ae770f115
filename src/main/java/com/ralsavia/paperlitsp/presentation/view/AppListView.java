/*
 * Declares what the app list screen offers its presenter: showing, updating and searching the
 * catalog, a retry prompt and empty states, login progress, and errors.
 */
package com.ralsavia.paperlitsp.presentation.view;

import android.content.Context;
import android.view.View;

import com.ralsavia.paperlitcore.domain.BundleCatalog;

/**
 * The previewer's app list (SPAppListFragment) as ContentPresenter drives it.
 */
public interface AppListView {

    Context getContext();

    View getView();

    void setSearchText(String query);

    void showRetryDialog();

    void showAppList(BundleCatalog artifacts);

    void showNoSearchResults();

    void showEmptyList();

    void updateAppList(BundleCatalog artifacts);

    void stopLoading();

    void onLoginStarted();

    void onProgressChanged(int progress, int total);

    void onLoginComplete();

    void showError(String errorMessage);
}
