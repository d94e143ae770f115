/*
 * Contract with two jobs: queueing part downloads and sharing content field names among tags. A
 * tag registers for an id and receives field names whenever fields are set for it. It leaves
 * either one id at a time through unregister or all ids at once through release.
 */
package com.ralsavia.reader.support.content;

import android.net.Uri;

import com.ralsavia.reader.model.DownloadListener;
import com.ralsavia.reader.model.DownloadTask;

/**
 * Downloads content parts for the readers and shares named content fields between the web views
 * that registered for a content id.
 */
public interface ContentManager {

    /** Queues the download of url for the content of folio, stored under key. */
    DownloadTask enqueue(Uri folio, Uri url, String key, DownloadListener listener);

    /**
     * The folio pager calls this for the stack of the page it binds, which waits for that download: a running task
     * goes on, a waiting one moves up the queue (as the HPUB reader promotes its page's download).
     */
    void cancel(DownloadTask task);

    /**
     * Adds the tag as a listener for the field names of the id.
     */
    void register(String id, ContentTag tag);

    /**
     * Removes the tag from the listeners of the id.
     */
    void unregister(String id, ContentTag tag);

    /** Sets the fields of the content id; every tag registered for it is told each name. */
    void setContentFields(String id, String[] fields, ContentTag tag);

    /** Drops the fields of the content id. */
    void clear(String id, ContentTag tag);

    /** Unregisters the tag from every content id. */
    void release(ContentTag tag);
}
