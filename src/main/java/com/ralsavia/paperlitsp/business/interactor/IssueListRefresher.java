/*
 * Gates a reload of the host on state left by its earlier load and, when the reload is allowed,
 * dispatches the host itself as a background task.
 */
package com.ralsavia.paperlitsp.business.interactor;

import com.ralsavia.paperlitcore.api.RalsaviaService;
import com.ralsavia.reader.executor.TaskDispatcher;

/**
 * Loads the host's publication again once it has loaded it a first time. After that first load
 * the host answers through its remote loader, which reports the data as restored, and the host
 * compares the publication key with the one it loaded first and calls notifyChanged when it
 * differs. The service is the one the host's loaders read through.
 */
class IssueListRefresher {

    private final IssueListLoaderHost host;
    private final TaskDispatcher executor;

    IssueListRefresher(IssueListLoaderHost host, RalsaviaService service, TaskDispatcher executor) {
        this.host = host;
        this.executor = executor;
    }

    void refresh() {
        // The id is null before any loadIssues call, and the key is null before the first loaded
        // result or after reset, so in those states a refresh is skipped without notice.
        if (host.getPublicationId() != null && host.getPublicationKey() != null) {
            // With IssueListUseCaseImpl as host, run() reuses the stored publication id and
            // whichever loader is active at that moment.
            executor.execute(host);
        }
    }
}
