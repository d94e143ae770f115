/*
 * Static setter that stores the presenter in a ResetPresenterCommand.
 */
package com.ralsavia.paperlitsp.command;

import com.ralsavia.reader.callbacks.ReaderCallbacks;

public final class ResetPresenterCommandInjector {
    public static void setPresenter(ResetPresenterCommand instance, ReaderCallbacks value) {
        instance.presenter = value;
    }
}
