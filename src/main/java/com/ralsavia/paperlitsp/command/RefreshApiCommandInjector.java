/*
 * Static setters that write the dispatcher, configuration and api straight into the public fields
 * of a RefreshApiCommand. Each call replaces the earlier value.
 */
package com.ralsavia.paperlitsp.command;

import com.ralsavia.paperlitcore.api.RalsaviaService;
import com.ralsavia.paperlitcore.configuration.AppConfiguration;
import com.ralsavia.reader.executor.TaskDispatcher;

public final class RefreshApiCommandInjector {
    public static void setThreadExecutor(RefreshApiCommand instance, TaskDispatcher value) {
        instance.threadExecutor = value;
    }

    public static void setConfiguration(RefreshApiCommand instance, AppConfiguration value) {
        instance.configuration = value;
    }

    public static void setApi(RefreshApiCommand instance, RalsaviaService value) {
        instance.api = value;
    }
}
