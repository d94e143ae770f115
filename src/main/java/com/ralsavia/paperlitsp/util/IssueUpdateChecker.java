/*
 * Checks whether the issue open in the reader has newer metadata on the server, and if so passes
 * the update to the host through saveSettings. onIssueOpen stores the host, the issue, the variant
 * and a preferences file. onDismiss posts startDownload on the main runner, which asks the
 * PurchaseManager for the issue list. The callback compares the remote and local metadata
 * timestamps and, for a ready issue of the same variant, queues offerUpdate on the background
 * runner. onReady clears the stored state, so a check still in flight stops at its next null test,
 * and checkPending allows only one check at a time. onMessage separately evicts an issue's small
 * image from the caches.
 */
package com.ralsavia.paperlitsp.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.ralsavia.paperlitcore.configuration.AppConfiguration;
import com.ralsavia.paperlitcore.domain.IssueList;
import com.ralsavia.paperlitcore.domain.error.PurchaseError;
import com.ralsavia.paperlitcore.purchase.PurchaseManager;
import com.ralsavia.paperlitsp.bitmapcache.ImageLoader;
import com.ralsavia.reader.executor.TaskDispatcher;
import com.ralsavia.reader.executor.TaskRunner;
import com.ralsavia.reader.model.Issue;
import com.ralsavia.reader.model.issue.IssueAccessState;
import com.ralsavia.reader.model.issue.PPIssue;
import com.ralsavia.reader.support.ReaderCallbacks;
import com.ralsavia.reader.support.SettingsHost;
import com.ralsavia.reader.support.UrlResolver;
import com.ralsavia.reader.download.cache.PageCache;
import com.ralsavia.reader.logging.Logger;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class IssueUpdateChecker implements ReaderCallbacks {

    private final PurchaseManager downloader;
    private final TaskDispatcher mainRunner;
    private final TaskRunner backgroundRunner;
    private final ImageLoader notifier;
    private final UrlResolver urlBuilder;
    /**
     * Set by onIssueOpen and cleared by onReady. startDownload and offerUpdate test it for null
     * before use.
     */
    private SettingsHost callback;
    private PPIssue issue;

    private SharedPreferences prefs;
    private String version;
    /**
     * Set by onDismiss and cleared when startDownload finds no open issue or onPurchased finishes.
     * While it is set, further onDismiss calls are ignored.
     */
    private boolean checkPending = false;

    public IssueUpdateChecker(PurchaseManager downloader, TaskDispatcher mainRunner, TaskRunner backgroundRunner, AppConfiguration appConfiguration, ImageLoader notifier, UrlResolver urlBuilder) {
        this.downloader = downloader;
        this.mainRunner = mainRunner;
        this.backgroundRunner = backgroundRunner;
        this.notifier = notifier;
        this.urlBuilder = urlBuilder;
    }

    @Override
    public void onIssueOpen(SettingsHost callback, PPIssue issue, String variant, Context context) {
        this.callback = callback;
        this.issue = issue;
        this.version = variant;
        // Opens a preferences file whose entries are read under keys of the form
        // publicationId/issueId, with a metadata date as the value. The callback must be non-null
        // here because its activity supplies the preferences.
        this.prefs = this.callback.getActivity().getSharedPreferences("SPIssueUpdateChecker.refusedUpdates", Context.MODE_PRIVATE);
    }

    @Override
    public void onReady() {
        this.callback = null;
        // The variant is not cleared here; the next onIssueOpen overwrites it.
        this.issue = null;
        this.prefs = null;
    }

    @Override
    public void onMessage(String publicationId, String issueId) {
        // Builds the URL of the issue's small image and removes that entry from both the page
        // cache and the image loader's bitmap cache, so neither still holds it.
        String url = urlBuilder.buildUrlWithName(null, -1, publicationId, issueId, "small");
        PageCache.getInstance().removeCachedFile(url);
        notifier.removeBitmap(url);
    }

    @Override
    public void onDismiss() {
        if (!checkPending) {
            checkPending = true;
            mainRunner.execute(this::startDownload);
        }
    }

    private void scheduleOffer(final String path, final String metadataDateString) {
        backgroundRunner.execute(()->offerUpdate(path, metadataDateString));
    }

    private void startDownload() {
        // If onReady has cleared the state before this runs, the flag is reset so that a later
        // onDismiss can start a new check.
        if (callback == null || issue == null) {
            checkPending = false;
        } else {
            this.downloader.purchase(issue.getPublicationId(), issue.getIssueId(), this.downloadListener, false);
        }
    }

    private PurchaseManager.PurchaseCallback downloadListener = new PurchaseManager.PurchaseCallback() {
        @Override
        public void onPurchased(String pubID, IssueList issueList, List<com.ralsavia.reader.model.Issue> localIssues) {
            // The field is read once into a local, so the null test and the id lookups see the
            // same issue. A null or empty list skips the check, but checkPending is still cleared.
            PPIssue issueToCheck = issue;
            if (issueToCheck != null && (issueList != null && issueList.getIssueCount() != 0)) {
                final String myPubId = issueToCheck.getPublicationId();
                final String myIssueId = issueToCheck.getIssueId();
                checkIssue(issueList, localIssues, myPubId, myIssueId);
            }
            IssueUpdateChecker.this.checkPending = false;
        }

        @Override
        public void onFailure(PurchaseError error) { }
    };

    private void offerUpdate(final String updateId, final String metadataDate) {
        final SharedPreferences prefs = this.prefs;
        // An update counts as refused when the preferences already store this exact metadata date
        // under the key. A later date for the same key differs from the stored one, so it is
        // offered again.
        boolean hasRefused = prefs != null && TextUtils.equals(metadataDate, prefs.getString(updateId, null));
        if ((this.callback != null && this.issue != null && prefs != null) && !hasRefused) {
            final String pubId = this.issue.getPublicationId();
            final String isId = this.issue.getIssueId();
            final PPIssue myIssue = this.issue;
            final Boolean cached = myIssue.isLoaded();
            final int[] pageSizes = myIssue.getPageSizes();

            this.callback.saveSettings(updateId, metadataDate, prefs, pubId, isId, cached, pageSizes);
        }
    }


    private void checkIssue(IssueList myIssueList, List<com.ralsavia.reader.model.Issue> localIssues, final String myPubId, final String myIssueId) {
        com.ralsavia.paperlitcore.domain.Issue issue = myIssueList.findIssue(myIssueId);
        final PPIssue openIssue = this.issue;
        if (issue != null && openIssue != null) {
            // Only a remote status of "ready" continues. The status is requested for the archived
            // access state, using the open issue's load flag and page sizes.
            String status = issue.getStatus(IssueAccessState.ARCHIVED, openIssue.isLoaded(), openIssue.getPageSizes());
            if (status != null && status.equals("ready")) {
                Issue localIssue = findIssueById(myIssueId,localIssues);
                String metadataDate = getUpdateDate(localIssue, issue);
                String remoteVariant = issue.getVariantType(openIssue.getStatus(), openIssue.isLoaded(), null);
                // Both conditions must hold: the remote variant matches the opened one ignoring
                // case, and getUpdateDate found a newer date (it returns "" otherwise). For
                // example, ids p1 and i9 give the key "p1/i9".
                if (remoteVariant.equalsIgnoreCase(version) && !TextUtils.isEmpty(metadataDate)) {
                    scheduleOffer(myPubId + "/" + myIssueId, metadataDate);
                }
            }
        }
    }

    private String getUpdateDate(Issue localIssue, com.ralsavia.paperlitcore.domain.Issue remoteIssue) {
        if (remoteIssue != null && localIssue != null) {
            try {
                // Both timestamps are parsed with the same pattern. Local 10:00:00 and remote
                // 11:30:00 on the same day return the remote string, while equal times return ""
                // because after is strict. A null or malformed string throws, is logged here and
                // also yields "".
                DateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                String remoteDate = remoteIssue.getMetadataModifiedOn(this.issue.getStatus(), localIssue.isPreview(), this.issue.getPageSizes());
                Date remote = sdf.parse(remoteDate);
                Date local = sdf.parse(localIssue.getMetadataModifiedOn());
                if (remote.after(local)) {
                    return remoteDate;
                }
            } catch (Exception e) {
                Logger.warn("Parse exception when checking for issue update: " + e.getMessage());
            }
        }
        return "";
    }

    private Issue findIssueById(String id, List<Issue> issues){
        // Linear scan by id. It returns null when the id is absent, and getUpdateDate turns that
        // into "".
        for (Issue issue : issues) {
            if (issue.getIssueId().equals(id)) {
                return issue;
            }
        }
        return null;
    }
}
