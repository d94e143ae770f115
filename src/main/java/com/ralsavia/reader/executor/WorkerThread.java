/*
 * Provides a HandlerThread whose handler forwards each posted Runnable into a thread pool. Callers
 * must call startWorker and then createHandler before postTask, because the handler needs the
 * started thread's looper and postTask dereferences the handler. The handler's callback passes
 * each message object to the PoolQueue. The PoolQueue lazily creates a follow-on PoolQueue and
 * runs tasks on that one's pool, whose core and maximum size both equal the available processor
 * count.
 */
package com.ralsavia.reader.executor;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class WorkerThread extends HandlerThread {

    private PoolQueue pool = new PoolQueue();
    private Handler handler;

    public WorkerThread() {
        super("WorkerThread", 10);
    }

    public WorkerThread startWorker() {
        start();
        return this;
    }

    public void postTask(Runnable runnable) {
        handler
                .obtainMessage(4234, runnable)
                .sendToTarget();
    }

    public WorkerThread createHandler() {
        handler = new Handler(getLooper(), new Handler.Callback() {
            @Override
            public boolean handleMessage(Message message) {
                // Returning true marks the message as handled, so no further handling runs for it.
                pool.enqueue((Runnable) message.obj);
                return true;
            }
        });

        return this;
    }

    public class PoolQueue {

        private PoolQueue next;

        BlockingQueue<Runnable> taskQueue = new LinkedBlockingQueue<>();

        private int poolSize = Runtime.getRuntime().availableProcessors();
        private ThreadPoolExecutor executor = new ThreadPoolExecutor(
                poolSize, poolSize, 10, TimeUnit.SECONDS, taskQueue);;

        private PoolQueue() {
        }

        public synchronized void enqueue(Runnable runnable) {
            // Synchronized so that two concurrent callers cannot each create their own next queue.
            if(next == null) {
                next = new PoolQueue();
            }
            next.executor.execute(runnable);
        }

    }

}
