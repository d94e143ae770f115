package com.ralsavia.reader.model;

import android.net.Uri;

import com.ralsavia.reader.support.Callback;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Serial download queue: exactly one task runs at a time, the rest wait in FIFO order.
 */
public class DownloadQueue implements DownloadListener {

    private final List<DownloadTask> pending = new CopyOnWriteArrayList<>();
    private DownloadTask current;
    private Callback doneCallback;

    /**
     * Adds a download to the end of the queue. If an identical
     * request is already enqueued, it will not be added again and the
     * given listener will be added to the listener list of the same
     * request.
     *
     * @param src Source Uri
     * @param target Target Uri
     * @param dest File to save Uri
     * @param listener Task listener
     * @return Enqueued DownloadTask
     */
    public DownloadTask enqueue(Uri src, Uri target, String dest, DownloadListener listener) {
        // The task is created even when it ends up merged into an existing one; its worker thread
        // starts only if it is executed.
        final DownloadTask task = new DownloadTask(src, target, dest);
        task.addListener(listener);
        task.addListener(this);
        return addOrMerge(task);
    }

    private DownloadTask addOrMerge(DownloadTask dt) {

        // contains uses DownloadTask.equals, so requests for the same target Uri merge.
        if (!pending.contains(dt)) {
            pending.add(dt);
        } else {
            int index = pending.indexOf(dt);
            // found identical request
            DownloadTask existing = pending.get(index);
            // The duplicate's listeners, except this queue, move to the existing task; the
            // existing task already lists the queue.
            dt.removeListener(this);
            existing.addListeners(dt.getListeners());
            dt = existing;
        }

        startNext();

        return dt;
    }

    private void startNext() {
        // current stays non-null until onDownloadFinished, which prevents running two tasks at
        // once.
        if (pending.size() > 0 && current == null) {
            // FIFO
            current = pending.remove(0);
            current.execute();
        }
    }

    /**
     * Raises the priority of the given {@link DownloadTask}
     */
    public void promote(DownloadTask dt) {
        // Returns -1 for a task not pending, so running or unknown tasks are ignored.
        int index = pending.indexOf(dt);
        // Tasks already in the first three slots are left alone.
        if (index > 2) {
            // The target moves to the front and its neighbours to slots 1 and 2; e.g. index 5 puts
            // tasks 5, 6, 4 into slots 0, 1, 2.
            Collections.swap(pending, 0, index);
            if (index + 1 < pending.size()) {
                Collections.swap(pending, 1, index + 1);
            }
            if (index - 1 > 2) {
                Collections.swap(pending, 2, index - 1);
            }
        }
    }

    @Override
    public void onDownloadFinished(DownloadTask dt) {
        current = null;
        dt.removeListener(this);
        // The callback fires once after the running task ends and is then cleared.
        if (null != doneCallback) {
            doneCallback.execute();
            doneCallback = null;
        }
        startNext();
    }

    @Override
    public void onDownloadProgress(int percent, int processed) {
        // not interested
    }

    public void clearPending() {
        pending.clear();
    }

    /**
     * Pending work is dropped so the callback fires when the current task finishes; if nothing is
     * running it waits for the next finish.
     */
    public void setDoneCallback(Callback command) {
        clearPending();

        doneCallback = command;
    }
}
