/*
 * Downloads one piece of content in an AsyncTask and reports progress and completion to a list of
 * DownloadListener objects. The background step first checks whether the destination already
 * exists, then tries to move an earlier stored directory into place, and only then fetches the
 * target Uri through PageCache. It records an IOException instead of throwing it. Progress flows
 * from the cache callback through publishProgress to onProgressUpdate, which hands it to a
 * HandlerThread that calls the listeners. Completion is delivered from onPostExecute, after which
 * that thread is stopped.
 */
package com.ralsavia.reader.model;

import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.HandlerThread;

import com.ralsavia.reader.PPApplication;
import com.ralsavia.reader.download.cache.CacheCallback;
import com.ralsavia.reader.download.cache.PageCache;
import com.ralsavia.reader.support.FileHelper;
import com.ralsavia.reader.support.IssueDownloader;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class DownloadTask extends AsyncTask<Void, Integer, Void> {

    private final Uri sourceUri;
    private final Uri targetUri;
    private final String localName;
    /**
     * Holds the absolute path of localName, and is set only when the background step succeeds.
     */
    private String filePath;
    private Exception error;
    private WorkerThread worker;
    private final List<DownloadListener> listeners = new CopyOnWriteArrayList<>();
    /**
     * True only when the destination already existed at the start, so no move or fetch happened.
     */
    private boolean downloaded = false;

    private final CacheCallback progressListener = new CacheCallback() {

        @Override
        public void onProgress(int processed, int total) {
            // Float division keeps the fraction, so 512 processed of 2048 gives 25.
            final int percent = (int) (((float) processed / total) * 100);
            publishProgress(percent, processed);
        }
    };

    public DownloadTask(Uri source, Uri target, String dest) {
        this.sourceUri = source;
        this.targetUri = target;
        this.localName = dest;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // The worker is started before the background work so its looper is prepared before
        // progress arrives; until onLooperPrepared runs, its handler is null.
        worker = new WorkerThread("workerThread");
        worker.start();
    }

    @Override
    protected Void doInBackground(Void... args) {
        final FileHelper fileHelper = new FileHelper((Context) PPApplication.getInstance());

        try {
            // First let's check if we downloaded the content already
            final File downloaded = new File(localName);
            if (!downloaded.exists()) {
                // Maybe we've already downloaded it earlier, so let's try to reuse it
                final String prevFileDir = IssueDownloader.getStoragePath(sourceUri.toString());
                final File prevFile = new File(prevFileDir);
                if (prevFile.exists() && prevFile.isDirectory()) {
                    fileHelper.moveRecursively(prevFile, downloaded.getParentFile());
                } else {
                    // Fetches the target through the cache, feeding progressListener. A null
                    // result becomes an IOException so it lands in the catch below.
                    final File file = PageCache.getInstance().getCachedFileWithCallback(targetUri.toString(), Integer.MAX_VALUE, true, progressListener, true, true);
                    if (file != null) {
                        fileHelper.moveRecursively(file, downloaded);
                    } else {
                        throw new IOException("Error downloading part");
                    }
                }
            } else {
                this.downloaded = true;
            }
            // Reached after each successful branch, so filePath is set whenever error stays null.
            filePath = downloaded.getAbsolutePath();
        } catch (IOException e) {
            com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
            // The error is recorded for getError, not rethrown. Listeners still receive
            // onDownloadFinished and must check getError or a null getFilePath.
            error = e;
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        super.onPostExecute(result);

        // Listeners are told before the worker stops; progress runnables still queued on it are
        // discarded by quit.
        notifyListenersDone();

        worker.quit();
        worker = null;
    }

    public Exception getError() {
        return error;
    }

    /** Returns the absolute path of the downloaded file or null if the task failed */
    public String getFilePath() {
        return filePath;
    }

    public synchronized void addListener(DownloadListener listener) {
        listeners.add(listener);
    }

    public synchronized void removeListener(DownloadListener listener) {
        listeners.remove(listener);
    }

    private void notifyProgress(final int percent, final int processed) {
        Runnable command = new Runnable() {

            @Override
            public void run() {
                for (int i = 0; i < listeners.size(); i++) {
                    listeners.get(i).onDownloadProgress(percent, processed);
                }
            }
        };
        // Progress that arrives when no worker exists, before onPreExecute or after onPostExecute,
        // is dropped.
        if (worker != null) {
            worker.post(command);
        }
    }

    private synchronized void notifyListenersDone() {
        // The list is copy-on-write, so a listener that removes itself during this call, as
        // DownloadQueue does, doesn't disturb the loop.
        for (DownloadListener listener : listeners) {
            listener.onDownloadFinished(this);
        }
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        super.onProgressUpdate(values);

        notifyProgress(values[0], values[1]);
    }

    @Override
    public boolean equals(Object o) {
        // Equality looks only at the target Uri and ignores source and destination. DownloadQueue
        // relies on this through contains and indexOf to merge requests for the same target.
        return targetUri.equals(((DownloadTask)o).targetUri);
    }

    public boolean isDownloaded(){
        return downloaded;
    }

    public String getUrl(){
        return targetUri.toString();
    }

    public List<DownloadListener> getListeners() {
        // Returns the live list itself, so changes made through it affect this task.
        return listeners;
    }

    public void addListeners(List<DownloadListener> list) {
        listeners.addAll(list);
    }

    /**
     * Background thread on which progress notifications are delivered to the listeners.
     */
    public class WorkerThread extends HandlerThread {

        private Handler handler;

        public WorkerThread(String name) {
            super(name);
        }

        public void post(Runnable command) {
            handler.post(command);
        }

        @Override
        protected void onLooperPrepared() {
            // Binds the handler to this thread's looper, so posted runnables run on this thread.
            handler = new Handler(getLooper());
        }
    }
}
