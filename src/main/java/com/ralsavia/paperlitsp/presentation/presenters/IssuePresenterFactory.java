/*
 * Builds IssuePresenter instances for Dagger from an interactor provider and a mapper provider.
 * Each get call asks both providers afresh and constructs a new presenter, so nothing is cached
 * here.
 */
package com.ralsavia.paperlitsp.presentation.presenters;

import com.ralsavia.paperlitsp.business.interactor.IssueInteractor;
import com.ralsavia.paperlitsp.presentation.factory.PublicationMapper;

import javax.inject.Provider;

import dagger.internal.Factory;

/**
 * Instance factory for {@link IssuePresenter}.
 */
public final class IssuePresenterFactory implements Factory<IssuePresenter> {

    private final Provider<IssueInteractor> issueInteractorProvider;
    private final Provider<PublicationMapper> publicationMapperProvider;

    public IssuePresenterFactory(Provider<IssueInteractor> issueInteractorProvider, Provider<PublicationMapper> publicationMapperProvider) {
        this.issueInteractorProvider = issueInteractorProvider;
        this.publicationMapperProvider = publicationMapperProvider;
    }

    @Override
    public IssuePresenter get() {
        return newIssuePresenter();
    }

    /**
     * Provider values are passed in constructor order, interactor first and mapper second.
     */
    public IssuePresenter newIssuePresenter() {
        return new IssuePresenter(issueInteractorProvider.get(), publicationMapperProvider.get());
    }

    /**
     * Static entry point that does the same as calling the constructor.
     */
    public static IssuePresenterFactory create(Provider<IssueInteractor> issueInteractorProvider, Provider<PublicationMapper> publicationMapperProvider) {
        return new IssuePresenterFactory(issueInteractorProvider, publicationMapperProvider);
    }
}
