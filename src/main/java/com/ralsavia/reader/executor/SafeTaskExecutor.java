package com.ralsavia.reader.executor;

public class SafeTaskExecutor {

    private WorkerThread taskExecutor;

    public SafeTaskExecutor(WorkerThread taskExecutor) {
        this.taskExecutor = taskExecutor;
    }

    /**
     * Starts the worker and its handler on first use; the handler needs the started thread's
     * looper. Every executor of the shared worker takes the same class lock (not the thread's own
     * monitor, which getLooper gives up while it waits).
     */
    public void executeTask(Runnable task) {
        synchronized (WorkerThread.class) {
            if(!taskExecutor.isAlive()) {
                taskExecutor
                        .startWorker()
                        .createHandler();
            }
        }

        taskExecutor.postTask(task);
    }

}
