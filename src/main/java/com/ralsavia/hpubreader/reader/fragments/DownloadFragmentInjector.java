/*
 * Assigns a DownloadFragment's package-private executor and tracker fields from outside the class,
 * and each method sets exactly one field.
 */
package com.ralsavia.hpubreader.reader.fragments;

import com.ralsavia.reader.executor.SafeTaskExecutor;
import com.ralsavia.reader.tracking.EventTracker;

public final class DownloadFragmentInjector {

    public static void injectDownloadManager(DownloadFragment instance, EventTracker downloadManager) {
        instance.downloadManager = downloadManager;
    }

    public static void injectExecutor(DownloadFragment instance, SafeTaskExecutor executor) {
        instance.executor = executor;
    }
}
