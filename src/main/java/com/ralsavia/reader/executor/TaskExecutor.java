/*
 * Runs submitted Runnables on one process-wide pool reached through getInstance; callers may hold
 * it as a TaskDispatcher. execute rejects null with IllegalArgumentException before handing the
 * task to the pool, whose threads are named by the nested counting factory.
 */
package com.ralsavia.reader.executor;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Shared thread pool for background tasks, created lazily through a holder class.
 */
public class TaskExecutor implements TaskDispatcher {

    private static final TimeUnit keepAliveUnit = TimeUnit.SECONDS;

    private final BlockingQueue<Runnable> workQueue = new LinkedBlockingQueue<>();
    private final ThreadFactory threadFactory = new NamedThreadFactory();
    /**
     * Three core threads serve the unbounded queue and extra tasks wait there, because the pool
     * adds threads past the core size only when the queue refuses a task.
     */
    private final ThreadPoolExecutor executor =
            new ThreadPoolExecutor(3, 5, 10, keepAliveUnit, workQueue, threadFactory);

    public static TaskExecutor getInstance() {
        return InstanceHolder.INSTANCE;
    }

    private TaskExecutor() {
        // empty implementation
    }

    @Override
    public void execute(Runnable runnable) {
        if(runnable == null) {
            throw new IllegalArgumentException("Runnable to execute cannot be null");
        }

        executor.execute(runnable);
    }

    private static class NamedThreadFactory implements ThreadFactory {

        private int threadCount = 0;

        @Override
        public synchronized Thread newThread(Runnable runnable) {
            // Synchronized so that concurrent thread creation still yields distinct names:
            // android_0, android_1 and so on.
            return new Thread(runnable, "android_" + threadCount++);
        }

    }

    private static class InstanceHolder {

        private static final TaskExecutor INSTANCE = new TaskExecutor();

    }

}
