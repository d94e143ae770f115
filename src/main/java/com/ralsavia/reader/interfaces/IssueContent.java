/*
 * Read-only contract for an issue's content. It covers the title, subtitle, issue list, cover,
 * language and archive Uri, along with page and issue counts. Per-page accessors take a page index
 * and return names, labels, numbers, image, thumbnail and link Uris, width, HTML, text and untyped
 * block or data objects.
 */
package com.ralsavia.reader.interfaces;

import android.net.Uri;

import com.ralsavia.reader.model.IdentifiedItem;

import java.util.List;

public interface IssueContent {

    String getCurrentTitle();

    String getSubtitle();

    List<IdentifiedItem> getIssues();

    String getCoverName();

    String getPageTitle(int page);

    String getPageName(int page);

    String getPageLabel(int page);

    String getPageNumber(int page);

    Object getPageBlock(int page);

    Uri getPageImageUri(int page);

    Uri getPageThumbUri(int page);

    int getPageWidth(int page);

    Object getPageData(int page);

    Uri getPageLinkUri(int page);

    String getPageHtml(int page);

    String getPageText(int page);

    int getPageCount();

    int getIssueCount();

    String getIssueName();

    String getLanguage();

    Uri getCoverUri();

    Uri getArchiveUri();

}
