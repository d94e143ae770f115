/*
 * Two static setters, one per field, each write directly with no check. Both fields must stay
 * non-final and visible in this package, and the setters can be called in any order.
 */
package com.ralsavia.paperlitsp.command;

import com.ralsavia.paperlitcore.purchase.PurchaseManager;
import com.ralsavia.reader.callbacks.ReaderCallbacks;

/**
 * Sets the package-private fields of OpenBookmarksCommand from the component.
 */
public final class OpenBookmarksCommandInjector {

    public static void injectReaderController(OpenBookmarksCommand instance, ReaderCallbacks readerController) {
        instance.readerController = readerController;
    }

    public static void injectFeedRepository(OpenBookmarksCommand instance, PurchaseManager feedRepository) {
        instance.feedRepository = feedRepository;
    }
}
