/*
 * Contract for an issue entry in a listing: ids, names, dates, cover and thumbnail, access state,
 * and settable purchase, preview, featured and URL values.
 */
package com.ralsavia.reader.model;

import android.net.Uri;

import com.ralsavia.reader.model.issue.IssueAccessState;

public interface IssueItem {

    void setPurchased(boolean isPurchased);
    IssueAccessState getAccessState();
    String getIssueId();
    String getIssueName();
    String getDownloadDate();
    String getPublishedOn();
    void setThumbnailUrl(String url);
    String getThumbnailUrl();
    Uri getCoverUri();
    String getMetadataUrl();
    String getDescription();
    boolean isAvailable();
    IssueAccessState getState();
    String getPublicationId();
    String getPublicationName();
    String getIssueNumber();
    String getSourceId();
    String getTitle();
    String getPreviewUrl();
    void setPreviewUrl(String previewUrl);
    String getDownloadUrl();
    void setDownloadUrl(String downloadUrl);
    boolean isFeatured();
    void setFeatured(boolean featured);
    boolean isPreview();
    void setPreview(boolean preview);

}
