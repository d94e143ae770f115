/*
 * Lets injection code fill twelve dependency fields of MainPublicationIssueSelectionFragment from
 * outside that class. This works because both classes share a package and the fields are not
 * private. Each static setter performs one plain assignment with no null check and no required
 * order between calls; a repeated call simply replaces the stored value.
 */
package com.ralsavia.paperlitsp.presentation.view.fragment;

import android.content.Context;

import com.ralsavia.billing.services.BillingManager;
import com.ralsavia.paperlitcore.api.RalsaviaService;
import com.ralsavia.paperlitcore.configuration.AppConfiguration;
import com.ralsavia.paperlitcore.configuration.ConfigItemsView;
import com.ralsavia.paperlitsp.dispatch.IssueStatusUpdater;
import com.ralsavia.paperlitsp.presentation.presenters.MainPublicationIssueSelectionPresenter;
import com.ralsavia.paperlitsp.presentation.view.ListLayoutProvider;
import com.ralsavia.paperlitsp.presentation.view.component.ConfirmationHelper;
import com.ralsavia.reader.executor.TaskDispatcher;
import com.ralsavia.reader.callbacks.ReaderCallbacks;
import com.ralsavia.reader.model.remotearchive.IssueArchive;

/**
 * Static setters that write the dependencies into MainPublicationIssueSelectionFragment fields;
 * the method names match the field names they set, except setBillingService and setAnalytics.
 */
public final class MainPublicationIssueSelectionFragmentInjector {

    public static void setSelectionPresenter(MainPublicationIssueSelectionFragment objectImplementor,
            MainPublicationIssueSelectionPresenter objectImpl) {
        // The presenter goes into the field selectionPresenter.
        objectImplementor.selectionPresenter = objectImpl;
    }

    /**
     * The ConfigItemsView stored as loaderController is the same type that other fragments in this
     * package keep as configuration or themeManager.
     */
    public static void setLoaderController(MainPublicationIssueSelectionFragment objectImplementor,
            ConfigItemsView objectImpl) {
        objectImplementor.loaderController = objectImpl;
    }

    public static void setTemplateProvider(MainPublicationIssueSelectionFragment objectImplementor,
            ListLayoutProvider objectImpl) {
        objectImplementor.templateProvider = objectImpl;
    }

    /**
     * ReaderCallbacks is stored as readerSettings; ArchiveIssueSelectionFragmentTablet keeps the
     * same type as issueRepository.
     */
    public static void setReaderSettings(MainPublicationIssueSelectionFragment objectImplementor,
            ReaderCallbacks objectImpl) {
        objectImplementor.readerSettings = objectImpl;
    }

    /**
     * Writes the field billingManager.
     */
    public static void setBillingService(MainPublicationIssueSelectionFragment objectImplementor,
            BillingManager objectImpl) {
        objectImplementor.billingManager = objectImpl;
    }

    public static void setAnalytics(MainPublicationIssueSelectionFragment objectImplementor,
            RalsaviaService objectImpl) {
        // Despite the method name setAnalytics, the RalsaviaService is stored as purchaseManager.
        objectImplementor.purchaseManager = objectImpl;
    }


    public static void setConfirmationHelper(MainPublicationIssueSelectionFragment objectImplementor,
            ConfirmationHelper objectImpl) {
        objectImplementor.confirmationHelper = objectImpl;
    }

    public static void setDownloadManager(MainPublicationIssueSelectionFragment objectImplementor,
            IssueStatusUpdater objectImpl) {
        // IssueStatusUpdater goes into downloadManager.
        objectImplementor.downloadManager = objectImpl;
    }

    public static void setAppConfiguration(MainPublicationIssueSelectionFragment objectImplementor,
            AppConfiguration objectImpl) {
        objectImplementor.appConfiguration = objectImpl;
    }

    /**
     * The TaskDispatcher is stored in downloadQueue, a field separate from downloadManager.
     */
    public static void setDownloadQueue(MainPublicationIssueSelectionFragment objectImplementor,
            TaskDispatcher objectImpl) {
        objectImplementor.downloadQueue = objectImpl;
    }

    public static void setIssueDataStore(MainPublicationIssueSelectionFragment objectImplementor,
            IssueArchive objectImpl) {
        objectImplementor.issueDataStore = objectImpl;
    }

    /**
     * Stores whatever Context the caller passes as appContext; no conversion to the application
     * context happens here.
     */
    public static void setAppContext(MainPublicationIssueSelectionFragment objectImplementor,
            Context objectImpl) {
        objectImplementor.appContext = objectImpl;
    }
}
