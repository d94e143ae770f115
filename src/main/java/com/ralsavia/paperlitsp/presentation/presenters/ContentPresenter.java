/*
 * Presents a searchable list of app bundles by asking an IssueRepository to load content for the
 * current query and routing its callbacks to an AppListView. One listener object forwards every
 * repository event to private handlers, and each handler does nothing once the view is gone.
 * attachView must come before reload, search or load, because those touch the view without a null
 * check. onDetach clears the view and releases the repository. The presenter also keeps the bundle
 * the user selected and can broadcast its identifiers locally.
 */
package com.ralsavia.paperlitsp.presentation.presenters;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.ViewGroup;

import com.ralsavia.paperlitcore.domain.BundleCatalog;
import com.ralsavia.paperlitcore.domain.BundleInfo;
import com.ralsavia.paperlitcore.domain.error.PurchaseError;
import com.ralsavia.paperlitsp.business.interactor.IssueRepository;
import com.ralsavia.paperlitsp.presentation.view.AppListView;
import com.ralsavia.reader.support.RalsaviaUtilities;

public class ContentPresenter implements Lifecycle {

    private final IssueRepository loader;
    private AppListView view;
    /**
     * Current search text. It is null until search is called and is passed unchanged to the
     * repository on every load, reloads included.
     */
    private String query;

    private BundleInfo application;

    /**
     * Keeping the listener in a field gives the repository the same object on each load and
     * subscribe call.
     */
    private IssueRepository.Listener listener = new IssueRepository.Listener() {
        @Override
        public void onContentResult(BundleCatalog catalog) {
            ContentPresenter.this.onContentResult(catalog);
        }

        @Override
        public void onError(PurchaseError error) {
            ContentPresenter.this.onError(error);
        }

        @Override
        public void onItemLoaded(BundleCatalog catalog) {
            ContentPresenter.this.onItemLoaded(catalog);
        }

        @Override
        public void onComplete() {
            ContentPresenter.this.onComplete();
        }

        @Override
        public void onFailure() {
            ContentPresenter.this.onFailure();
        }
    };

    public ContentPresenter(IssueRepository loader) {
        this.loader = loader;
    }

    public void attachView(AppListView view) {
        this.view = view;
    }

    /**
     * Shows the loading state and the current query, then loads the content again.
     */
    public void reload(Context context) {
        view.onLoginStarted();
        view.setSearchText(query);
        load(false);
    }

    public void onStart() {}

    /**
     * Clean up.
     */
    @Override
    public void onDetach() {
        view = null;
        loader.release();
    }

    /**
     * Loads the content.
     */
    public void load(boolean reload) {
        loadContent(reload);
    }

    /**
     * Requests a query on search field.
     *
     * @param query the search keyword.
     */
    public void search(String query) {
        this.query = query;
        // The view's root is cast to ViewGroup so the keyboard can be hidden, so getView() must
        // return one.
        RalsaviaUtilities.hideKeyboard(view.getContext(), (ViewGroup) view.getView());
        loadContent(false);
    }

    /**
     * Cancel search and proceed with an empty query
     */
    public void clearSearch() {
        // An empty query makes onContentResult report an empty list rather than no search results.
        search("");
    }

    /**
     * Refresh the content
     **/
    public void refresh() {
        // Unlike load, refresh only subscribes the listener again: it neither resets the
        // repository nor shows the loading state.
        subscribe();
    }

    private void showLoading() {
        view.onLoginStarted();
    }

    private void loadContent(boolean reload) {
        showLoading();
        fetch(reload);
    }

    private void fetch(boolean reload) {
        loader.reset();
        loader.load(listener, query, reload);
    }

    private void subscribe() {
        loader.subscribe(listener);
    }

    private void onContentResult(BundleCatalog catalog) {
        if (view != null) {
            // An empty catalog is reported in one of two ways: with no query, for example after
            // clearSearch, it shows an empty list; with a query such as "news" it shows no search
            // results.
            if (!catalog.hasBundles()) {
                if (TextUtils.isEmpty(query)) {
                    view.showEmptyList();
                } else {
                    view.showNoSearchResults();
                }
            } else {
                view.showAppList(catalog);
            }
        }
    }

    private void onFailure() {
        if (view != null) {
            view.showRetryDialog();
        }
    }

    private void onComplete() {
        if (view != null) {
            view.stopLoading();
        }
    }

    private void onItemLoaded(BundleCatalog catalog) {
        if (view != null) {
            view.updateAppList(catalog);
        }
    }

    private void onError(PurchaseError error) {
        if (view != null) {
            view.showError(error.getMessage());
        }
    }

    /**
     * Attach the selected app as the current app.
     */
    public void setApplication(BundleInfo app) {
        application = app;
    }

    public BundleInfo getApplication() {
        return application;
    }

    /**
     * Broadcasts the selection of the current application.
     */
    public void openApplication(Context context) {
        // Nothing is sent until setApplication has stored a bundle, or after it was set back to
        // null. The three identifiers go as extras under fixed keys on a local broadcast, which
        // only receivers in this process get.
        if (application != null && context != null) {
            String firebaseUrl = application.getFirebaseUrl();
            String projectId = application.getProjectId();
            String bundleId = application.getBundleId();
            Intent signInIntent = new Intent("SPSignInActivity.applicationSelected");
            signInIntent.putExtra("FirebaseService.firebaseUrl", firebaseUrl);
            signInIntent.putExtra("projectId", projectId);
            signInIntent.putExtra("bundleId", bundleId);
            LocalBroadcastManager.getInstance(context).sendBroadcast(signInIntent);
        }
    }
}
