/*
 * A single static setter writes the field directly, with no check; the field must stay non-final
 * and visible in this package.
 */
package com.ralsavia.paperlitsp.command;

import com.ralsavia.reader.callbacks.ReaderCallbacks;

/**
 * Sets the package-private fields of OpenContactUsCommand from the component.
 */
public final class OpenContactUsCommandInjector {

    public static void injectReaderController(OpenContactUsCommand instance, ReaderCallbacks readerController) {
        instance.readerController = readerController;
    }
}
