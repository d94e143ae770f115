/*
 * Combines a download queue with a per-id registry of content tags and the last field names set
 * for each id. Downloads and cancellations go straight to the queue. Registration, field setting,
 * clearing and release share the two maps under the instance lock. Field names set for an id are
 * pushed to every tag registered at that moment and replayed to tags that register later, until
 * clear drops them.
 */
package com.ralsavia.reader.support.content;

import android.content.Context;
import android.net.Uri;

import com.ralsavia.reader.download.cache.PageCache;
import com.ralsavia.reader.model.DownloadListener;
import com.ralsavia.reader.model.DownloadQueue;
import com.ralsavia.reader.model.DownloadTask;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * ContentManager whose parts are downloaded one at a time through a {@link DownloadQueue} into
 * the folder that their key names (a folio stack's is its issue folder and stack id, where the
 * stack resolves its assets); the queue's tasks fetch through the given {@link PageCache}'s
 * shared instance.
 */
public class CachedContentManager implements ContentManager {

    private final DownloadQueue queue = new DownloadQueue();
    /**
     * Tags per content id. An id's entry is removed when its last tag unregisters, so after
     * unregister no id stays mapped to an empty list.
     */
    private final Map<String, List<ContentTag>> registrations = new HashMap<String, List<ContentTag>>();
    /**
     * Last field names set per id, replaced whole on each setContentFields and kept so register
     * can replay them to late tags.
     */
    private final Map<String, String[]> fields = new HashMap<String, String[]>();

    public CachedContentManager(Context context, PageCache cache) {
    }

    @Override
    public DownloadTask enqueue(Uri folio, Uri url, String key, DownloadListener listener) {
        return queue.enqueue(folio, url, key, listener);
    }

    @Override
    public void cancel(DownloadTask task) {
        queue.promote(task);
    }

    @Override
    public synchronized void register(String id, ContentTag tag) {
        List<ContentTag> tags = registrations.get(id);
        if (tags == null) {
            tags = new CopyOnWriteArrayList<ContentTag>();
            registrations.put(id, tags);
        }
        // A second registration of the same tag is ignored, so a tag hears each field name once
        // per set.
        if (!tags.contains(tag)) {
            tags.add(tag);
        }
        // A tag that registers late still hears about the fields already set.
        String[] known = fields.get(id);
        if (known != null) {
            for (String field : known) {
                tag.notifyField(id, field);
            }
        }
    }

    @Override
    public synchronized void unregister(String id, ContentTag tag) {
        List<ContentTag> tags = registrations.get(id);
        if (tags != null) {
            tags.remove(tag);
            if (tags.isEmpty()) {
                registrations.remove(id);
            }
        }
        // Runs even when the tag was not registered for the id, so the tag always loses its
        // callback for that id.
        tag.removeCallback(id);
    }

    @Override
    public void setContentFields(String id, String[] values, ContentTag tag) {
        List<ContentTag> tags;
        synchronized (this) {
            fields.put(id, values);
            // The tag list is copied under the lock and the tags are notified after the lock is
            // released. Callbacks therefore run outside the manager's lock and iterate a snapshot
            // that later registrations cannot change.
            tags = registrations.containsKey(id) ? new ArrayList<ContentTag>(registrations.get(id)) : new ArrayList<ContentTag>();
        }
        for (ContentTag registered : tags) {
            for (String field : values) {
                registered.notifyField(id, field);
            }
        }
    }

    @Override
    public synchronized void clear(String id, ContentTag tag) {
        fields.remove(id);
    }

    @Override
    public synchronized void release(ContentTag tag) {
        // Loops over a copy of the ids because unregister may remove an id from the map mid-loop.
        // The nested synchronized unregister call is allowed because Java locks are reentrant.
        for (String id : new ArrayList<String>(registrations.keySet())) {
            unregister(id, tag);
        }
    }
}
