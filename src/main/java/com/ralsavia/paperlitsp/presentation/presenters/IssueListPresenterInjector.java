/*
 * Static setters that write the package-private store and mapper fields of an
 * IssueListPresenterImpl, so they can be filled after construction.
 */
package com.ralsavia.paperlitsp.presentation.presenters;

import com.ralsavia.paperlitsp.business.interactor.IssueInteractor;
import com.ralsavia.paperlitsp.presentation.factory.PublicationMapper;

public final class IssueListPresenterInjector {

    public static void setStore(IssueListPresenterImpl target, IssueInteractor store) {
        target.store = store;
    }

    public static void setMapper(IssueListPresenterImpl target, PublicationMapper mapper) {
        target.mapper = mapper;
    }
}
