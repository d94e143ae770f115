/*
 * Static setters that write each dependency directly into the public fields of an
 * ApiTrackingCommand. Each call replaces any earlier value.
 */
package com.ralsavia.paperlitsp.command;

import com.ralsavia.paperlitcore.api.RalsaviaService;
import com.ralsavia.paperlitcore.configuration.AppConfiguration;
import com.ralsavia.reader.executor.TaskDispatcher;

public final class ApiTrackingCommandInjector {
    public static void setThreadExecutor(ApiTrackingCommand instance, TaskDispatcher value) {
        instance.threadExecutor = value;
    }

    public static void setConfiguration(ApiTrackingCommand instance, AppConfiguration value) {
        instance.configuration = value;
    }

    public static void setApi(ApiTrackingCommand instance, RalsaviaService value) {
        instance.api = value;
    }
}
