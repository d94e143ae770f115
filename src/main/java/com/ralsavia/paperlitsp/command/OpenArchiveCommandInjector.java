/*
 * Static setters that write PublicationListCommand's two package-visible dependency fields, one
 * per field; each stores whatever it is given, with no checks.
 */
package com.ralsavia.paperlitsp.command;

import com.ralsavia.paperlitsp.business.interactor.IssueInteractor;
import com.ralsavia.reader.callbacks.ReaderCallbacks;

public final class OpenArchiveCommandInjector {

    public static void injectNavigator(PublicationListCommand instance, ReaderCallbacks readerController) {
        instance.navigator = readerController;
    }

    public static void injectPublicationListUseCase(PublicationListCommand instance, IssueInteractor issueRepository) {
        instance.publicationListUseCase = issueRepository;
    }
}
