/*
 * load() bumps the generation, remembers the query and runs fetch() on the dispatcher, which pages
 * through the service and routes every answer through post(). post() checks the generation on the
 * runner, so only the newest load reaches its listener; reset() also forgets the catalog, while
 * release() keeps it. The stored catalog is built on the runner: the first answer sets it, later
 * answers merge into it, and subscribe() replays it.
 */
package com.ralsavia.paperlitsp.domain.interactor;

import android.text.TextUtils;

import com.ralsavia.paperlitcore.api.ApiException;
import com.ralsavia.paperlitcore.api.RalsaviaService;
import com.ralsavia.paperlitcore.domain.BundleCatalog;
import com.ralsavia.paperlitcore.domain.error.PurchaseError;
import com.ralsavia.paperlitsp.business.interactor.IssueRepository;
import com.ralsavia.reader.executor.TaskDispatcher;
import com.ralsavia.reader.executor.TaskRunner;

import java.io.IOException;

/**
 * Fetches the bundle catalog on the background dispatcher (first page through the search
 * endpoint, then each next page) and answers on the main-thread runner. Each load gets a
 * generation number; reset() and release() move it on, so answers of an older load are dropped.
 */
public class IssueRepositoryImpl implements IssueRepository {

    private final RalsaviaService service;
    private final TaskDispatcher dispatcher;
    private final TaskRunner runner;
    private volatile int generation;
    private BundleCatalog catalog;
    private String lastQuery;

    public IssueRepositoryImpl(RalsaviaService service, TaskDispatcher dispatcher, TaskRunner runner) {
        this.service = service;
        this.dispatcher = dispatcher;
        this.runner = runner;
    }

    @Override
    public void load(final Listener listener, final String query, final boolean reload) {
        // Captured before dispatch. Example: two loads get ids 1 and 2, and once 2 exists every
        // answer of load 1 is dropped and its page loop stops.
        final int loadId = ++generation;
        lastQuery = query;
        dispatcher.execute(() -> fetch(loadId, listener, query, reload));
    }

    private void fetch(int loadId, Listener listener, String query, boolean reload) {
        try {
            // The first page goes through the cached search call with the query; later pages use
            // the next-page value instead of the query.
            BundleCatalog result = service.fetchLibraryCached(query, reload);
            post(loadId, () -> {
                catalog = result;
                listener.onContentResult(result);
            });
            String next = result.getNextPage();
            // This check stops fetching further pages once a newer load, reset or release has
            // moved the generation on; the answers of those pages would be dropped by post anyway.
            while (!TextUtils.isEmpty(next) && loadId == generation) {
                BundleCatalog page = service.fetchLibrary(next, reload);
                post(loadId, () -> {
                    // Merges into the catalog stored by this load's first answer and passes the
                    // same growing object to onItemLoaded each time.
                    catalog.merge(page);
                    listener.onItemLoaded(catalog);
                });
                next = page.getNextPage();
            }
            // Posted only after every page fetch has succeeded; a failure on any page skips it and
            // reports the error instead, after the pages already delivered.
            post(loadId, listener::onComplete);
        } catch (final ApiException e) {
            post(loadId, () -> listener.onError(new PurchaseError() {
                @Override
                public String getMessage() {
                    return e.getMessage();
                }
            }));
        } catch (IOException e) {
            post(loadId, listener::onFailure);
        }
    }

    /**
     * The comparison happens when the task runs on the runner, so a reset issued after posting
     * still drops the answer.
     */
    private void post(final int loadId, final Runnable answer) {
        runner.execute(() -> {
            if (loadId == generation) {
                answer.run();
            }
        });
    }

    @Override
    public void subscribe(Listener listener) {
        // A stored catalog is replayed as a finished load, with onContentResult then onComplete
        // and no service call, even while later pages of its load are still arriving.
        if (catalog != null) {
            listener.onContentResult(catalog);
            listener.onComplete();
        } else {
            // lastQuery is null before any load, so a first subscribe passes null; otherwise it
            // repeats the last query without reload.
            load(listener, lastQuery, false);
        }
    }

    @Override
    public void reset() {
        // Dropping the catalog makes the next subscribe load again instead of replaying.
        generation++;
        catalog = null;
    }

    @Override
    public void release() {
        generation++;
    }
}
