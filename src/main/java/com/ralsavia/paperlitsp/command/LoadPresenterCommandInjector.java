/*
 * Static setter that stores the presenter in a LoadPresenterCommand.
 */
package com.ralsavia.paperlitsp.command;

import com.ralsavia.reader.callbacks.ReaderCallbacks;

public final class LoadPresenterCommandInjector {
    public static void setPresenter(LoadPresenterCommand instance, ReaderCallbacks value) {
        instance.presenter = value;
    }
}
