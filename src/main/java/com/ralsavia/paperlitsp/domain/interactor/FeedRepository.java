/*
 * A load either answers at once from a kept page or runs fetchSection on the dispatcher and posts
 * the answer through post(), which checks started on the runner. The kept pages and the started
 * flag are the shared state: start() and stop() gate delivery, and reset() empties the store. A
 * fetched page is stored only inside the posted answer, so a fetch that finishes while stopped is
 * neither delivered nor kept.
 */
package com.ralsavia.paperlitsp.domain.interactor;

import android.util.SparseArray;

import com.ralsavia.paperlitcore.api.ApiException;
import com.ralsavia.paperlitcore.api.RalsaviaService;
import com.ralsavia.paperlitcore.domain.ArticleList;
import com.ralsavia.paperlitcore.domain.error.PurchaseError;
import com.ralsavia.reader.executor.TaskDispatcher;
import com.ralsavia.reader.executor.TaskRunner;

import java.io.IOException;

/**
 * Loads the articles of a channel (a page is a channel id) through RalsaviaService.fetchSection
 * and keeps each loaded page until reset(). Answers arrive on the main-thread runner between
 * start() and stop(); outside that window they are dropped.
 */
public class FeedRepository {

    private final RalsaviaService service;
    private final TaskDispatcher dispatcher;
    private final TaskRunner runner;
    /**
     * Keyed by page number; an entry is replaced on each fetch of that page and removed only by
     * reset.
     */
    private final SparseArray<ArticleList> pages = new SparseArray<>();
    /**
     * Written by start and stop on the caller's thread and read inside runner tasks; volatile
     * makes the latest write visible there.
     */
    private volatile boolean started;

    public FeedRepository(RalsaviaService service, TaskDispatcher dispatcher, TaskRunner runner) {
        this.service = service;
        this.dispatcher = dispatcher;
        this.runner = runner;
    }

    public void start() {
        started = true;
    }

    public void stop() {
        started = false;
    }

    public void reset() {
        pages.clear();
    }

    /**
     * Answers from the kept page when there is one.
     */
    public void loadPage(int page, FeedCallback callback) {
        loadPage(page, callback, false);
    }

    /**
     * @param forceFetch ask the server (and bypass its cache) even when the page is kept
     */
    public void loadPage(final int page, final FeedCallback callback, final boolean forceFetch) {
        final ArticleList kept = pages.get(page);
        // A kept page is answered synchronously on the calling thread, with no onLoadingStarted
        // and no check of started. Example: with page 3 kept and forceFetch false, onFeedLoaded
        // runs before loadPage returns; with forceFetch true, page 3 is fetched again.
        if (kept != null && !forceFetch) {
            deliver(kept, callback);
            return;
        }
        // Called on the caller's thread before dispatch, so it always comes before the fetched
        // answer.
        callback.onLoadingStarted();
        dispatcher.execute(() -> {
            try {
                final ArticleList feed = service.fetchSection(page, forceFetch);
                post(() -> {
                    // Storing happens on the runner and only while started, so if stop() runs
                    // before the answer, page 3 stays unkept and the next loadPage fetches it
                    // again.
                    pages.put(page, feed);
                    deliver(feed, callback);
                });
            } catch (final ApiException e) {
                post(() -> callback.onError(new PurchaseError() {
                    @Override
                    public String getMessage() {
                        return e.getMessage();
                    }
                }));
            } catch (IOException e) {
                post(callback::onFeedFailed);
            }
        });
    }

    private void deliver(ArticleList feed, FeedCallback callback) {
        // A null result and a zero-count result both count as empty. A non-null empty page is
        // still kept, so later loads of it answer onFeedEmpty without fetching.
        if (feed == null || feed.getCount() == 0) {
            callback.onFeedEmpty();
        } else {
            callback.onFeedLoaded(feed);
        }
    }

    private void post(final Runnable answer) {
        runner.execute(() -> {
            // Checked when the task runs, not when it is posted, so a stop() between the fetch and
            // the delivery still drops the answer.
            if (started) {
                answer.run();
            }
        });
    }

    public interface FeedCallback {

        void onFeedLoaded(ArticleList feed);

        void onFeedAppended(ArticleList feed);

        void onLoadingStarted();

        void onFeedEmpty();

        void onFeedFailed();

        void onError(PurchaseError error);
    }
}
