/*
 * Lazily created singleton TaskRunner that posts each runnable to a Handler bound to the main
 * looper, so execute returns at once and the task runs later on the UI thread in posting order.
 */
package com.ralsavia.reader.media;

import android.os.Handler;
import android.os.Looper;

import com.ralsavia.reader.executor.TaskRunner;

/**
 * Simple executor for mimicking {@link java.util.concurrent.Executor}, but running on the main thread.
 */
public class MainThreadRunner implements TaskRunner {

    private final Handler handler = new Handler(Looper.getMainLooper());

    private MainThreadRunner(){

    }

    public static MainThreadRunner getInstance(){
        return InstanceHolder.INSTANCE;
    }

    @Override
    public void execute(Runnable runnable) {
        handler.post(runnable);
    }

    /**
     * The instance is built only when getInstance first touches this holder, and class
     * initialization runs that once even under concurrent callers.
     */
    private static class InstanceHolder {

        private static final MainThreadRunner INSTANCE = new MainThreadRunner();
    }
}
