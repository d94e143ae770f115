/*
 * Keeps downloaded remote files on local storage and serves them back as files, decrypted streams
 * or decoded bitmaps. The synchronous path, getCachedUrlSync, uses the stored header file and the
 * cached copy's modification time to decide whether to reuse that copy or fetch it again; a fetch
 * sends conditional headers, writes through a temp file and unzips archives. The async URL and
 * bitmap methods run that same path on a five-thread pool and hand the result to every callback
 * registered for the URL. Page images take a separate route: a single worker thread pops
 * DownloadTask requests from a LIFO stack, downloads each bitmap and saves it as PNG under the
 * issue's cache folder, unless the request goes to PdfPageCache for local rendering. Cached files
 * may begin with a two-byte marker that selects plain reading, the DecryptingInputStream wrapper
 * or AES/CBC with a 16-byte IV.
 */
package com.ralsavia.reader.download.cache;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;
import android.util.Log;

import com.facebook.stetho.urlconnection.StethoURLConnectionManager;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.ralsavia.paperlitcore.R;
import com.ralsavia.paperlitcore.manager.StorageManager;
import com.ralsavia.reader.PPApplication;
import com.ralsavia.reader.support.DecryptingInputStream;
import com.ralsavia.reader.support.FileHelper;
import com.ralsavia.reader.support.HttpConnectionHelper;
import com.ralsavia.reader.support.RalsaviaUtilities;
import com.ralsavia.reader.logging.Logger;
import com.ralsavia.reader.cache.PdfPageCache;
import com.ralsavia.reader.model.cache.CacheHeaders;
import com.ralsavia.reader.model.issue.IssueBuilder;
import com.ralsavia.reader.model.issue.IssueLoader;
import com.ralsavia.reader.model.issue.PPIssue;
import com.ralsavia.reader.model.remotearchive.IssueArchive;
import com.ralsavia.reader.media.MainThreadRunner;

import debug.assertion.Assertions;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Stack;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadPoolExecutor;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Ralsavia Page Render Cache
 * <p/>
 * Fetches the remote file at the given URL and stores it in a cache directory
 * on local storage.
 * <p/>
 * If the file is an archive, it is unzipped after downloading and
 * the unzipped directory is returned. The archive itself is also kept in cache.
 * <p/>
 * Asynchronous downloads run on a fixed-size thread pool. A custom
 * <code>ConnectionOpener</code> can be passed to control how the
 * <code>HttpURLConnection</code> is opened.
 */
@SuppressWarnings("unchecked")
public class PageCache implements ConnectionOpener
{
    /**
     * Prototype builder that cloneIssueLoader copies for each loadIssueAsync call, so each load
     * sets identifiers on its own copy instead of on this shared object.
     */
    IssueBuilder issueLoader;

    private final Context context;

    /**
     * Shared instance, created lazily by getInstance(Context); volatile so a thread that calls
     * getInstance() later sees the constructed object.
     */
    private static volatile PageCache instance;

    /**
     * Default freshness window of 3600 seconds (1 * 60 * 60), used by every overload that takes no
     * explicit max age.
     */
    private final int maxAgeSeconds = 1 * 60 * 60;

    /**
     * Size of the fixed pool that runs async URL downloads, issue loads and page bitmap lookups; a
     * sixth concurrent task waits in the pool's queue.
     */
    private final int threadCount = 5;

    // Pool for generic downloads
    private final ThreadPoolExecutor executor = (ThreadPoolExecutor) Executors
            .newFixedThreadPool(threadCount);

    /**
     * Pending page downloads for the single RequestWorker thread. As a Stack it is served
     * last-in-first-out, so the most recently requested page is fetched first.
     */
    private volatile Stack<DownloadTask> requestQueue = new Stack<DownloadTask>();

    /**
     * Created lazily by startWorkerThread and reset to null by the worker when it exits, so the
     * next enqueue builds a fresh thread.
     */
    private Thread workerThread;

    /**
     * Maps a URL to the callbacks waiting for its in-flight async download. A URL that is present
     * here means a CacheLoadTask is already queued or running for it; CacheLoadTask removes the
     * entry when it finishes.
     */
    private final Map<String, List<CacheCallback>> callbacks = Collections.synchronizedMap(new HashMap<String, List<CacheCallback>>());

    /**
     * In-memory bitmaps keyed by URL, oldest at index 0; guarded by synchronized(this) and trimmed
     * to bitmapCacheSize entries before each new decode.
     */
    private final Stack<CachedBitmap> bitmapStack = new Stack<CachedBitmap>();
    private final int bitmapCacheSize = 4;

    /**
     * Opens the HTTP connections and builds the response stream for every download made through
     * this class's ConnectionOpener role.
     */
    private final HttpConnectionHelper connectionFactory = new HttpConnectionHelper();

    private final FileHelper fileHelper;

    /**
     * Internal <filesDir>/cache/ folder holding the downloaded files, their .ppfileinfo header
     * files, the unzipped folders and the per-issue page images.
     */
    private File cacheDir;

    /**
     * Last directory chosen by getFilesCacheDirectory; recomputed on every call, so it follows the
     * current state of external storage.
     */
    private File filesDir;

    public enum CipherType
    {
        Nothing,
        Obfuscate,
        AES128
    }

    StorageManager storageHelper;

    /**
     * Requires getInstance(Context) to have run first, because this overload dereferences the
     * instance without creating it. Each call re-checks that the cache directory exists.
     */
    public static PageCache getInstance()
    {
        instance.checkCacheDirectory();

        return instance;
    }
    /**
     * Creates the instance on first use with the given context; later calls ignore the context and
     * only recreate the cache directory if it was removed.
     */
    public static PageCache getInstance(Context context)
    {
        if (instance == null)
            instance = new PageCache(context);
        instance.checkCacheDirectory();
        return instance;
    }
    /**
     * Falls back to the application object as the context.
     */
    private PageCache()
    {
       this((Context) PPApplication.getInstance());
    }

    /**
     * Builds the FileHelper on the same context and creates the cache directory immediately, so
     * path helpers are usable right after construction.
     */
    private PageCache(Context context)
    {
        super();
       this.context = context;
        fileHelper = new FileHelper(this.context);
        checkCacheDirectory();
    }

    /**
     * Rebuilds the path from the context's files dir on every call and recreates the folder if
     * something deleted it, for example a user clearing app storage while the app is running.
     */
    private void checkCacheDirectory()
    {
        this.cacheDir = new File(context.getFilesDir() + "/cache/");

        if (!this.cacheDir.exists())
        {
            this.cacheDir.mkdirs();
        }

        Assertions.assertNotNull("PPCache.checkCacheDirectory - An error occurs creating the cache directory", this.cacheDir);
    }

    /**
     * Prefers the external directory from storageHelper when it reports that the SD card is
     * usable, and otherwise uses the internal files dir; the result is both stored in filesDir and
     * returned.
     */
    private File getFilesCacheDirectory()
    {
        if (this.storageHelper.canUseSdcard(this.context))
        {
            this.filesDir = this.storageHelper.getExternalDir(true);
        }
        else
        {
            this.filesDir = this.context.getFilesDir();
        }

        Assertions.assertNotNull("PPCache.checkCacheDirectory - An error occurs creating the files directory", this.filesDir);

        return this.filesDir;
    }

