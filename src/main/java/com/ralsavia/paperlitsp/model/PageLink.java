package com.ralsavia.paperlitsp.model;

import android.net.Uri;
import android.text.TextUtils;

import com.ralsavia.reader.logging.Logger;

import java.util.List;

/**
 * Represents a link to a page inside an issue.
 * The page number is taken from the last path segment of a "read" URI,
 * and is -1 when the URI is missing or cannot be parsed.
 */
public class PageLink {

    private String publicationId;
    private String issueId;
    private String pageUrl;
    private String thumbnailUrl;
    private String issueName;

    /**
     * Stays -1 whenever parsing fails, so callers must treat -1 as "no page".
     */
    private int pageNumber = -1;

    public PageLink(String publicationId, String issueId, String issueName, String thumbnailUrl, String pageUrl){
        this.publicationId = publicationId;
        this.issueId = issueId;
        this.issueName = issueName;
        this.thumbnailUrl = thumbnailUrl;
        this.pageUrl = pageUrl;

        this.pageNumber = parsePageNumber(pageUrl);
    }

    public String getPublicationId() {
        return publicationId;
    }

    public String getIssueId() {
        return issueId;
    }

    public String getThumbnailUrl() {
        return thumbnailUrl;
    }

    public String getPageUrl() {
        return pageUrl;
    }


    public int getPageNumber(){
        return pageNumber;
    }

    private int parsePageNumber(String pageUrl){
        if (!TextUtils.isEmpty(pageUrl)){
            Uri uri = Uri.parse(pageUrl);

            if( isReadUri(uri) ){
                List<String> pathSegments = uri.getPathSegments();
                try{
                    // A read URI with no path segments makes this index -1, which throws an index
                    // exception; it is caught below together with the number format exception.
                    return Integer.parseInt(pathSegments.get(pathSegments.size() - 1));
                }catch (NumberFormatException | IndexOutOfBoundsException ex){
                    Logger.error("Failed to retrieve the page link: " + ex.getMessage());
                }
            }
        }
        return -1;
    }

    /**
     * Both checks are case-sensitive and compare against exact strings, so "Ralsavia" or "READ" is
     * not a read URI.
     */
    private boolean isReadUri(Uri uri){
        return uri.getScheme() != null && uri.getScheme().equals("ralsavia")
                && uri.getHost() != null && uri.getHost().equals("read");
    }
}
