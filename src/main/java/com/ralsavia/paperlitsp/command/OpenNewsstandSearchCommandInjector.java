/*
 * A static setter that assigns OpenNewsstandSearchCommand's ReaderCallbacks field as given.
 */
package com.ralsavia.paperlitsp.command;

import com.ralsavia.reader.callbacks.ReaderCallbacks;

public final class OpenNewsstandSearchCommandInjector {

    public static void injectReaderController(OpenNewsstandSearchCommand instance, ReaderCallbacks readerController) {
        instance.readerController = readerController;
    }
}