    /**
     * Gets the cache file for the given URL without downloading it.
     * The returned file may not exist.
     */
    public File getCachedFile(String url)
    {
        // The name depends on the timestamp stored in the URL's header file, so after a redownload
        // this returns the newer copy's path.
        return getCacheFile(url, getCacheHeaders(url));
    }

    /**
     * Page images are stored as the MD5 hash of the URL (or page key) inside the issue's internal
     * cache folder; the file may not exist yet.
     */
    public File getIssueFile(String url, PPIssue issue)
    {
        String fileName = RalsaviaUtilities.md5Hash(url);

        File cacheFile = new File(getIssueCacheDir(issue), fileName);

        return cacheFile;

    }

    /**
     * Yields <cacheDir>/<publicationId>/<issueId>/ with a trailing slash, so callers can append a
     * file name directly; for publication p1 and issue i9 that is .../cache/p1/i9/.
     */
    public String getIssueCacheDir(PPIssue issue)
    {
        return cacheDir + "/" + issue.getPublicationId() + "/" + issue.getIssueId() + "/";
    }

    public String getIssueCacheFilePath(PPIssue issue, String url)
    {
        return getIssueCacheDir(issue) +
                RalsaviaUtilities.md5Hash(url);
    }

    /**
     * Same hashed name as getIssueCacheFilePath, but rooted in getIssueFilesDir, which may be on
     * external storage.
     */
    public String getIssueFilesPath(PPIssue issue, String url)
    {
        return getIssueFilesDir(issue) + RalsaviaUtilities.md5Hash(url);
    }
    /**
     * Encrypted variant of getIssueFilesPath: the hashed name plus an .enc suffix.
     */
    public String getEncryptedIssueFilePath(PPIssue issue, String url){
        return getIssueFilesDir(issue) + RalsaviaUtilities.md5Hash(url) +".enc";
    }

    /**
     * Per-issue folder under the files directory chosen by getFilesCacheDirectory, ending in a
     * slash like getIssueCacheDir.
     */
    public String getIssueFilesDir(PPIssue issue)
    {
        return getFilesCacheDirectory() + "/" +
                issue.getPublicationId() + "/" + issue.getIssueId() + "/";
    }

    /**
     * Performs one conditional fetch. tmpFile is the current cached copy, which is refreshed in
     * place when the server reports it unchanged; targetFile is the new timestamped name that
     * receives a changed body. Errors surface as IOException.
     */
    private void downloadUrlToFile(String url, File tmpFile, File targetFile,
            CacheCallback callback, boolean overwriteExisting, CacheHeaders headers, ConnectionOpener grabber)
            throws IOException {
        // A null opener means this instance opens the connection, which in turn delegates to
        // connectionFactory.
        if (grabber == null) grabber = this;

        HttpURLConnection conn = null;

        try
        {
            conn = grabber.openConnection(url);

            StethoURLConnectionManager stethoUrlConnectionManager = createStethoConnectionManagerIfAvailable(url, conn);
            applyCacheHeaders(tmpFile, headers, conn);
            handleResponse(url, tmpFile, targetFile, callback, overwriteExisting, headers, grabber, conn, stethoUrlConnectionManager);
        } finally
        {
            // Runs on success and on failure, so the main connection is always released.
            disconnectQuietly(conn);
        }


        Logger.debug("PPCache.downloadUrlToFile - " + url + " downloaded");
    }

    /**
     * Streams the body into a fresh temp file in cacheDir and only then hands it to
     * finalizeDownload, so a partial download never sits under the real cache name.
     */
    private void saveDownloadedFile(String url, File tmpFile, File targetFile, CacheCallback callback, boolean overwriteExisting, CacheHeaders headers, HttpURLConnection conn, ConnectionOpener grabber, StethoURLConnectionManager stethoUrlConnectionManager, String eTag) throws IOException {
        File tmpIncompleteFile = null;
        try
        {
            postConnect(stethoUrlConnectionManager);

            tmpIncompleteFile = File.createTempFile("cache", ".tmp", this.cacheDir);

            // When overwriteExisting is set, a second GET is opened and must also return 200
            // before readResponse receives both connections.
            HttpURLConnection eTagConn = overwriteExisting ? openAndCheck(url, grabber) : null;
            writeResponseToFile(callback, overwriteExisting, tmpIncompleteFile, conn, eTagConn);

            finalizeDownload(url, tmpFile, targetFile, headers, tmpIncompleteFile, conn, eTag);
        } finally {
            // After a successful rename the temp path no longer exists and this delete does
            // nothing; after any failure it removes the partial data.
            if (tmpIncompleteFile != null) {
                tmpIncompleteFile.delete();
            }
        }
    }

    // Stetho inspection is disabled: no connection manager is created
    private StethoURLConnectionManager createStethoConnectionManagerIfAvailable(final String url, final HttpURLConnection conn)
    {
        return null;
    }

    /**
     * The validators are sent only when a previous copy exists and the headers carry a nonzero
     * timestamp; otherwise the request is unconditional and a 200 is expected.
     */
    private void applyCacheHeaders(File tmpFile, CacheHeaders headers, HttpURLConnection conn) {
        if (tmpFile.exists() && headers.getCacheTimestampMillis() != 0) {
            // a cached copy exists: send the conditional request headers
            headers.applyTo(conn);
        }
    }

    /**
     * Any code except 304 counts as modified, including error codes, which handleResponse rejects
     * next.
     */
    private boolean isModified(int responseCode) throws IOException {
        return responseCode != HttpURLConnection.HTTP_NOT_MODIFIED;
    }

    private void handleOkResponse(String url, File tmpFile, File targetFile, CacheCallback callback, boolean overwriteExisting, CacheHeaders headers, ConnectionOpener grabber, HttpURLConnection conn, StethoURLConnectionManager stethoUrlConnectionManager) throws IOException {
        int responseCode;
        String eTag;
        responseCode = conn.getResponseCode();
        // Only 200 leads on to saving; any other code becomes an IOException that carries it.
        if (responseCode != HttpURLConnection.HTTP_OK) {
            throw new IOException(
                    "PPCache.downloadUrlToFile - " +
                            url +
                            " - http error code: " +
                            responseCode);
        }

        // The server's ETag is saved with the new copy so the next request can compare against it.
        eTag = conn.getHeaderField("ETag");
        saveDownloadedFile(url, tmpFile, targetFile, callback, overwriteExisting,
                headers, conn, grabber, stethoUrlConnectionManager, eTag);
    }

    /**
     * Chooses among three outcomes. A 304 or a 200 whose ETag matches the stored one only touches
     * tmpFile's modification time, which restarts its freshness window; another 200 downloads the
     * body; any other code throws.
     */
    private void handleResponse(String url, File tmpFile, File targetFile, CacheCallback callback, boolean overwriteExisting, CacheHeaders headers, ConnectionOpener grabber, HttpURLConnection conn, StethoURLConnectionManager stethoUrlConnectionManager) throws IOException {
        int responseCode = conn.getResponseCode();
        if (isModified(responseCode)) {
            if (responseCode != HttpURLConnection.HTTP_OK) {
                throw new IOException(
                        "PPCache.downloadUrlToFile - " +
                                url +
                                " - http error code: " +
                                responseCode);
            }
            // Catches servers that answer 200 to a conditional request but return the same entity
            // tag, so the body is not downloaded again.
            if (isEtagMatching(headers, conn.getHeaderField("ETag"))) {
                // Same ETag as the cached copy: just refresh its timestamp
                tmpFile.setLastModified(System.currentTimeMillis());
            } else {
                handleOkResponse(url, tmpFile, targetFile, callback, overwriteExisting, headers, grabber, conn, stethoUrlConnectionManager);
            }
        } else {
            // 304 Not Modified: the cached copy stays, and only its age is reset for isFresh.
            tmpFile.setLastModified(System.currentTimeMillis());
        }
    }

