package com.ralsavia.paperlitsp.business.thumbnail;

import com.ralsavia.reader.executor.WorkerThread;

/**
 * Runs thumbnail loaders on a worker thread, starting the worker first when it is not alive.
 */
public class ThumbnailExecutor {

    private WorkerThread executor;

    public ThumbnailExecutor(WorkerThread executor) {
        this.executor = executor;
    }

    /**
     * Executes the thumbnail task.
     *
     * @param task the thumbnail task
     */
    public void execute(ThumbnailLoader task) {
        // The worker is started and given a handler before the first post, so a task is never
        // posted to a worker that is not running.
        synchronized (WorkerThread.class) {
            if (!executor.isAlive()) {
                executor.startWorker().createHandler();
            }
        }
        executor.postTask(task);
    }
}
