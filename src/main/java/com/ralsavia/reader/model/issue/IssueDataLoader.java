/*
 * Loads an issue's details and metadata, then tells a CacheCallback when the issue is ready to
 * open. loadIssueData fills the inherited issue field either from the archived copy in the app's
 * issue model or from the server, and fails unless the result has assets. downloadNotifying runs
 * that step on the background executor and reports onIssueParsed. It then picks one of three
 * follow-ups: fetch a folio XML, report success at once for an issue with a tagline, or read the
 * metadata file. Final success and failure reports are posted through the UI executor;
 * onIssueParsed is not.
 */
package com.ralsavia.reader.model.issue;

import android.text.TextUtils;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.ralsavia.paperlitcore.api.RalsaviaService;
import com.ralsavia.paperlitcore.purchase.PurchaseManager;
import com.ralsavia.paperlitcore.util.CryptoUtils;
import com.ralsavia.reader.PPApplication;
import com.ralsavia.reader.executor.TaskDispatcher;
import com.ralsavia.reader.executor.TaskRunner;
import com.ralsavia.reader.model.Issue;
import com.ralsavia.reader.model.ResultCallback;
import com.ralsavia.reader.model.folio.PPIssueFolio;
import com.ralsavia.reader.support.RalsaviaUtilities;
import com.ralsavia.reader.download.cache.CacheCallback;
import com.ralsavia.reader.download.cache.PageCache;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.xmlpull.v1.XmlPullParserException;

public class IssueDataLoader extends IssueLoader{

    private final RalsaviaService store;
    /**
     * Supplies the cache paths and the synchronous fetch used by loadFolioStream; downloadFolio
     * uses PageCache.getInstance() instead of this field.
     */
    private PageCache contentManager;
    private final PurchaseManager config;
    /**
     * Runs the whole downloadNotifying chain, while uiExecutor only delivers the final
     * onIssueReady and onFailure calls.
     */
    private final TaskDispatcher backgroundExecutor;
    private final TaskRunner uiExecutor;

    public IssueDataLoader(RalsaviaService store, PageCache contentManager, TaskDispatcher backgroundExecutor, TaskRunner uiExecutor, PurchaseManager config) {
        this.config = config;
        this.store = store;
        this.contentManager = contentManager;
        this.backgroundExecutor = backgroundExecutor;
        this.uiExecutor = uiExecutor;
    }

    @Override
    public void execute(ResultCallback<Void> callback) throws Exception {
        // Runs synchronously on the caller's thread without forcing a server refresh; any failure,
        // including an issue without assets, is thrown to the caller.
        loadIssueData(false, callback);
    }


    @Override
    public void downloadNotifying(CacheCallback callback, boolean force) {
        // The result callback below is invoked on this background thread, so onIssueParsed and the
        // follow-up loading in dispatchLoad also run here, not on the UI thread.
        backgroundExecutor.execute(() -> {
            try {
                loadIssueData(force, new ResultCallback<Void>() {

                    @Override
                    public void onResult(Void result) {
                        callback.onIssueParsed(issue);
                        dispatchLoad(callback);
                    }
                });
            } catch (Exception error) {
                // Reached when loadIssueData throws, for example offline with no archived copy,
                // which leaves the issue without assets; onIssueParsed is then never called.
                notifyError(callback, error);
            }
        });
    }

    /**
     * Branch order matters: a folio issue is fetched even if it also has a tagline, and only
     * non-folio issues with a tagline skip metadata loading. Any exception from loading becomes
     * onFailure instead of onIssueReady.
     */
    private void dispatchLoad(CacheCallback callback) {
        try {
            if (issue.isFolio()) {
                downloadFolio(callback);
            } else if (issue.hasTagline()) {
                loadArchived(callback);
            } else {
                loadFromFiles(callback);
            }
        } catch (Exception error) {
            notifyError(callback, error);
        }
    }