    /**
     * Opens a separate connection through the same opener and accepts only 200; the caller gives
     * this connection to readResponse together with the main one.
     */
    private HttpURLConnection openAndCheck(String url, ConnectionOpener grabber) throws IOException {
        HttpURLConnection eTagConn = grabber.openConnection(url);
        int eTagResponseCode = eTagConn.getResponseCode();
        if (eTagResponseCode != HttpURLConnection.HTTP_OK) {
            throw new IOException(
                    "PPCache.downloadUrlToFile - " +
                            url +
                            " - http error code: " +
                            eTagResponseCode);
        }
        return eTagConn;
    }

    /**
     * True only for a non-empty response ETag equal to the stored If-None-Match value; for
     * example, stored abc and received abc give true, while a missing ETag always gives false and
     * forces a full download.
     */
    private boolean isEtagMatching(CacheHeaders headers, String eTag) {
        String ifNoneMatch = headers != null ? headers.get("If-None-Match") : null;
        return !TextUtils.isEmpty(eTag) && eTag.equals(ifNoneMatch);
    }

    /**
     * Copies the response in 1 KiB chunks and reports progress on the main thread to the optional
     * callback.
     */
    private void writeResponseToFile(CacheCallback callback, boolean overwriteExisting, File tmpIncompleteFile, HttpURLConnection conn, HttpURLConnection eTagConn) throws IOException {
        InputStream is = connectionFactory.readResponse(conn, eTagConn, overwriteExisting, this);
        BufferedInputStream bis = new BufferedInputStream(is);
        BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(tmpIncompleteFile));

        byte[] buf = new byte[1024];
        int count = 0;
        long lastTimeout = 0L;
        int downloadedSoFar = 0;

        // HttpURLConnection reports -1 when the server sends no length, and that value reaches the
        // progress callback unchanged.
        int contentLength = conn.getContentLength();
        while ((count = bis.read(buf, 0, buf.length)) >= 0)
        {
            bos.write(buf, 0, count);
            downloadedSoFar += count;

            long tmpTimeout = System.currentTimeMillis();
            // Since lastTimeout starts at 0, the first chunk always reports; after that, progress
            // is posted at most about once per second.
            if (callback != null && tmpTimeout > lastTimeout + 1000)
            {
                // The running total changes on every loop, so a final copy is captured for the
                // posted Runnable.
                final int finalDownloadedSoFar = downloadedSoFar;
                PPApplication.postToMain(new Runnable() {
                    @Override
                    public void run()
                    {
                        callback.onProgress(finalDownloadedSoFar, contentLength);
                    }
                });

                // Integer division truncates: 1500 bytes logs as 1K, and an unknown length of -1
                // logs as 0K.
                Logger.debug("PPCache.downloadUrlToFile - downloaded "
                        + downloadedSoFar / 1024 + "K of " + contentLength / 1024 + "K");
                lastTimeout = tmpTimeout;
            }
        }

