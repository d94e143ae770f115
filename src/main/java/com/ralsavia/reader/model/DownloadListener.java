/*
 * Callback pair through which a download task reports progress as it goes and, at the end, the
 * finished task itself.
 */
package com.ralsavia.reader.model;

/**
 * Hears about a {@link DownloadTask}: its progress, on the task's worker thread, and its end.
 */
public interface DownloadListener {

    /** So much percent is done, after processed bytes. */
    void onDownloadProgress(int percent, int processed);

    void onDownloadFinished(DownloadTask task);
}
