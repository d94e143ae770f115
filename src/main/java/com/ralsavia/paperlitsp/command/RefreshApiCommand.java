/*
 * Asks the injected RalsaviaService to log out, running the call through the injected
 * TaskDispatcher. No part of the action string is read.
 */
package com.ralsavia.paperlitsp.command;

import android.support.v4.app.FragmentActivity;

import com.ralsavia.paperlitcore.api.RalsaviaService;
import com.ralsavia.paperlitcore.configuration.AppConfiguration;
import com.ralsavia.paperlitsp.util.Injector;
import com.ralsavia.reader.executor.TaskDispatcher;

public final class RefreshApiCommand extends ActionCommand {

    public TaskDispatcher threadExecutor;

    public AppConfiguration configuration;

    public RalsaviaService api;

    public final RalsaviaService getApi() {
        return this.api;
    }

    @Override
    public void execute() {
        TaskDispatcher dispatcher = this.threadExecutor;

        Runnable task = (Runnable)(new Runnable() {
            @Override
            public final void run() {
                // getApi is read when the task runs, not when it is queued, so the api field must
                // still be set at that point.
                RefreshApiCommand.this.getApi().logout();
            }
        });
        // execute returns once the task is handed over, without waiting for logout to finish.
        dispatcher.execute(task);
    }

    public RefreshApiCommand(FragmentActivity activity, String action) {
        super(activity, action);
        Injector.inject(this);
    }
}
