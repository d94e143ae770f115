/*
 * Extends an issue record with folio data: a local path, a notes asset and an ordered page index.
 * One constructor copies the values of an existing PPIssue through the superclass constructor. The
 * other builds a bare issue from publication and issue ids and sets its loaded flag. The added
 * fields are plain setter and getter pairs. serialize does not encode the object; it asks the page
 * cache singleton for this issue's files directory.
 */
package com.ralsavia.reader.model.folio;

import com.ralsavia.reader.model.issue.PPIssue;

import java.util.HashMap;
import java.util.LinkedHashMap;

public class PPIssueFolio extends PPIssue {

    /**
     * Set through setLocalPath and returned by getFolioXmlUrl, so the path stored here is what
     * callers get as the folio XML location.
     */
    private String localPath;

    // notes
    private FolioAsset notes;

    /**
     * A LinkedHashMap keeps entries in insertion order; the getter hands back this same map typed
     * as HashMap, so the order survives the wider type.
     */
    private LinkedHashMap<String, String> pageIndex;

    /**
     * Class constructor
     */
    public PPIssueFolio(final PPIssue issue) {
        super(issue.getTimestamp(), issue.getPublicationId(), issue.getIssueId(), issue.getPageSizes(),
                issue.getThumbnailUrl(), issue.getDownloadUrl(), issue.getPreviewUrl(), issue.getLargeCoverUrl(),
                issue.getArchiveUrl(), issue.getHtmlArchiveUrl(), issue.getIndexUrl(), issue.getMetadataUrl(),
                issue.getContentUrl(), issue.getShareUrl(), issue.getCoverUrl(), issue.getTagline(),
                issue.getGalleryUri().toString(), issue.getCategory(), issue.getVersion(), issue.getPosition(),
                issue.getAssetsJson(), issue.getReleaseDate(), issue.isLoaded(), issue.getHighlightedPages(),
                issue.getOrderIndex(), issue.isPurchased(), issue.isAccessible(), issue.getDefaultSection(),
                issue.getDescription(), issue.getLocale(), issue.isFree(), issue.getPriority(), issue.getTitle(),
                issue.getIssueNumber(), issue.getStatus(), issue.getPageSizes());
    }

    /**
     * Class constructor
     */
    public PPIssueFolio(final String publicationId, final String issueId, final Boolean isLoaded) {
        super(publicationId, issueId);
        setLoaded(isLoaded);
    }

    public void setLocalPath(final String localPath) {
        this.localPath = localPath;
    }

    public String getFolioXmlUrl() {
        return localPath;
    }

    // notes

    public void setNotes(final FolioAsset notes) {
        this.notes = notes;
    }

    public FolioAsset getNotes() {
        return notes;
    }

    // page index handling

    public void setPageIndex(final LinkedHashMap<String, String> pageIndex) {
        this.pageIndex = pageIndex;
    }

    public HashMap<String, String> getPageIndex() {
        return pageIndex;
    }

    // issue file name handling

    public String serialize() {
        // Delegates to the PageCache singleton, so the result depends on that cache's directory
        // layout rather than on this object's fields.
        return com.ralsavia.reader.download.cache.PageCache.getInstance().getIssueFilesDir(this);
    }

    @Override
    public boolean isFolio() {
        // Fixed to true for every instance of this type, whichever constructor built it.
        return true;
    }

}
