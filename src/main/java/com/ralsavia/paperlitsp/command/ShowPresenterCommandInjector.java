/*
 * Static setter that stores the presenter in a ShowPresenterCommand.
 */
package com.ralsavia.paperlitsp.command;

import com.ralsavia.reader.callbacks.ReaderCallbacks;

public final class ShowPresenterCommandInjector {
    public static void setPresenter(ShowPresenterCommand instance, ReaderCallbacks value) {
        instance.presenter = value;
    }
}
