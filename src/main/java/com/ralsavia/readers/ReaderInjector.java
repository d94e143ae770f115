/*
 * Static setters that write injected collaborators straight into a BaseReaderActivity's fields.
 * Because they are in the same package, they can reach the package-private fields
 * issueDetailsHandler, toolbarConfig and linkHandler. Each call overwrites the previous value, and
 * toolbarConfig has to be set before onCreate builds its menu builder.
 */
package com.ralsavia.readers;

import com.ralsavia.reader.callbacks.UrlOpenHandler;
import com.ralsavia.reader.model.PageController;
import com.ralsavia.reader.tracking.EventTracker;
import com.ralsavia.reader.support.ReaderCallbacks;
import com.ralsavia.reader.n.drawable.MenuBuilderFactory;

public final class ReaderInjector {

    public static void setReaderModel(BaseReaderActivity activity, PageController model) {
        activity.readerModel = model;
    }

    public static void setIssueDownloader(BaseReaderActivity activity, ReaderCallbacks downloader) {
        activity.issueDownloader = downloader;
    }

    public static void setIssueDetailsHandler(BaseReaderActivity activity, com.ralsavia.reader.callbacks.ReaderCallbacks handler) {
        activity.issueDetailsHandler = handler;
    }

    public static void setToolbarConfig(BaseReaderActivity activity, MenuBuilderFactory builder) { activity.toolbarConfig = builder; }

    public static void setLinkHandler(BaseReaderActivity activity, UrlOpenHandler handler) { activity.linkHandler = handler; }

    public static void setTrackingHandler(BaseReaderActivity activity, EventTracker handler) { activity.trackingHandler = handler; }
}
