/*
 * Implemented by IssueListUseCaseImpl, which hands itself to both loaders and to
 * IssueListRefresher; the refresher reads the id and key to decide whether to run it again.
 */
package com.ralsavia.paperlitsp.business.interactor;

/**
 * The use case that owns the issue list loaders and the refresher: they read its publication, and
 * running it loads that publication again.
 */
public interface IssueListLoaderHost extends Runnable {

    String getPublicationId();

    /**
     * Key of the publication from the first load, or null before any load.
     */
    String getPublicationKey();

    void notifyChanged();

    /**
     * In IssueListUseCaseImpl this defers to IssueListRefresher, so it does nothing until both the
     * publication id and the key are set.
     */
    void refresh();
}
