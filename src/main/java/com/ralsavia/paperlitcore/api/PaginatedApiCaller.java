/*
 * Runs a paged series of API calls on a thread pool and reports each page, and then completion, to
 * a PagedSource. start creates the pool and submits a FirstPageTask. setTotalCount,
 * setPendingCalls and incrementCompleted are the hooks through which tasks report progress. After
 * each onPageLoaded the next pending call is started, and once the completed count reaches the
 * total, completion is reported and the pool is shut down. cancel reports an error with no
 * exception and stops the pool at once.
 */
package com.ralsavia.paperlitcore.api;

import com.ralsavia.paperlitcore.paging.ApiCallTask;
import com.ralsavia.paperlitcore.paging.FirstPageTask;
import com.ralsavia.paperlitcore.paging.PagedSource;
import com.ralsavia.reader.support.JsonDataObject;
import com.ralsavia.reader.logging.Logger;

import java.util.ArrayList;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public class PaginatedApiCaller<ApiCallResultType extends JsonDataObject> {

    private static final int processorCount = Runtime.getRuntime().availableProcessors();
    /**
     * Core and maximum sizes are equal, so the pool is fixed at three threads per processor; for
     * example, 4 processors give 12 threads.
     */
    private static final int corePoolSize = processorCount * 3;
    private static final int maxPoolSize = processorCount * 3;
    private static final TimeUnit timeUnit = TimeUnit.SECONDS;

    private ThreadPoolExecutor executor;

    private PagedSource<ApiCallResultType> callback;

    private volatile AtomicInteger completedCount = new AtomicInteger(0);

    /**
     * Stays 0 until setTotalCount is called, so a page reported before that finds the count
     * already reached and completes the whole run.
     */
    private int totalCount = 0;

    private ArrayList<ApiCallTask> pendingCalls;

    public PaginatedApiCaller(PagedSource<ApiCallResultType> callback) {
        this.callback = callback;
    }

    public void start() {
        // The queue is unbounded, so work beyond the thread count waits rather than being
        // rejected, and the 60-second keep-alive never applies because no thread exceeds the core
        // size.
        executor = new ThreadPoolExecutor(PaginatedApiCaller.corePoolSize, PaginatedApiCaller.maxPoolSize, 60L, PaginatedApiCaller.timeUnit, new LinkedBlockingQueue<>());

        submit(new FirstPageTask(this, callback));
    }

    public void submit(ApiCallTask<ApiCallResultType> task) {
        executor.execute(task);
    }

    /**
     * The completed count is only read here, so incrementCompleted must be called before this for
     * the completion check to see the page.
     */
    public void onPageLoaded(ApiCallResultType result, int pageStartIndex) {
        int currentCompleted = completedCount.get();

        Logger.debug("PaginatedApiCaller -  - Call made. Start index: " + pageStartIndex + ". Completed: " + currentCompleted + " of " + totalCount);

        callback.onPageLoaded(result, pageStartIndex, currentCompleted, totalCount);

        executeNext();
    }

    /**
     * Synchronized so that two pages finishing together cannot both remove the same pending call
     * or both report completion. The shutdown check makes later calls do nothing.
     */
    private synchronized void executeNext() {
        if (executor.isShutdown())
            return;
        // For example, with a total of 5, the call that sees 5 completed reports onComplete and
        // shuts the pool down.
        if (completedCount.get() >= totalCount) {
            callback.onComplete();
            executor.shutdown();
        } else if (pendingCalls != null && !pendingCalls.isEmpty()) {
            // Takes one pending call per loaded page, in list order.
            ApiCallTask task = pendingCalls.remove(0);
            executor.execute(task);
        }
    }

    public void cancel() {
        // The error is reported with a null exception even when the pool is not running.
        callback.onError(null);

        if (isRunning())
            executor.shutdownNow();
    }

    private boolean isRunning() {
        return executor != null && !executor.isShutdown() && !executor.isTerminated() && !executor.isTerminating();
    }

    public void onError(Exception error) {
        callback.onError(error);
    }

    public int getMaxPoolSize() {
        return maxPoolSize;
    }

    public void setTotalCount(int totalCount) {
        this.totalCount = totalCount;
    }

    public void setPendingCalls(ArrayList<ApiCallTask> pendingCalls) {
        this.pendingCalls = pendingCalls;
    }

    public void incrementCompleted() {
        completedCount.incrementAndGet();
    }
}
