/*
 * Single-method contract for submitting a Runnable task to be run.
 */
package com.ralsavia.reader.executor;

public interface TaskRunner {

    void execute(Runnable task);

}
