/*
 * Carries one search result from the engine to the listener: snippet, term and rects are fixed at
 * construction, while the link and the page number can be set afterwards. pageNumber stays 0 until
 * setPageNumber is called, so a hit read before that has no valid page.
 */
package com.ralsavia.pdf;

import android.graphics.Rect;
import android.net.Uri;

/**
 * One match of a search in an issue: the text around it, the term searched, the match rects on the
 * page, the 1-based page number and the page's link.
 */
public class SearchHit {

    private final String snippet;
    private final String term;
    private final Rect[] rects;
    private Uri linkUri;
    private int pageNumber;

    public SearchHit(String snippet, Uri linkUri, String term, Rect[] rects) {
        this.snippet = snippet;
        this.linkUri = linkUri;
        this.term = term;
        this.rects = rects;
    }

    public String getSnippet() {
        return snippet;
    }

    public String getTerm() {
        return term;
    }

    public Rect[] getRects() {
        return rects;
    }

    public Uri getLinkUri() {
        return linkUri;
    }

    public void setLinkUri(Uri linkUri) {
        this.linkUri = linkUri;
    }

    public int getPageNumber() {
        return pageNumber;
    }

    public void setPageNumber(int pageNumber) {
        this.pageNumber = pageNumber;
    }
}
