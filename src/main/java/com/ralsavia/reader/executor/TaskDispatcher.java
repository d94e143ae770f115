/*
 * Contract for running a Runnable, implemented by the shared TaskExecutor.
 */
package com.ralsavia.reader.executor;

public interface TaskDispatcher {

    void execute(Runnable runnable);

}
