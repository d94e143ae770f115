/*
 * Runs a newsstand search and stores its results in a shared model. attachView supplies the view
 * and model and restores the result callback. search reads the query from the view and checks the
 * network. It then asks the interactor for results, using the first publication id of the purchase
 * session. On success the callback maps the results, stores them with a page value summed from
 * their ranks, and clears the loading message. onDetach drops the view and the callback but keeps
 * the model, so onAttach can later tell from the page whether results already exist.
 */
package com.ralsavia.paperlitsp.presentation.presenters;

import android.content.Context;

import com.ralsavia.billing.services.BillingManager;
import com.ralsavia.paperlitcore.domain.SearchResultList;
import com.ralsavia.paperlitcore.domain.error.PurchaseError;
import com.ralsavia.paperlitcore.purchase.PurchaseManager;
import com.ralsavia.paperlitcore.manager.StringUtils;
import com.ralsavia.paperlitsp.business.interactor.ArticleInteractor;
import com.ralsavia.paperlitsp.util.Injector;
import com.ralsavia.paperlitsp.model.SearchIssueModel;
import com.ralsavia.paperlitsp.presentation.factory.SearchIssueFactory;
import com.ralsavia.paperlitsp.presentation.view.SearchNewsstandView;
import com.ralsavia.paperlitsp.presentation.view.model.SearchNewsstandModel;
import com.ralsavia.reader.support.RalsaviaUtilities;

import java.util.Collections;
import java.util.List;

/**
 * Presenter for search; its factory, interactor, billing and session fields are set by member
 * injection in the constructor.
 */
public class SearchNewsstandPresenter implements Lifecycle {

    private SearchNewsstandView view;

    /**
     * These four fields are package-private with no modifier, and the injector call in the
     * constructor fills them.
     */
    SearchIssueFactory searchResults;

    ArticleInteractor searchService;

    BillingManager billingService;

    /**
     * Used only to read the session's first publication id, which search passes to the interactor
     * as its session argument.
     */
    PurchaseManager searchCache;

    private SearchNewsstandModel model;

    /**
     * Final, so attachView can always point searchCallback back at it after onDetach has cleared
     * searchCallback.
     */
    private final ArticleInteractor.ArticleCallback resultsCallback = new ArticleInteractor.ArticleCallback() {

        @Override
        public void onSuccess(SearchResultList results) {

            // On success, we create records in the interface
            List<SearchIssueModel> issues = searchResults.buildIssues("", results, null);
            // Results are stored in the model before the loading message is cleared.
            updateResults(issues);
            hideLoading();
        }

        @Override
        public void onError(PurchaseError error) {
            // An error leaves the model and its page untouched and only shows the message, if a
            // view is attached.
            showError(error);
        }
    };

    /**
     * The callback actually handed to the interactor; it starts as resultsCallback.
     */
    private ArticleInteractor.ArticleCallback searchCallback = resultsCallback;

    public SearchNewsstandPresenter() {
        Injector.inject(this);
    }

    public void onAttach(Context context) {
        // A positive page means results were already produced earlier, so the loading UI is
        // cleared on reattach; model must be attached first.
        if (model.getPage() > 0) {
            hideLoading();
        }
    }

    public void attachView(SearchNewsstandView view, SearchNewsstandModel model) {
        this.view = view;
        this.model = model;
        // Restores the callback that onDetach nulled, so searches after a reattach report back
        // again.
        this.searchCallback = resultsCallback;
    }

    public void search() {

        // Needs an attached view, since the query, the context and the progress calls all come
        // from it.
        String query = view.getMessage();

        // Without network the results are cleared instead of querying; an empty query with network
        // does nothing at all.
        if (!RalsaviaUtilities.isNetworkConnected(view.getContext())) {
            showEmptyResults();
        } else if (!StringUtils.isEmpty(query)) {
            // onRetry and hideProgress both run before the request is sent.
            view.onRetry();
            view.hideProgress();

            // The interactor receives the first publication id of the current purchase session,
            // not a session object.
            String session = searchCache.getSession().getFirstPublicationId();
            loadSearch(session, query);
       }
    }

    private void showEmptyResults() {
        // Stores an empty list, which also resets the page to 0.
        updateResults(Collections.EMPTY_LIST);
        hideLoading();
    }

    private void loadSearch(String session, String query) {
        searchService.load(session, query, searchCallback);
    }

    private void updateResults(List<SearchIssueModel> issues) {
        // The list is stored first; the page value is then derived from the same list.
        model.setSearchResults(issues);

        // The page value is the sum of the issue ranks, not the item count; e.g. ranks 2 and 3
        // give page 5.
        int page = countResults(issues);
        model.setPage(page);
    }

    private void hideLoading() {
        // The view may be gone when a callback lands after onDetach; the model update has already
        // happened by then.
        if (view != null) {
            view.clearMessage();
            view.showEmptyState();
        }
    }

    private void showError(PurchaseError error) {
        if (view != null) {
            view.showMessage(error.getMessage());
        }
    }

    private int countResults(List<SearchIssueModel> issues) {
        // An empty list gives 0, so after showEmptyResults the page is 0 and onAttach leaves the
        // loading UI alone.
        int count = 0;
        for (SearchIssueModel issue : issues) {
            count = count + issue.getRank();
        }

        return count;
    }

    @Override
    public void onDetach() {
        // The model is kept, so its page survives detach and onAttach can read it.
        view = null;
        // Clearing the callback means a search started after detach passes null to the interactor.
        searchCallback = null;
    }
}
