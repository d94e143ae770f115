/*
 * Static setters let an outside injector fill the dependency fields of ReaderActivity, which are
 * protected or package-private. Each setter writes one field of the given instance. ReaderActivity
 * reads these fields from onCreate onward, for example issueLoader in loadIssue and readingTracker
 * in onPause.
 */
package com.ralsavia.hpubreader.parser.adapter;

import com.ralsavia.paperlitcore.configuration.AppConfiguration;
import com.ralsavia.reader.executor.SafeTaskExecutor;
import com.ralsavia.reader.callbacks.UrlOpenHandler;
import com.ralsavia.reader.model.favorites.store.FavoriteStore;
import com.ralsavia.reader.model.issue.IssueBuilder;
import com.ralsavia.reader.model.remotearchive.IssueArchive;
import com.ralsavia.reader.support.ReaderCallbacks;
import com.ralsavia.reader.tracking.EventTracker;

/**
 * Holds no state; each setter overwrites its field, so the last call made for an instance wins.
 */
public final class ReaderActivityInjector {

    public static void setIssueCache(ReaderActivity instance, FavoriteStore issueCache) {
        instance.issueCache = issueCache;
    }

    public static void setIssueLoader(ReaderActivity instance, IssueBuilder loader) {
        instance.issueLoader = loader;
    }

    public static void setDownloader(ReaderActivity instance, ReaderCallbacks downloader) {
        instance.downloader = downloader;
    }

    public static void setContentStore(ReaderActivity instance, IssueArchive contentStore) {
        instance.contentStore = contentStore;
    }

    public static void setShareHandler(ReaderActivity instance, com.ralsavia.reader.callbacks.ReaderCallbacks shareHandler) {
        instance.shareHandler = shareHandler;
    }

    public static void setToolbarConfig(ReaderActivity instance, AppConfiguration toolbarConfig) {
        instance.toolbarConfig = toolbarConfig;
    }

    public static void setReadingTracker(ReaderActivity instance, EventTracker readingTracker) {
        instance.readingTracker = readingTracker;
    }

    public static void setExitHandler(ReaderActivity instance, UrlOpenHandler exitHandler) {
        instance.exitHandler = exitHandler;
    }

    public static void setBackgroundExecutor(ReaderActivity instance, SafeTaskExecutor backgroundExecutor) {
        instance.backgroundExecutor = backgroundExecutor;
    }
}
