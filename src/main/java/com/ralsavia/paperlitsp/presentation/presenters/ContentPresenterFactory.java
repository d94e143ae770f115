/*
 * Builds a ContentPresenter on each request from a stored IssueRepository provider; get() and
 * newContentPresenter share one path.
 */
package com.ralsavia.paperlitsp.presentation.presenters;

import com.ralsavia.paperlitsp.business.interactor.IssueRepository;

import javax.inject.Provider;

import dagger.internal.Factory;

/**
 * Instance factory for {@link ContentPresenter}.
 */
public final class ContentPresenterFactory implements Factory<ContentPresenter> {

    private final Provider<IssueRepository> issueRepositoryProvider;

    public ContentPresenterFactory(Provider<IssueRepository> issueRepositoryProvider) {
        this.issueRepositoryProvider = issueRepositoryProvider;
    }

    @Override
    public ContentPresenter get() {
        // Goes through newContentPresenter, so both entry points build the presenter the same way.
        return newContentPresenter();
    }

    public ContentPresenter newContentPresenter() {
        // Provider is queried per call, so each get() yields a new presenter.
        return new ContentPresenter(issueRepositoryProvider.get());
    }

    /**
     * Equivalent to the constructor: the provider is stored but not queried, so no repository is
     * created until get().
     */
    public static ContentPresenterFactory create(Provider<IssueRepository> issueRepositoryProvider) {
        return new ContentPresenterFactory(issueRepositoryProvider);
    }
}
