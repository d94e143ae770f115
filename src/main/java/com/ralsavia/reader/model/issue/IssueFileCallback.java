/*
 * Handles the cached issue feed file: the shared IssueLoader parses it, builds the PPIssue and
 * reports it as parsed. It then starts the one follow-up download that kind of issue needs. An
 * HTML archive is fetched through IssueDownloader with HtmlIssueCallback, a folio fetches its
 * Folio.xml through PageCache with FolioFileCallback, and any other issue fetches its metadata
 * file with DownloadHandler. Failures, including a missing follow-up URL, are reported to the
 * wrapped callback's onFailure when that callback is not null.
 */
package com.ralsavia.reader.model.issue;

import android.text.TextUtils;

import com.ralsavia.reader.model.folio.PPIssueFolio;
import com.ralsavia.reader.support.IssueDownloader;
import com.ralsavia.reader.download.cache.CacheCallback;
import com.ralsavia.reader.download.cache.PageCache;

import java.io.File;
import java.io.FileInputStream;

class IssueFileCallback extends CacheCallback {

    private final CacheCallback callback;
    private final IssueLoader loader;

    public IssueFileCallback(CacheCallback callback, IssueLoader loader) {
        this.callback = callback;
        this.loader = loader;
    }
    
    @Override
    public void onFile(String resourceUrl, File cachedFile) {
        try {
            // build() reads what parseFeed left on the same loader, so these two calls must stay
            // in this order.
            loader.parseFeed(new FileInputStream(cachedFile), 0);
            PPIssue issue = loader.build();

            // The issue is parsed; fetch the additional content it needs.
            callback.onIssueParsed(issue);

            // An HTML archive takes precedence over the folio check; hasHtmlArchive only tests for
            // null, so an empty URL gets here and is rejected below.
            if (issue.hasHtmlArchive()) {
                String htmlUrl = issue.getHtmlArchiveUrl();
                if (!TextUtils.isEmpty(htmlUrl)) {
                    IssueDownloader.downloadIssueAsync(htmlUrl, new HtmlIssueCallback(callback,
                            issue), issue);
                } else {
                    // Thrown only to reach the catch below, which turns it into onFailure.
                    throw new Exception("Void htmlArchiveUrl");
                }
            }
            else if (issue.isFolio()) {
                
                // Folios need their Folio.xml file first
                PPIssueFolio folio = (PPIssueFolio) issue;
                // PPIssue.isFolio itself returns false, so this branch runs only for an issue type
                // that reports true, and the cast above expects PPIssueFolio.
                String folioRootUrl = folio.getFolioXmlUrl();
                
                if (!TextUtils.isEmpty(folioRootUrl)) {
                    PageCache.getInstance().getCachedUrlAsync(folioRootUrl,
                            new FolioFileCallback(callback, (PPIssueFolio)issue));
                } else {
                    throw new Exception("Void folioRootUrl");
                }
            }
            else {
                // Otherwise fetch the metadata file.
                String metadataUrl = issue.getMetadataUrl();
                if (!TextUtils.isEmpty(metadataUrl)) {
                    PageCache.getInstance().getCachedUrlAsync(metadataUrl, new DownloadHandler(callback,loader));
                } else {
                    throw new Exception("Void metadataUrl");
                }
            }
        } catch (Exception e) {
            if (callback != null) {
                callback.onFailure(e);
            }
        }
    }

    @Override
    public void onFileError(String resourceUrl, Exception e) {
        if (callback != null) {
            callback.onFailure(e);
        }
    }
}
