/*
 * Sets the package-private client and syncController fields of a RestoreRunnable from outside that
 * class.
 */
package com.ralsavia.billing.tasks;

import com.ralsavia.paperlitcore.api.RalsaviaService;
import com.ralsavia.reader.executor.TaskDispatcher;

public final class RestoreInjector {

    public static void setClient(RestoreRunnable instance, RalsaviaService client) {
        instance.client = client;
    }

    public static void setSyncController(RestoreRunnable instance, TaskDispatcher syncController) {
        instance.syncController = syncController;
    }

}
