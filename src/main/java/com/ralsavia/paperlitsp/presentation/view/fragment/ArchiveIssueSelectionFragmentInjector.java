/*
 * Fills the six dependencies of ArchiveIssueSelectionFragment by writing its fields from outside.
 * This compiles only because the setters share the fragment's package and those fields are not
 * private.
 */
package com.ralsavia.paperlitsp.presentation.view.fragment;

import com.ralsavia.paperlitcore.configuration.ConfigItemsView;
import com.ralsavia.paperlitsp.catalog.PublicationRepository;
import com.ralsavia.paperlitsp.presentation.factory.LibraryIssueFactory;
import com.ralsavia.paperlitsp.presentation.presenters.DefaultIssueActionsPresenter;
import com.ralsavia.paperlitsp.presentation.view.ListLayoutProvider;
import com.ralsavia.reader.callbacks.ReaderCallbacks;

/**
 * Holds only static setters and no state, so the calls may come in any order and each call
 * overwrites the previous value.
 */
public final class ArchiveIssueSelectionFragmentInjector {

    /**
     * Each setter writes one field directly. Nothing is checked, so null is stored as given.
     */
    public static void setConfiguration(ArchiveIssueSelectionFragment target, ConfigItemsView value) {
        target.configuration = value;
    }

    public static void setReaderSettings(ArchiveIssueSelectionFragment target, ReaderCallbacks value) {
        target.readerSettings = value;
    }

    public static void setContentRepository(ArchiveIssueSelectionFragment target, PublicationRepository value) {
        target.contentRepository = value;
    }

    public static void setPresenterFactory(ArchiveIssueSelectionFragment target, LibraryIssueFactory value) {
        target.presenterFactory = value;
    }

    public static void setStringProvider(ArchiveIssueSelectionFragment target, ListLayoutProvider value) {
        target.stringProvider = value;
    }

    /**
     * The same presenter instance later receives the selection model in onCreate.
     */
    public static void setIssueSelectionPresenter(ArchiveIssueSelectionFragment target, DefaultIssueActionsPresenter value) {
        target.issueSelectionPresenter = value;
    }
}
