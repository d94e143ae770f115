/*
 * Static setters for ReadLatestIssueCommand's four package-visible dependency fields, one per
 * field; each assigns the argument as given.
 */
package com.ralsavia.paperlitsp.command;

import com.ralsavia.paperlitcore.configuration.AppConfiguration;
import com.ralsavia.paperlitsp.business.interactor.IssueInteractor;
import com.ralsavia.paperlitsp.business.interactor.IssueListUseCase;
import com.ralsavia.reader.callbacks.ReaderCallbacks;

public final class ReadLatestIssueCommandInjector {

    public static void injectReaderController(ReadLatestIssueCommand instance, ReaderCallbacks readerController) {
        instance.readerController = readerController;
    }

    /**
     * The command reads this field in getCurrentIssue on every execute, so it must be set before
     * execute runs.
     */
    public static void injectConfiguration(ReadLatestIssueCommand instance, AppConfiguration configuration) {
        instance.configuration = configuration;
    }

    public static void injectIssueRepository(ReadLatestIssueCommand instance, IssueInteractor issueRepository) {
        instance.issueRepository = issueRepository;
    }

    public static void injectIssueLoader(ReadLatestIssueCommand instance, IssueListUseCase issueLoader) {
        instance.issueLoader = issueLoader;
    }
}