    private void loadArchived(CacheCallback callback) {
        notifySuccess(callback, issue);
    }

    private void loadFromFiles(CacheCallback callback) throws IOException, XmlPullParserException {
        loadFolioStream();
        notifySuccess(callback, issue);
    }

    private void downloadFolio(CacheCallback callback) {
        // Only onFile is overridden, so completion is reported only when the folio file arrives.
        PageCache.getInstance().getCachedUrlAsync(((PPIssueFolio) issue).getFolioXmlUrl(), new CacheCallback() {
            @Override
            public void onFile(String url, File file) {
                try {
                    // Copies the downloaded folio XML to Folio.xml inside the directory string
                    // returned by serialize(). A copy failure is only printed, and onIssueReady is
                    // still sent below.
                    String dest = String.format("%s/Folio.xml", ((PPIssueFolio) issue).serialize());
                    RalsaviaUtilities.writeStreamToFile(new FileInputStream(file), dest);
                } catch (IOException e) {
                    ThrowableExtension.printStackTrace(e);
                }
                notifySuccess(callback, issue);
            }
        });
    }

    private void notifyError(CacheCallback callback, Exception error) {
        uiExecutor.execute(new Runnable() {
            @Override
            public void run() {
                callback.onFailure(error);
            }
        });
    }

    /**
     * Picks the metadata source in three ways. If an encrypted copy exists at the encrypted path,
     * it is decrypted and parsed from memory. If not and the network is up, the file is fetched
     * synchronously, an encrypted copy is stored, and the downloaded plain file is parsed.
     * Offline, the cached file under the issue files path is parsed. The archived issue's metadata
     * url takes precedence over the current issue's own url.
     */
    private void loadFolioStream() throws IOException, XmlPullParserException {
        String metadataUrl = findIssueId();
        if (TextUtils.isEmpty(metadataUrl)) {
            metadataUrl = issue.getMetadataUrl();
        }
        File issueHashFile = extractHeadline(metadataUrl);
        InputStream input;
        if (issueHashFile.exists()) {
            String issueHash = readDecryptedText(issueHashFile);
            input = new ByteArrayInputStream(issueHash.getBytes());
        } else {
            if (RalsaviaUtilities.isNetworkConnected(PPApplication.getInstance().getApplicationContext())) {
                // We fetch the folio file and use it to extract the encrypted metadata
                File folioXml = contentManager.getCachedFileSync(metadataUrl, true);
                // The encrypted copy is written before parsing, so later calls take the first
                // branch even without a network.
                writeDecrypted(extractHeadline(metadataUrl), folioXml);
                input = new FileInputStream(folioXml);
            } else {
                // We uses the cached file and for sure is already XML not encrypted
                File artifactFile = new File(contentManager.getIssueFilesPath(issue, metadataUrl));
                input = new FileInputStream(artifactFile);
            }
        }
        loadMetadata(input );
    }

    /**
     * Returns the file at the encrypted-issue path for this url and creates its parent
     * directories, so a later FileOutputStream on it can open; the file itself is not created
     * here.
     */
    private File extractHeadline(String metadataUrl) {
        File encryptedFile = new File(contentManager.getEncryptedIssueFilePath(issue, metadataUrl));
        if (!encryptedFile.getParentFile().exists()) {
            encryptedFile.getParentFile().mkdirs();
        }
        return encryptedFile;
    }

    /**
     * Replaces destinationFile with the bytes readDecryptedBytes returns for targetFile; the whole
     * result is held in memory before it is written.
     */
    private void writeDecrypted(final File destinationFile, final File targetFile) throws IOException {
        FileOutputStream fos = new FileOutputStream(destinationFile);
        byte[] buffer = readDecryptedBytes(targetFile);
        fos.write(buffer);
        fos.close();
    }

