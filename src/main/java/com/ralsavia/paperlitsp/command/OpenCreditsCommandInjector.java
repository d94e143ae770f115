/*
 * A single static setter writes the field directly, with no check; the field must stay non-final
 * and visible in this package.
 */
package com.ralsavia.paperlitsp.command;

import com.ralsavia.reader.callbacks.ReaderCallbacks;

/**
 * Sets the package-private fields of OpenCreditsCommand from the component.
 */
public final class OpenCreditsCommandInjector {

    public static void injectReaderController(OpenCreditsCommand instance, ReaderCallbacks readerController) {
        instance.readerController = readerController;
    }
}