        bos.flush();
        bos.close();
    }

    private void disconnectQuietly(HttpURLConnection conn) {
        if (conn != null) {
            conn.disconnect();
        }
    }

    private void postConnect(StethoURLConnectionManager stethoUrlConnectionManager) throws IOException {
        if (stethoUrlConnectionManager != null) {
            stethoUrlConnectionManager.postConnect();
        }
    }

    /**
     * Synchronized on this instance, the same lock that guards bitmapStack. The steps run in this
     * order: delete the previous copy, reject an empty download with an IOException, move the temp
     * file onto the target name, then store the validators.
     */
    private synchronized void finalizeDownload(String url, File tmpFile, File targetFile, CacheHeaders headers, File tmpIncompleteFile, HttpURLConnection conn, String eTag) throws IOException {
        // Replaces the old file with the new one
        if (tmpFile.exists())
        {
            tmpFile.delete();
        }

        // A zero-length body is treated as a failure; the content length is logged so an empty
        // response can be told apart from a truncated one.
        if (tmpIncompleteFile.length() < 1)
        {
            Log.e("Ralsavia",
                    "PPCache.downloadUrlToFile - "
                            + url
                            + ", downloaded empty file, contentLength: "
                            + conn.getContentLength());

            throw new IOException(
                    "PPCache.downloadUrlToFile - " +
                            url +
                            " - downloaded file is empty");
        }

        // renameTo returns false rather than throwing, so a failed move is turned into an
        // IOException here.
        if (!tmpIncompleteFile.renameTo(targetFile.getAbsoluteFile()))
        {
            throw new IOException(
                    "PPCache.downloadUrlToFile - " +
                            url +
                            " - can't rename temp file to " +
                            targetFile.getAbsoluteFile());
        }

        // The info file is rewritten only when there are headers to save; with null headers the
        // header file on disk is left as it was.
        if (headers != null) {
            writeCacheHeaders(url, headers, conn, eTag);
        }
    }

    /**
     * Updates the validators from this response, clearing any that the server omitted so stale
     * values are not sent next time, and then saves them.
     */
    private void writeCacheHeaders(String url, CacheHeaders headers, HttpURLConnection conn, String eTag) throws FileNotFoundException {
        String lastModified = conn.getHeaderField("Last-Modified");

        if (!TextUtils.isEmpty(lastModified)) {
            headers.setIfModifiedSince(lastModified);
        } else {
            headers.clearIfModifiedSince();
        }

        if (!TextUtils.isEmpty(eTag)) {
            headers.setIfNoneMatch(eTag);
        } else {
            headers.clearIfNoneMatch();
        }

        // The text written by toString is what getCacheHeaders later parses with
        // CacheHeaders.fromJson, so the two formats must match.
        PrintWriter pw = new PrintWriter(getFileInfoFile(url));
        pw.print(headers.toString());
        pw.close();
    }

    /**
     * Gets an URL out of the cache, or downloads it in synchronous mode if auto-download is true
     * and it is not found in the local cache or is too old.
     * Automatically unzips if file is an archive.
     * Unzipping may take quite a while.
     */
    public File getCachedUrlSync(String url, int maxAgeSecond, boolean autoDownload,
            CacheCallback cb, boolean overwriteExisting, boolean forceFileNameExtension, ConnectionOpener grabber) throws IOException {
        // Paths come from the stored header file: tmpFile and tmpDirFile use the current
        // timestamp, so both point at the last downloaded copy and its unzipped folder, if there
        // is one.
        CacheHeaders headers = getCacheHeaders(url);
        File tmpFile = getCacheFile(url, headers);
        File tmpDirFile = getUnzippedFile(url, headers);
        File result = null;

        // Connectivity is sampled once and used both for freshness and for the decision to
        // download.
        boolean isConnected = isNetworkAvailable();

        // For an archive URL the unzipped folder is what callers receive; for any other URL it is
        // the downloaded file.
        if (RalsaviaUtilities.isArchiveFile(url)) {
            result = tmpDirFile;
        } else {
            result = tmpFile;
        }

        // Offline, isFresh always returns true, so any non-empty existing copy is returned however
        // old it is; only a missing or empty copy reaches the branch below.
        if (!isValidCacheFile(result) ||
                !isFresh(result, maxAgeSecond, isConnected)) {
            Log.d("Ralsavia", "PPCache.getCachedUrlSync - file or directory is older than the max age or is not present in cache");
            if (autoDownload && isConnected) {
                // Put current timestamp in the headers
                long unixTime = System.currentTimeMillis();
                // The new timestamp exists only in memory until finalizeDownload writes the header
                // file. If the server answers 304, the header file keeps the old timestamp, and
                // the next lookup still resolves to the old copy.
                headers.setCacheTimestamp(unixTime);

                // Generate the new filename with the new timestamp
                File newFile = getCacheFile(url, headers);

                // After this call either newFile holds a new body and tmpFile has been deleted, or
                // tmpFile was kept and only its modification time was updated.
                downloadUrlToFile(url, tmpFile, newFile, cb, overwriteExisting, headers, grabber);

                // A missing tmpFile means finalizeDownload replaced it, so the new file becomes
                // the current copy.
                if (!tmpFile.exists())
                {
                    tmpFile = newFile;
                }

                // unzip if needed
                if (RalsaviaUtilities.isArchiveFile(url)) {
                    // Unzip only if the archive is downloaded
                    if (newFile.exists())
                    {
                        // The old unzipped folder is deleted before the new one is extracted under
                        // a name derived from the new timestamp, so at most one extracted tree per
                        // URL remains.
                        fileHelper.deleteRecursively(tmpDirFile.getAbsolutePath());

                        // headers now holds the new timestamp, so this name differs from the
                        // tmpDirFile computed at the start.
                        String outDirPath = getUnzippedFile(url, headers).getAbsolutePath();
                        File infoFile = getFileInfoFile(url);
                        tmpDirFile = fileHelper.unzipFile(outDirPath, newFile, infoFile, forceFileNameExtension);

                        if (tmpDirFile != null)
                        {
                            tmpDirFile.setLastModified(unixTime);
                        }
                    }
                } else {
                    tmpDirFile = tmpFile;
                }
                // When autoDownload is on and the device is online, the caller gets the refreshed
                // or unchanged copy, or the result of unzipFile for an archive.
                result = tmpDirFile;
            } else {
                // The copy is missing or stale and no download is allowed, so null tells the
                // caller nothing usable is available.
                result = null;
            }
        }

        return result;
    }

    /**
     * True when any network reported by getAllNetworkInfo is connected, not only the active one.
     */
    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo[] networkInfo = connectivityManager.getAllNetworkInfo();
        for (NetworkInfo ni : networkInfo) {
            if (ni.isConnected()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Named like getCacheFile but under an unzipped/ subfolder, so every download timestamp gets
     * its own extraction folder.
     */
    public File getUnzippedFile(String url, CacheHeaders headers) {
        return new File(cacheDir, "unzipped/"
                + RalsaviaUtilities.md5Hash(headers.getCacheTimestamp() + url));
    }

    /**
     * Hashing the timestamp together with the URL gives each download its own file name; for a
     * stored timestamp T and URL u the name is the MD5 of T's string form followed by u.
     */
    private File getCacheFile(String url, CacheHeaders headers) {
        return new File(cacheDir, RalsaviaUtilities.md5Hash(headers.getCacheTimestamp() + url));
    }

    /**
     * Reads the URL's header file when it exists.
     */
    public CacheHeaders getCacheHeaders(String url) {
        CacheHeaders headers = null;
        File infoFile = getFileInfoFile(url);
        if (infoFile.exists()) {
            // Read
            headers = CacheHeaders.fromJson(RalsaviaUtilities.readFileUtf8(infoFile
                    .getAbsolutePath()));
        }
        // Never returns null: with no header file, or when fromJson returns null, a fresh
        // CacheHeaders is used.
        return headers == null ? new CacheHeaders() : headers;
    }

    /**
     * Hashes only the URL, not the timestamp, so the header file keeps one fixed name across
     * downloads and is where the current timestamp is looked up.
     */
    public File getFileInfoFile(String url) {
        File infoFile = new File(cacheDir, RalsaviaUtilities.md5Hash(url) + ".ppfileinfo");
        return infoFile;
    }

    /**
     * Age is measured from the file's modification time in whole seconds. With a max age of 3600,
     * a file touched 1800 seconds ago is fresh and one touched 4000 seconds ago is not; when the
     * device is offline, every file counts as fresh.
     */
    private boolean isFresh(File file, int maxAgeSecond, boolean isNetwork) {
        long unixTime = file.lastModified();
        return (System.currentTimeMillis() - unixTime) / 1000 < maxAgeSecond || !isNetwork;
    }

    /**
     * A regular file must be non-empty, while a directory qualifies whenever it exists;
     * zero-length downloads are therefore treated as missing.
     */
    private boolean isValidCacheFile(File file) {
        boolean exists = file.exists();
        boolean nonEmpty = file.length() > 0;
        boolean directory = file.isDirectory();

        return exists && (nonEmpty || directory);
    }

    ////////////////////////////////////////////////////////////////////////////////
    //
    // ASYNCHRONOUS BLOCK
    // getCachedUrlAsync* == Asynchronous only
    // - Immediate return, downloads run on the thread pool
    // - Clusterization: multiple requests for the same file will result in a single
    // download.
    //
    //

    public void getCachedUrlAsync(String url, CacheCallback callback)
    {
        // Uses the default one-hour max age.
        getCachedUrlAsyncWithAge(url, maxAgeSeconds, callback);
    }
    /**
     * Gets a given URL asynchronously. Useful for batch downloading
     * multiple files: downloads run on a ThreadPool.
     * Requests for a URL that is already being downloaded are clustered,
     * so the same file is not downloaded twice.
     *
     * @param url
     *            The URL to be downloaded
     * @param maxAgeSeconds
     *            The maximum age of the cached file
     * @param callback
     *            The Callback that will receive a File instance, or an
     *            Exception if something was wrong.
     */
    public void getCachedUrlAsyncWithAge(String url, int maxAgeSeconds, CacheCallback callback)
    {
        // Clusterization: does another PPCache download process exist for the same
        // URL?
        List<CacheCallback> callbackList = this.callbacks.get(url);

        // A download for this URL is already pending, so the callback joins its list and no second
        // task is started; a null callback is simply not added.
        if (callbackList != null)
        {
            // This file is already being downloaded. Instead of
            // opening a new async call, I defer all callbacks to
            // a single list, so when the thread is over all callbacks
            // are notified
            if (callback != null)
            {
                callbackList.add(callback);
            }

            return;
        }

        // This is the first download request for a new unseen-before URL
        callbackList = new ArrayList<CacheCallback>();
        if (callback != null)
        {
            callbackList.add(callback);
        }

        Logger.debug("Adding callback list for url [" + url
                + "] - number of urls waiting for callback: "
                + this.callbacks.size());

        // The list is registered before the task is submitted, so a request that arrives while the
        // task runs joins this list.
        this.callbacks.put(url, callbackList);

        Logger.debug("PPCache.getCachedUrlAsync - adding new download task for url "
                + url
                + "; active download threads: "
                + this.executor.getActiveCount());

        // The task removes this URL's entry when it completes, and any later request then starts a
        // new download.
        this.executor.execute(new CacheLoadTask(url, maxAgeSeconds));
    }


    /**
     * Uses the default one-hour max age.
     */
    public Bitmap getBitmapFromDiskCache(String url, boolean allowDownload, boolean cachedBitmap)
            throws IOException
    {
        return decodeBitmapFromCache(url, maxAgeSeconds, allowDownload, cachedBitmap);
    }

    /**
     * Lookup order: the in-memory stack when cachedBitmap is set, then the disk cache, which may
     * download when allowDownload is set. Returns null when no file is available; throws
     * IOException when the file cannot be decoded.
     */
    public Bitmap decodeBitmapFromCache(String url, int maxAgeSeconds, boolean allowDownload, boolean cachedBitmap)
            throws IOException
    {
        Bitmap bitmap = null;
        long startTime = System.currentTimeMillis();

        InputStream bis = null;

        try
        {
            // Returns the bitmap kept in memory for this url, if any
            if (cachedBitmap)
            {
                synchronized (this)
                {
                    for (CachedBitmap cb : this.bitmapStack)
                    {
                        // Keys must match the URL exactly; on a hit the bitmap is returned without
                        // any disk access.
                        if (cb.key.compareTo(url) == 0)
                        {
                            bitmap = cb.bitmap;
                            return bitmap;
                        }
                    }
                }
            }

            // Its third argument is the auto-download flag, so with allowDownload false a missing
            // or stale copy yields null when the device is online.
            File f = getCachedFileWithAge(url, maxAgeSeconds, allowDownload, false);

            if (cachedBitmap)
            {
                synchronized (this)
                {
                    // Room is made before decoding: entries are evicted from index 0 and recycled
                    // until fewer than four remain, so after the add below the stack holds at most
                    // four bitmaps.
                    while (this.bitmapStack.size() >= this.bitmapCacheSize)
                    {
                        // Invoking recycle is crucial to prevent
                        // bitmaps from leaking and cause virtual memory
                        // to run out
                        CachedBitmap oldBitmap = this.bitmapStack.get(0);
                        oldBitmap.bitmap.recycle();
                        this.bitmapStack.remove(0);
                    }
                }
            }

            if (f != null)
            {
                // Retries decoding, freeing memory after an out of memory error
                for (int i = 0; i < 5; i++)
                {
                    try
                    {
                        // Each attempt opens a fresh stream through the marker check, so encrypted
                        // cache files are decoded transparently.
                        bis = openDecryptedStream(f.getAbsolutePath());
                        bitmap = BitmapFactory.decodeStream(bis);
                        // decodeStream returns null for unreadable data. The file is deleted so
                        // the next request fetches it again; the IOException leaves the retry loop
                        // at once.
                        if (bitmap == null)
                        {
                            String error = "PPCache.getBitmapFromDiskCache - decode error in file " + f.getAbsolutePath() + ", size: " + f.length() + ", url: " + url;
                            Log.e("Ralsavia", error);
                            bis.close();
                            bis = null;
                            bitmap = null;
                            f.delete(); // this will perhaps fix this corrupted bitmap cache file
                            throw new IOException(error);
                        }

                        // Put the Bitmap into the stack, if asked so
                        if (cachedBitmap)
                        {
                            synchronized (this)
                            {
                                // Only successfully decoded bitmaps are cached, and they are added
                                // at the end as the newest entry.
                                this.bitmapStack.add(new CachedBitmap(url, bitmap));
                            }
                        }

                        long elapsed = System.currentTimeMillis() - startTime;
                        Log.d("Ralsavia", "PPCache.getBitmapFromDiskCache - decoded ("
                                + bitmap.getWidth() + "x" + bitmap.getHeight() + " "
                                + elapsed + "ms): " + url);
                        return bitmap;
                    }
                    catch (OutOfMemoryError ex)
                    {
                        // Up to five attempts are made, but only OutOfMemoryError leads to a
                        // retry; before each retry every cached bitmap is recycled and the stack
                        // emptied to free native memory.
                        Log.e("Ralsavia", "PPCache.getBitmapFromDiskCache - out of memory exception while decoding url: " + url);
                        synchronized (this)
                        {
                            // Resets the bitmaps, recycling them before invoking the GC
                            for (CachedBitmap bit : this.bitmapStack)
                            {
                                bit.bitmap.recycle();
                            }
                            this.bitmapStack.clear();
                        }

                        // Requests a collection after the recycle so the next attempt has a better
                        // chance of finding memory.
                        System.gc();
                    }
                    finally
                    {

                        if (bis != null)
                            bis.close();
                            bis = null;
                    }
                }

                // Reached only after five consecutive out-of-memory failures.
                throw new IOException("PPCache.getBitmapFromDiskCache - " + url + " could not be decoded");
            }
            else
            {
                // No cached file and no download, so there is no bitmap.
                return null;
            }
        }
        finally
        {
            if (bis != null)
                bis.close();
        }
    }

    /**
     * Uses the default one-hour max age.
     */
    public void getCachedBitmapAsync(String url, CacheCallback callback)
    {
        getCachedBitmapAsyncWithAge(url, maxAgeSeconds, callback);
    }
    /**
     * Gets a Bitmap instance from the disk cache, immediately returning
     * an indication to the Bitmap via the callback. All the callbacks are
     * called on the GUI thread, so it is safe to use this method in order
     * to notify the ImageView. Returns immediately.
     */
    public void getCachedBitmapAsyncWithAge(String url,
                                          int maxAgeSeconds, CacheCallback callback)
    {
        // Bitmap loading reuses the URL download path, including the grouping of requests for the
        // same URL; the adapter receives the file-level callback results.
        CacheCallback asyncCallback = new BitmapLoadAdapter(callback, maxAgeSeconds);

        getCachedUrlAsyncWithAge(url, maxAgeSeconds, asyncCallback);
    }

    /**
     * Opens a file in cache and obtains a decryption stream, depending on the
     * marker at the beginning of the file. The caller must close the returned
     * stream.
     *
     * @param file the file to open
     * @return the decrypted stream
     * @throws IOException if the file couldn't be opened or decrypted
     */
    public InputStream openDecryptedFile(File file) throws IOException
    {
        // Opens the file twice: the first stream is read only for the marker and closed by
        // detectCipherType, and the second is read from its start for the data.
        return decryptStreams(new FileInputStream(file), new FileInputStream(file));
    }

    // ////////////////////////////////////////////////////////////////////////////////////
    // Utility methods
    //
    @Override
    public HttpURLConnection openConnection(String url) throws IOException
    {
        // Default ConnectionOpener used when no custom opener is given.
        return connectionFactory.openConnection(url);
    }

    /**
     * Deletes only the copy named by the current header timestamp; the header file and any
     * unzipped folder remain.
     */
    public void removeCachedFile(String url)
    {
        File file = getCachedFile(url);

        if (file != null)
        {
            file.delete();
        }
    }

    /**
     * Gets a file from the cache, possibly downloading it if it doesn't exist.
     * The call is blocked if connection is involved: use it only in async
     * callbacks.
     *
     * @param url
     * @param allowDownload - if true, then we allow a synchronous connection to the host in order to
     *                      obtain the file.
     * @return the cached file, or null if it is not available
     */
    public File getCachedFileSync(String url, boolean allowDownload) throws IOException
    {
        // Uses the default one-hour max age.
        return getCachedFileWithAge(url, maxAgeSeconds, allowDownload, false);
    }


    /**
     * Gets a synchronous file from cache.
     */
    public File getCachedFileWithAge(String url, int maxAgeSecond, boolean autoDownload,
            boolean forceFileNameExtension) throws IOException
    {
        // Runs the synchronous path with no progress callback and this instance as the connection
        // opener.
        return getCachedUrlSync(url, maxAgeSecond, autoDownload, null, forceFileNameExtension, false, this);
    }

    /**
     * Gets a synchronous file from cache, supplying a custom ConnectionOpener.
     */
    public File getCachedFileWithOpener(String url, boolean autoDownload, ConnectionOpener grabber) throws IOException {
        return getCachedFileWithAgeAndOpener(url, maxAgeSeconds, autoDownload, false, grabber);
    }

    /**
     * Gets a synchronous file from cache, supplying a custom ConnectionOpener.
     */
    public File getCachedFileWithAgeAndOpener(String url, int maxAgeSecond, boolean autoDownload,
            boolean forceFileNameExtension, ConnectionOpener connectionOpener) throws IOException {
        return getCachedUrlSync(url, maxAgeSecond, autoDownload, null, forceFileNameExtension, false, connectionOpener);
    }


    /**
     * Gets a synchronous file from cache, notifying the download progress to the callback.
     */
    public File getCachedFileWithCallback(String url,
                                          int maxAgeSecond,
                                          boolean autoDownload,
                                          CacheCallback cb,
                                          boolean forceFileNameExtension,
                                          boolean sameZipUnzipped) throws IOException {
        return getCachedUrlSync(url, maxAgeSecond, autoDownload, cb, forceFileNameExtension, sameZipUnzipped, this);
    }

    /**
     * Opens a connection only to read its response headers; if opening fails, the stack trace is
     * printed and an empty immutable map is returned instead.
     */
    public Map<String, List<String>> getResponseHeaders(String url) {
        Map<String, List<String>> headers;
        try {
            HttpURLConnection connection = this.openConnection(url);
            headers = connection.getHeaderFields();
        } catch (IOException exception) {
            ThrowableExtension.printStackTrace(exception);
            headers = Collections.emptyMap();
        }

        return headers;
    }

    /**
     * Opens its own stream, which detectCipherType closes.
     */
    public CipherType readCipherType(String filePath) throws IOException {
        return detectCipherType(new FileInputStream(filePath));
    }

    /**
     * Reads at most two bytes and always closes the stream; an empty or one-byte stream yields
     * Nothing, because read returns -1.
     */
    public CipherType detectCipherType(InputStream srcStream) throws IOException {
        int marka = 'v';
        int markv = 1;

        try {
            marka = srcStream.read();
            markv = srcStream.read();

            if (marka == 'v') {
                if (markv == 1) {
                    return CipherType.Obfuscate;
                } else if (markv == 2) {
                    return CipherType.AES128;
                }
            }
        } finally {
            if (srcStream != null) {
                srcStream.close();
            }
        }
        return CipherType.Nothing;
    }

    /**
     * The marker is read through a separate stream, so the buffered stream passed on still begins
     * at byte 0.
     */
    public InputStream openDecryptedStream(String filePath) throws IOException {
        return applyDecryption(readCipherType(filePath), new BufferedInputStream(new FileInputStream(filePath), 128 * 1024), filePath);
    }

    /**
     * cipherStream is consumed and closed for detection, so the caller must pass two independent
     * streams over the same data.
     */
    public InputStream decryptStreams(InputStream dataStream, InputStream cipherStream) throws IOException {
        return applyDecryption(detectCipherType(cipherStream), new BufferedInputStream(dataStream, 128 * 1024), "InputStream");
    }

    /**
     * Wraps the stream according to the detected type and returns it unchanged for Nothing; every
     * wrapper adds a 128 KiB buffer.
     */
    private InputStream applyDecryption(CipherType cipherType, InputStream decryptedStream, String filePath) throws IOException {
        // Detect the crypted file
        if (cipherType == CipherType.Obfuscate) {
            // decrypt the stream and return it
            decryptedStream = new BufferedInputStream(new DecryptingInputStream(decryptedStream), 128 * 1024);
        } else if (cipherType == CipherType.AES128) { // AES v2
            int marka;
            int markv = '0';

            try {
                // The two marker bytes are consumed here, so the cipher sees only what follows the
                // IV.
                marka = decryptedStream.read();
                markv = decryptedStream.read();

                // redundant check as we already checked, but better safe than
                // sorry
                Assertions.assertTrue(marka == 'v');
                Assertions.assertTrue(markv == 2);

                // read the iv
                int numBytes = 16;
                byte[] iv = new byte[numBytes];
                // A single read call must deliver all 16 IV bytes.
                int numRead = decryptedStream.read(iv, 0, numBytes);

                Assertions.assertTrue(numRead == numBytes);

                IvParameterSpec ivParamSpec = new IvParameterSpec(iv);

                // CBC mode with PKCS7 padding, initialised with the IV taken from the file header.
                Cipher decipher = Cipher.getInstance("AES/CBC/PKCS7Padding");

                byte[] keyData = RalsaviaUtilities.xorKeyBytes(2);
                SecretKeySpec secretSpec = new SecretKeySpec(keyData, "AES");

                decipher.init(Cipher.DECRYPT_MODE, secretSpec, ivParamSpec);

                // Decryption happens lazily as the caller reads; padding errors can therefore
                // appear on later reads rather than here.
                decryptedStream = new BufferedInputStream(new CipherInputStream(decryptedStream, decipher), 128 * 1024);
            } catch (Exception cipherEx) {
                // Any failure is logged and rethrown as IOException. If reading fails before the
                // version byte is read, markv keeps its initial '0', so the message shows v48.
                Log.e("Ralsavia",
                        "cannot undo v" + markv + " file " + filePath + ", " + cipherEx.getMessage(), cipherEx);

                throw new IOException("cannot undo v" + markv + " file " + filePath, cipherEx);
            }
        }
        return decryptedStream;
    }

    /**
     * Saves the bitmap as PNG under the issue cache folder, named by the MD5 hash of url, and
     * creates the folder first.
     */
    public void putBitmapIntoCache(String url, Bitmap bitmap, PPIssue issue) throws IOException {
        long startTime = System.currentTimeMillis();

        File cacheDir = new File(getIssueCacheDir(issue));

        cacheDir.mkdirs();

        File file = getIssueFile(url, issue);
        Random num = new Random();
        // A random suffix keeps concurrent writes of the same page from sharing one temp file.
        File tmpFile = new File(String.format("%s.temp%d", file.getAbsolutePath(),
                num.nextInt()));

        try {
            FileOutputStream fos = new FileOutputStream(tmpFile);
            BufferedOutputStream bos = new BufferedOutputStream(fos, 128 * 1024);
            // PNG is lossless; the quality value 100 is ignored for this format.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, bos);

            bos.close();
            fos.close();

            // Replaces the old file with the new one
            if (file.exists()) {
                file.delete();
            }

            // The old file is deleted first so the rename does not fail because the target exists;
            // a failed rename is only logged.
            if (!tmpFile.renameTo(file)) {
                Log.e("Ralsavia", "PPCache.putBitmapIntoCache - can't rename "
                        + tmpFile.getAbsolutePath() + " to " + file.getAbsolutePath());
            }

            // OK, so we don't delete this file anymore
            tmpFile = null;

            long elapsedTime = System.currentTimeMillis() - startTime;
            Log.v("Ralsavia", "PPCache.putBitmapIntoCache - " + url + " in " + elapsedTime + " ms");
        } finally {
            // If something goes wrong, kills the file (if any) or skip killing it,
            // if successful
            if (tmpFile != null) {
                tmpFile.delete();
            }
        }
    }

    /**
     * Returns immediately; the issue load and the metadata lookup run on the shared pool.
     */
    public void loadIssueAsync(final String publicationId, final String issueId,
                               final CacheCallback callback)
    {
        this.executor.execute(new Runnable()
        {
            @Override
            public void run()
            {
                loadIssueAndCache(publicationId, issueId, callback);
            }
        });
    }
    /**
     * On success, only the metadata file already in the cache is used, because auto-download is
     * off. The caller gets onFile on the main thread only when that file exists. When the metadata
     * URL is null no callback is made.
     */
    private void loadIssueAndCache(final String publicationId, final String issueId, final CacheCallback callback) {
        IssueBuilder issueLoader = cloneIssueLoader();
        issueLoader.withIdentifiers(publicationId, issueId, null);

        issueLoader.download(new CacheCallback() {
            @Override
            public void onIssueReady(PPIssue issue) {
                super.onIssueReady(issue);

                // The metadata URL is fetched from this same cache.
                String metadataFile = issue.getMetadataUrl();
                if (metadataFile != null)
                {
                    try
                    {
                        // Returns null when the copy is missing, or stale while the device is
                        // online, because auto-download is off.
                        File issueHtmlFile = getCachedFileWithAge(metadataFile, maxAgeSeconds, false, false);
                        if (issueHtmlFile != null && issueHtmlFile.exists())
                        {
                            PPApplication.postToMain(new Runnable() {
                                @Override
                                public void run() {
                                    callback.onFile(issueHtmlFile.getAbsolutePath(), issueHtmlFile);
                                }
                            });
                        }
                    } catch (IOException e) {
                        // A cache error goes through this callback's own onFailure, so the caller
                        // receives onFileError.
                        onFailure(e);
                        ThrowableExtension.printStackTrace(e);
                    }
                }
            }

            @Override
            public void onFailure(final Exception e) {
                super.onFailure(e);

                // Failures reach the caller on the main thread as onFileError with null file and
                // exception.
                PPApplication.postToMain(new Runnable() {
                    @Override
                    public void run() {
                        callback.onFileError(null, null);
                    }
                });
            }
        });
    }

    /**
     * Returns null when cloning is refused; the caller then calls withIdentifiers on that null.
     */
    private IssueBuilder cloneIssueLoader() {
        IssueBuilder cloned;
        try {
            cloned = (IssueBuilder) this.issueLoader.clone();
        } catch (CloneNotSupportedException e) {
            ThrowableExtension.printStackTrace(e);
            cloned = null;
        }
        return cloned;
    }

    /**
     * Runs loadPageBitmap on the shared pool so the file checks and network checks stay off the
     * caller's thread.
     */
    public void getPageBitmapAsync(final String publicationId, final String issueId, final String uuid, final int pageNumber, final int page, final int checkSum, final CacheCallback cacheCallback, final int[] restrictToPages)
    {
        this.executor.execute(new Runnable()
        {
            @Override
            public void run()
            {
                loadPageBitmap(publicationId, issueId, uuid, pageNumber, page, checkSum, cacheCallback, restrictToPages);
            }
        });
    }

    /**
     * A cached page is returned at once. Otherwise it is downloaded through the worker queue when
     * on Wi-Fi, or when online and the archive lacks the issue; in every other case PdfPageCache
     * renders it. No callback is made when the archive model is null.
     */
    public void loadPageBitmap(final String publicationId, final String issueId, final String uuid, final int pageNumber, final int page, final int checkSum, final CacheCallback cacheCallback, final int[] restrictToPages) {
        final String pageKey = PdfPageCache.getInstance().buildPageKey(publicationId, issueId, uuid, pageNumber, checkSum, page, null);
        IssueLoader issueLoader = new IssueLoader();
        issueLoader.withIdentifiers(publicationId, issueId, restrictToPages);
        PPIssue issue = issueLoader.build();
        // The PdfPageCache page key takes the place of a URL, so the file is the MD5 of the key
        // inside the issue cache folder.
        final File pageFile = getIssueFile(pageKey, issue);
        if (pageFile == null || !pageFile.exists()) {
            final IssueArchive archive = PPApplication.getInstance().getIssueModel();
            if (archive != null) {
                try {
                    // Whether the archive already holds this issue decides whether a cellular
                    // connection may be used to download the page.
                    boolean background = archive.hasIssue(publicationId, issueId);
                // Wi-Fi always allows the page service; on any other connected network it is used
                // only when the archive does not have the issue.
                if (getNetworkType().compareTo("wifi") == 0 || (isNetworkAvailable() && !background)) {
                    String serverUrl = buildPagesServiceUrl(publicationId, issueId, pageNumber, page, checkSum);
                    // Argument order maps pageNumber to the page parameter, page to size (width)
                    // and checkSum to checkSum (height) of buildPagesServiceUrl.
                    enqueueRequest(new DownloadTask(serverUrl, pageKey, issue, cacheCallback));
                } else {
                        // Falls back to PdfPageCache rendering with the same page key, so the
                        // rendered page can be found under that key later.
                        PdfPageCache.getInstance().requestLargeRender(issueLoader, pageKey, checkSum, page, pageNumber, cacheCallback);
                    }
                } catch (Exception e) {
                    // Called on the pool thread, not posted to the main thread as the other
                    // outcomes are.
                    cacheCallback.onFileError(null, e);
                }
            }
        } else {
            // The callback receives only the path; the File argument is null.
            PPApplication.postToMain(new Runnable() {
                @Override
                public void run() {
                    cacheCallback.onFile(pageFile.getAbsolutePath(), null);
                }
            });
        }
    }

    /**
     * Maps the active network's type to a label; the mobile variants all map to cellular, and no
     * active network gives none.
     */
    private String getNetworkType() {
        ConnectivityManager connectivityManager =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
        String networkType;

        if (activeNetwork != null) {
            int type = activeNetwork.getType();
            switch (type) {
                case ConnectivityManager.TYPE_MOBILE:
                case ConnectivityManager.TYPE_MOBILE_DUN:
                case ConnectivityManager.TYPE_MOBILE_HIPRI:
                case ConnectivityManager.TYPE_MOBILE_MMS:
                case ConnectivityManager.TYPE_MOBILE_SUPL:
                    networkType = "cellular";
                    break;
                case ConnectivityManager.TYPE_WIFI:
                    networkType = "wifi";
                    break;
                case ConnectivityManager.TYPE_ETHERNET:
                    networkType = "ethernet";
                    break;
                default:
                    networkType = "unknown";
                    break;
            }
        } else {
            networkType = "none";
        }
        return networkType;
    }

    /**
     * Makes sure the worker is running, then pushes the task unless an equal task is already
     * waiting and wakes the worker.
     */
    private void enqueueRequest(DownloadTask download) {
        startWorkerThread();
        // Prevents several concurrent accesses to the queue from happening
        synchronized (this.requestQueue) {
            // contains relies on DownloadTask's equals, so a request that is still queued is not
            // added twice.
            if (!this.requestQueue.contains(download)) {
                this.requestQueue.push(download);
                this.requestQueue.notifyAll();
            }
        }
    }

    /**
     * The thread is created once, at max priority, and started only while it is still in the NEW
     * state; after the worker exits and clears the field, a new thread is built here.
     */
    private void startWorkerThread() {
        // The first time a request is enqueued, the thread must be created
        if (this.workerThread == null) {
            this.workerThread = new Thread(new RequestWorker());
            this.workerThread.setPriority(Thread.MAX_PRIORITY);
        }

        // After its creation, the thread must be started
        Thread.State state = this.workerThread.getState();
        if (state == Thread.State.NEW) {
            this.workerThread.start();
        }
    }

    /**
     * Runs on the single worker thread and processes queued page downloads one at a time, newest
     * first.
     */
    private class RequestWorker implements Runnable {
        @Override
        public void run() {
            // Process requests until the thread is interrupted
            while (true) {
                try {
                    // Wait on the queue until some request arrives
                    synchronized (requestQueue) {
                        // The isEmpty check after the wait covers wakeups that find the queue
                        // empty.
                        if (requestQueue.isEmpty()) {
                            requestQueue.wait();
                        }
                    }

                    // Extract the top request
                    if (!requestQueue.isEmpty()) {
                        // Popped outside the queue lock, right after the emptiness check.
                        DownloadTask task = requestQueue.pop();

                        // Process the current request
                        if (task != null) {
                            processServerRequest(task);
                        }
                    }
                } catch (Exception ex)
                {
                    // An exception from one request, or an InterruptedException from wait, is
                    // logged and the loop carries on with the next request.
                    Log.e("Ralsavia", "PPPdfCache.processRequests - exception while processing ", ex);
                    continue;
                }

                // Exits the thread when interrupted
                if (Thread.interrupted()) {
                    // Thread.interrupted clears the flag; setting the field to null lets
                    // startWorkerThread create a new worker on the next enqueue.
                    workerThread = null;
                    return;
                }
            }
        }
    }

    /**
     * Downloads from the value returned by getKey and stores the image under getUrl in the task's
     * issue folder. A missing bitmap, a missing saved file or any exception all end in onFileError
     * with null arguments on the main thread.
     */
    private void processServerRequest(final DownloadTask task) {
        String serverUrl = task.getKey();
        String cacheUrl = task.getUrl();
        try {
            //get bitmap from service
            Bitmap bitmap = downloadBitmap(serverUrl);
            // downloadBitmap returns null when the body is not an image, which goes to the error
            // callback below.
            if (bitmap != null) {
                //save bitmap in cache
                putBitmapIntoCache(cacheUrl, bitmap, task.getIssue());

                final File pageBitmap = getIssueFile(cacheUrl, task.getIssue());
                if (pageBitmap != null && pageBitmap.exists()) {
                    PPApplication.postToMain(new Runnable() {
                        @Override
                        public void run() {
                            task.getCallback().onFile(pageBitmap.getAbsolutePath(), null);
                        }
                    });
                    return;
                }
            }
        } catch (Exception ex) {
            Log.e("Ralsavia", "PPCache.processServerRequest - Exception loading Bitmap from url: " + ex);
        }
        // Reached on every path that did not post onFile and return.
        PPApplication.postToMain(new Runnable() {
            @Override
            public void run() {
                task.getCallback().onFileError(null, null);
            }
        });
    }

    /**
     * Uses a plain URLConnection, not connectionFactory or a custom opener, reads through an 8 KiB
     * buffer and returns null when the response cannot be decoded as an image.
     */
    public Bitmap downloadBitmap(String url) throws Exception {
        Bitmap dwnld_bitmap = null;
        URL conn = new URL(url);
        URLConnection cn = conn.openConnection();

        cn.connect();
        InputStream st = cn.getInputStream();
        BufferedInputStream bis = new BufferedInputStream(st, 8192);
        // The whole body is decoded in memory; nothing is written to disk here.
        dwnld_bitmap = BitmapFactory.decodeStream(bis);
        bis.close();
        st.close();

        return dwnld_bitmap;
    }

    /**
     * Fills the pages_service_url resource template with publication, issue, page and the optional
     * query parts; width comes from size and height from checkSum, each included only when greater
     * than zero.
     */
    public String buildPagesServiceUrl(String publicationId, String issueId, int page, int size, int checkSum) {
        String widthArgumentTemplate = "width=%s", heightArgumentTemplate = "height=%s";
        String widthArgument = "", heightArgument = "";

        if(size > 0)
        {
            widthArgument = String.format(widthArgumentTemplate, size);
        }

        if(checkSum > 0)
        {
            heightArgument = String.format(heightArgumentTemplate, checkSum);
        }

        String andOperator = "";
        // The separator joins the two parts only when both are nonzero. For size 800 and checkSum
        // 0 the parts are width=800, an empty separator and an empty height; for 800 and 600 they
        // are width=800, & and height=600.
        if(checkSum != 0 && size != 0)
            andOperator = "&";

        // The template receives six values in order: publication, issue, page, width part,
        // separator and height part.
        return String.format(context.getString(R.string.pages_service_url), publicationId, issueId, page, widthArgument, andOperator, heightArgument);
    }

    /**
     * Pool task behind getCachedUrlAsyncWithAge: runs the synchronous download for one URL, then
     * gives the result to every callback collected for it.
     */
    private class CacheLoadTask implements Runnable
    {
        private final String url;
        private final int maxAgeSeconds;

        public CacheLoadTask(String url, int maxAgeSeconds)
        {
            this.url = url;
            this.maxAgeSeconds = maxAgeSeconds;
        }

        @Override
        public void run()
        {
            // Either ex or file ends up set; a null file without an exception means nothing could
            // be obtained.
            Exception ex = null;
            File file = null;

            try
            {
                // This blocks until the file is available
                file = getCachedFileWithAge(this.url, this.maxAgeSeconds, true, false);
            }
            catch (IOException e)
            {
                ex = e;
            }
            catch (NullPointerException e)
            {
                // A NullPointerException from the download path is also caught, so the waiting
                // callbacks are still told about the failure.
                ex = e;
            }

            if (ex != null)
            {
                Log.e("Ralsavia", "PPCache.getCachedUrlAsync - error while loading " + this.url, ex);
            }

            // Notifies all the callbacks waiting for this URL
            if (PageCache.this.callbacks != null
                    && PageCache.this.callbacks.size() > 0)
            {
                // Avoids concurrency problems
                synchronized (this)
                {
                    Logger.debug("Removing callback list for url [" + this.url
                            + "] - number of urls waiting for callback: "
                            + PageCache.this.callbacks.size());

                    // Removing the entry before notifying means that a new request for this URL
                    // from now on starts a new download instead of joining this one.
                    final List<CacheCallback> list = PageCache.this.callbacks.remove(this.url);
                    final Exception finalEx = ex;
                    final File finalFile = file;
                    // Callbacks run on the main thread. A null list, meaning the entry was already
                    // removed, notifies no one.
                    MainThreadRunner.getInstance().execute(new Runnable() {
                        @Override
                        public void run() {
                            if (list != null) {
                                for (CacheCallback cb : list) {
                                    // An exception or a null file gives onFileError with the URL;
                                    // otherwise every callback receives onFile with the same File.
                                    if (finalEx != null || finalFile == null) {
                                        cb.onFileError(url, finalEx);
                                    } else {
                                        cb.onFile(url, finalFile);
                                    }
                                }
                            }
                        }
                    });

                }
            }
        }
    }

}
