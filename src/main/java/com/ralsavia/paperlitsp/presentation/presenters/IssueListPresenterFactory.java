/*
 * Dagger factory that creates a new IssueListPresenter on each get, reading the interactor and
 * mapper from their providers at that moment and using the package-private constructor from the
 * same package.
 */
package com.ralsavia.paperlitsp.presentation.presenters;

import com.ralsavia.paperlitsp.business.interactor.IssueDetailInteractor;
import com.ralsavia.paperlitsp.presentation.factory.IssueMapper;

import dagger.internal.Factory;
import javax.inject.Provider;

public final class IssueListPresenterFactory implements Factory<IssueListPresenter> {
    private final Provider<IssueDetailInteractor> interactor;
    private final Provider<IssueMapper> mapper;
    public IssueListPresenterFactory(Provider<IssueDetailInteractor> interactor, Provider<IssueMapper> mapper) {
        this.interactor = interactor;
        this.mapper = mapper;
    }

    @Override public IssueListPresenter get() {
        return new IssueListPresenter(interactor.get(), mapper.get());
    }

    /**
     * Static helper that only wraps the constructor around the given providers.
     */
    public static IssueListPresenterFactory newInstance(Provider<IssueDetailInteractor> interactor, Provider<IssueMapper> mapper) {
        return new IssueListPresenterFactory(interactor, mapper);
    }
}
