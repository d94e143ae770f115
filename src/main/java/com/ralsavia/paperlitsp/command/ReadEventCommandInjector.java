/*
 * Static setters that write a RestoreHandler into the restorePurchasePresenter field of a
 * RestorePurchaseCommand, and a ReaderCallbacks into its navigator field.
 */
package com.ralsavia.paperlitsp.command;

import com.ralsavia.paperlitsp.presentation.presenters.RestoreHandler;
import com.ralsavia.reader.callbacks.ReaderCallbacks;

public final class ReadEventCommandInjector {
    public static void setContentPresenter(RestorePurchaseCommand instance,
            RestoreHandler value) {
        instance.restorePurchasePresenter = value;
    }

    public static void setPresenter(RestorePurchaseCommand instance, ReaderCallbacks value) {
        instance.navigator = value;
    }
}
