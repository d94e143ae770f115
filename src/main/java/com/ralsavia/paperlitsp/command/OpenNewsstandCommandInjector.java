/*
 * Static setters for OpenNewsstandCommand's two package-visible fields; each assigns the argument
 * as given.
 */
package com.ralsavia.paperlitsp.command;

import com.ralsavia.reader.callbacks.ReaderCallbacks;
import com.ralsavia.reader.tracking.EventTracker;

public final class OpenNewsstandCommandInjector {

    public static void injectReaderController(OpenNewsstandCommand instance, ReaderCallbacks readerController) {
        instance.readerController = readerController;
    }

    public static void injectNewsstandNavigator(OpenNewsstandCommand instance, EventTracker newsstandNavigator) {
        instance.newsstandNavigator = newsstandNavigator;
    }
}
