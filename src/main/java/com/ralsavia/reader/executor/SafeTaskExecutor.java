package com.ralsavia.reader.executor;

public class SafeTaskExecutor {

    private WorkerThread taskExecutor;

    public SafeTaskExecutor(WorkerThread taskExecutor) {
        this.taskExecutor = taskExecutor;
    }

    /**
     * Starts the worker and its handler on first use; the handler needs the started thread's
     * looper.
     */
    public void executeTask(Runnable task) {
        if(!taskExecutor.isAlive()) {
            taskExecutor
                    .startWorker()
                    .createHandler();
        }

        taskExecutor.postTask(task);
    }

}
