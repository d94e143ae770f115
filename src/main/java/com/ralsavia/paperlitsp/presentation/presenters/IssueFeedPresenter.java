/*
 * Loads feed pages from a FeedRepository for the current pageIndex and maps each repository
 * callback onto the FeedListView. onAttach starts the repository, and onDetach stops it and drops
 * the view. onStart requests the current page, while setPage and the reload methods reset the
 * repository before fetching. Each private show method checks the view for null because callbacks
 * can arrive after onDetach, and most of them end by restoring the empty state.
 */
package com.ralsavia.paperlitsp.presentation.presenters;

import android.content.Context;

import com.ralsavia.paperlitcore.domain.ArticleList;
import com.ralsavia.paperlitcore.domain.error.PurchaseError;
import com.ralsavia.paperlitsp.domain.interactor.FeedRepository;
import com.ralsavia.paperlitsp.presentation.view.FeedListView;

/**
 * Deals with feed loading
 */
public class IssueFeedPresenter implements Lifecycle {

    private final FeedRepository repository;
    /**
     * Starts at 0, so selectPage(0) on a new presenter loads nothing.
     */
    private int pageIndex;
    private FeedListView view;
    /**
     * A loaded feed replaces the list and an appended feed adds to it; empty, failed and error
     * outcomes fall back to placeholder states.
     */
    private FeedRepository.FeedCallback feedListener = new FeedRepository.FeedCallback() {
        @Override
        public void onFeedLoaded(final ArticleList feed) {
            IssueFeedPresenter.this.showIssue(feed);
        }
        @Override
        public void onFeedAppended(final ArticleList feed) {
            IssueFeedPresenter.this.updateIssue(feed);
        }

        @Override
        public void onLoadingStarted() {
            IssueFeedPresenter.this.showFeedLoading();
        }

        @Override
        public void onFeedEmpty() {
            IssueFeedPresenter.this.showEmptyFeed();
        }

        @Override
        public void onFeedFailed() {
            IssueFeedPresenter.this.showFeedError();
        }

        @Override
        public void onError(final PurchaseError error) {
            IssueFeedPresenter.this.showErrorMessage(error);
        }
    };

    public IssueFeedPresenter(final FeedRepository repository) {
        this.repository = repository;
    }

    public void setView(final FeedListView view) {
        this.view = view;
    }

    public void onAttach(Context context) {
        repository.start();
    }

    public void selectPage(final int page) {
        if (page != pageIndex) {
            setPage(page);
        }
    }

    public void setPage(final int page) {
        // Unlike selectPage, this always reloads, and it uses view without a null check, so a view
        // must already be set.
        pageIndex = page;
        loadFeed(false);

        showLoading();
        view.hideLoading();
    }

    private void showLoading() {
        view.showLoading();
    }

    public void loadFeed(boolean forceFetch) {
        hideSpinner();

        reloadFeed(forceFetch);
    }

    public void reloadFeed(final boolean forceFetch) {
        // The repository is reset before every fetch made here, unlike onStart's requestFeed,
        // which loads the page without a reset.
        repository.reset();

        fetchPage(forceFetch);
    }

    public void onStart() {
        requestFeed();
    }

    private void hideSpinner() {
        if (view != null) {
            view.hideProgress();
        }
    }

    private void hideError() {
        if (view != null) {
            view.showEmptyState();
        }
    }

    private void fetchPage(final boolean forceFetch) {
        repository.loadPage(pageIndex, feedListener, forceFetch);
    }
    private void requestFeed() {
        repository.loadPage(pageIndex, feedListener);
    }

    @Override
    public void onDetach() {
        view = null;
        repository.stop();
    }

    private void showFeedError() {
        if (view != null) {
            view.showRefreshPrompt();
        }
        hideError();
    }

    /**
     * The appended articles are on screen: the loading indicator goes.
     */
    public void onFeedRendered() {
        if (view != null) {
            view.hideLoading();
        }
    }

    public int getPageIndex() {
        return pageIndex;
    }
    private void showEmptyFeed() {
        if (view != null) {
            view.renderNoFeedList();
        }
        hideError();
    }

    private void showFeedLoading() {
        if (view != null) {
            view.showChannelTitle();
        }
    }

    private void showIssue(ArticleList feed) {
        if (view != null) {
            view.showFeed(feed);
        }
        hideError();
    }

    private void updateIssue(final ArticleList feed) {
        if (view != null) {
            view.appendFeed(feed);
        }
    }

    private void showErrorMessage(final PurchaseError error) {
        if (view != null) {
            view.showMessage(error.getMessage());
        }
        // An error shows its message and then the empty-feed layout, so the user sees both the
        // message and the no-feed state.
        showEmptyFeed();
    }
}
