/*
 * Runs a settings-saving API call from an action link's query parameters, but only when the app
 * configuration defines custom behaviours. The parameters are parsed on the calling thread, then
 * the call is handed to the injected TaskDispatcher. The dispatched task reads the api and the
 * activity's application context only when it runs. Any failure is rethrown from run().
 */
package com.ralsavia.paperlitsp.command;

import android.content.Context;
import android.support.v4.app.FragmentActivity;

import com.ralsavia.paperlitcore.api.RalsaviaService;
import com.ralsavia.paperlitcore.configuration.AppConfiguration;
import com.ralsavia.paperlitsp.util.Injector;
import com.ralsavia.reader.executor.TaskDispatcher;

import java.util.Map;

public final class ApiTrackingCommand extends ActionCommand {

    public TaskDispatcher threadExecutor;

    public AppConfiguration configuration;

    public RalsaviaService api;

    public final RalsaviaService getApi() {
        return this.api;
    }

    @Override
    public void execute() {
        // Only pairs with exactly one "=" survive, so "a=1&b=&c=2=3" yields just {a=1}. A null
        // action gives an empty map.
        final Map actionFields = getQueryParams();

        AppConfiguration appConfiguration = this.configuration;

        // With a null or empty custom-behaviours value the command does nothing, and the parsed
        // fields are discarded.
        if(!com.google.common.base.Strings.isNullOrEmpty(appConfiguration.getCustomBehaviours())) {
            TaskDispatcher dispatcher = this.threadExecutor;

            // execute returns as soon as the task is queued, without waiting for saveSettings.
            dispatcher.execute((Runnable)(new Runnable() {
                @Override
                public final void run() {
                    try {
                        RalsaviaService service = ApiTrackingCommand.this.getApi();

                        FragmentActivity hostActivity = ApiTrackingCommand.this.activity;
                        Context context = hostActivity.getApplicationContext();
                        service.saveSettings(context, actionFields);
                    } catch (Throwable thrown) {
                        // rethrow never returns normally; the leading throw only tells the
                        // compiler that this branch ends here.
                        throw rethrow(thrown);
                    }
                }

                // Lets checked exceptions of the api call pass through run() unchanged.
                @SuppressWarnings("unchecked")
                private <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
                    throw (T) thrown;
                }
            }));
        }

    }

    public ApiTrackingCommand(FragmentActivity activity, String action) {
        super(activity, action);

        // execute dereferences configuration and threadExecutor without a null check, so both must
        // be set before it runs.
        Injector.inject(this);
    }
}
