/*
 * Static setters for PurchaseHandler's three package-private collaborators: the API passed to
 * ConsumptionIssueTask, the navigator used after a successful purchase, and the runner that shows
 * the error toast.
 */
package com.ralsavia.paperlitsp.util;

import com.ralsavia.paperlitcore.api.RalsaviaApi;
import com.ralsavia.reader.executor.TaskRunner;
import com.ralsavia.reader.callbacks.ReaderCallbacks;

public final class PurchaseHandlerFields {

    public static void setConfiguration(PurchaseHandler instance, RalsaviaApi object) {
        instance.configuration = object;
    }

    public static void setNavigator(PurchaseHandler instance, ReaderCallbacks object) {
        instance.navigator = object;
    }

    public static void setErrorNotifier(PurchaseHandler instance, TaskRunner object) {
        instance.errorNotifier = object;
    }
}
