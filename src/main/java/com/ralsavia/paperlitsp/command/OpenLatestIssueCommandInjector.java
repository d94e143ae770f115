/*
 * Static setters for OpenLatestIssueCommand's three package-visible dependency fields, one per
 * field; each assigns the argument as given.
 */
package com.ralsavia.paperlitsp.command;

import com.ralsavia.paperlitcore.purchase.PurchaseManager;
import com.ralsavia.paperlitsp.business.interactor.IssueListUseCase;
import com.ralsavia.reader.callbacks.ReaderCallbacks;

public final class OpenLatestIssueCommandInjector {

    public static void injectReaderController(OpenLatestIssueCommand instance, ReaderCallbacks readerController) {
        instance.readerController = readerController;
    }

    public static void injectIssueLoader(OpenLatestIssueCommand instance, IssueListUseCase issueLoader) {
        instance.issueLoader = issueLoader;
    }

    /**
     * The session held by this PurchaseManager supplies the publication id whose issues the
     * command loads.
     */
    public static void injectFeedRepository(OpenLatestIssueCommand instance, PurchaseManager feedRepository) {
        instance.feedRepository = feedRepository;
    }
}