    /**
     * Reads the whole file as raw bytes, passes them to CryptoUtils.decrypt with the application
     * context and returns the text; the bytes it expects are those that readDecryptedBytes
     * produces.
     */
    private static String readDecryptedText(final File xmlFile) {
        byte[] decryptedBytes = readBytes(xmlFile);
        return CryptoUtils.decrypt(PPApplication.getInstance().getApplicationContext(), decryptedBytes);
    }

    /**
     * Copies the file into memory in 4096-byte chunks. On an IOException the error is printed and
     * whatever was read so far is returned, so a missing file yields an empty array rather than an
     * exception.
     */
    private static byte[] readBytes(File xmlFile) {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        try {
            InputStream is = new FileInputStream(xmlFile);
            try {
                byte[] buffer = new byte[4096];
                int len = 0;
                while ((len = is.read(buffer)) != -1) {
                    bos.write(buffer, 0, len);
                }
            } finally {
                try {
                    bos.close();
                } catch (IOException e) {
                }
                is.close();
            }
        } catch (IOException e) {
            ThrowableExtension.printStackTrace(e);
        }
        return bos.toByteArray();
    }

    /**
     * Reads the file as UTF-8 text and returns CryptoUtils.encrypt of it. writeDecrypted stores
     * this result, and readDecryptedText later turns it back into text.
     */
    public static byte[] readDecryptedBytes(File targetFile) {
        String text = RalsaviaUtilities.readFileUtf8(targetFile.getAbsolutePath());
        return CryptoUtils.encrypt(PPApplication.getInstance().getApplicationContext(), text);
    }

    /**
     * Looks up the stored copy of this issue by publication and issue id; the local variable
     * shadows the issue field, so the return line reads only the looked-up copy.
     */
    private String findIssueId() {
        String publicationId = issue.getPublicationId();
        String issueId = issue.getIssueId();
        Issue issue = PPApplication.getInstance().getIssueModel().getIssue(publicationId, issueId);
        // The archived issue's metadata url, which loadFolioStream reads the issue from.
        return issue != null ? issue.getMetadataUrl() : "";
    }

    /**
     * The issue parameter shadows the field, so the instance passed at call time is the one
     * delivered on the UI executor.
     */
    private void notifySuccess(CacheCallback callback, final PPIssue issue) {
        uiExecutor.execute(new Runnable() {
            @Override
            public void run() {
                callback.onIssueReady(issue);
            }
        });
    }


    /**
     * With no archived copy, or with an archived preview when this issue is not yet loaded, it
     * refreshes from the server, but only when the network is up. Otherwise it copies details from
     * the archived issue. Either way the issue must end up with assets; if not, "Unable to load
     * data" is thrown and the callback is never called.
     */
    private void loadIssueData(boolean force, ResultCallback<Void> callback) throws Exception {
        IssueUpdater builder = new IssueUpdater();
        Issue archivedIssue = PPApplication.getInstance().getIssueModel().getIssue(issue.getPublicationId(), issue.getIssueId());
        if (archivedIssue == null || (archivedIssue.isPreview() && !issue.isLoaded())) {
            if (RalsaviaUtilities.isNetworkConnected(PPApplication.getInstance().getApplicationContext())) {
                // An archived preview is marked ARCHIVED before the refresh, and an unknown issue
                // DOWNLOADABLE. The status is set on the current instance, and the value returned
                // by updateFromServer then replaces the field.
                IssueAccessState state = archivedIssue!=null? IssueAccessState.ARCHIVED : IssueAccessState.DOWNLOADABLE;
                this.issue.setStatus(state);
                issue = builder.updateFromServer(issue, store, config, force);
            }
        } else {
            issue = builder.applyDetails(issue, archivedIssue);
        }
        if (issue.hasAssets()) {
            // Having assets is taken as the sign of purchase here, and the issue is marked
            // purchased before the callback runs.
            issue.markPurchased();
        } else {
            throw new Exception("Unable to load data");
        }
        if (callback != null) {
            // Called synchronously on the current thread, after the issue field holds its final
            // value.
            callback.onResult(null);
        }
    }


}
