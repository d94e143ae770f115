package com.ralsavia.paperlitsp.business.interactor;

import com.ralsavia.paperlitcore.api.ApiException;
import com.ralsavia.paperlitcore.api.RalsaviaService;
import com.ralsavia.paperlitcore.domain.ArticleList;
import com.ralsavia.reader.executor.TaskDispatcher;

import java.io.IOException;

/**
 * Clears the cache when the key stored locally differs from the key the server reports for the
 * current version.
 */
class CacheCleanupTask implements Interactor {

    private final CacheStore cacheStore;

    private final RalsaviaService service;

    private TaskDispatcher dispatcher;

    /**
     * Constructs a {@link CacheCleanupTask}.
     *
     * @param cacheStore the cache store
     * @param service the Ralsavia service
     * @param dispatcher the dispatcher running the task
     */
    CacheCleanupTask(CacheStore cacheStore, RalsaviaService service, TaskDispatcher dispatcher) {
        super();
        this.cacheStore = cacheStore;
        this.service = service;
        this.dispatcher = dispatcher;
    }

    /**
     * Queues the check on the dispatcher; the caller gets no result or error back.
     */
    public void schedule() {
        dispatcher.execute(this);
    }

    @Override
    public void run() {
        try {
            // Retrieves the current cache version.
            int currentVersion = this.cacheStore.getVersion();

            // Nothing is checked when the version is zero.
            if (currentVersion != 0) {
                // The cache version is used as the section ID of the request.
                ArticleList serverList = service.fetchSectionById(currentVersion);
                // Compares the stored key with the one returned from
                // the server.
                String serverKey = serverList.getTimestamp();
                String cacheKey = this.cacheStore.getStoredKey();
                // The server key is dereferenced, so a null server key throws, and that exception
                // is not caught here.
                if (! serverKey.equals(cacheKey)) {
                    // If they differ, the cache is cleared out.
                    this.cacheStore.clear();
                }
            }
        }
        catch (IOException x) {
            // Errors are ignored: the cache is left as it is.
        }
        catch (ApiException x) {
            // Errors are ignored: the cache is left as it is.
        }
    }

}
