/*
 * Adapts the reader's current issue and the book's contents list to the IssueContent interface.
 * Most getters fetch the issue from the reader on each call and return one PPIssue value. They
 * fall back to null, 0 or an empty string when the reader has no issue, so results follow whatever
 * issue the reader holds at that moment. Page image URIs join the page cache's directory for the
 * issue with the book's page file names.
 */
package com.ralsavia.hpubreader.parser.adapter;

import android.net.Uri;

import com.ralsavia.hpubreader.R;
import com.ralsavia.hpubreader.hpub.BookJson;
import com.ralsavia.hpubreader.parser.HpubUtils;
import com.ralsavia.reader.interfaces.IssueContent;
import com.ralsavia.reader.model.IdentifiedItem;
import com.ralsavia.reader.model.issue.PPIssue;
import com.ralsavia.reader.download.cache.PageCache;

import java.io.File;
import java.util.List;

/**
 * An adapter exposing the reader's issue and the book's contents as {@link IssueContent}
 */
public class IssuePageSource implements IssueContent {
	
	/**
	 * Queried afresh by each issue-based getter; no issue is cached here.
	 */
	private final ReaderActivity reader;
    private final BookJson book;
	
	public IssuePageSource(ReaderActivity reader, BookJson book) {
		this.reader = reader;
        this.book = book;
	}

	@Override
	public String getIssueName() {
		PPIssue issue = reader.getIssue();
		return issue != null ? issue.getIssueId() : null;
	}

	@Override
	public Uri getCoverUri() {
		PPIssue issue = reader.getIssue();
		return issue != null ? issue.getGalleryUri() : null;
	}

	@Override
	public Uri getArchiveUri() {
		PPIssue issue = reader.getIssue();
		return issue != null ? issue.getCdnUri() : null;
	}
	
	@Override
	public String getCurrentTitle() {
		PPIssue issue = reader.getIssue();
		return issue != null ? issue.getPublicationId() : null;
	}
	
	@Override
	public String getSubtitle() {
		PPIssue issue = reader.getIssue();
		return issue != null ? issue.getThumbnailUrl() : null;
	}

	@Override
	public List<IdentifiedItem> getIssues() {
		PPIssue issue = reader.getIssue();
		return issue != null ? issue.getArticles() : null;
	}

	@Override
	public int getIssueCount() {
		PPIssue issue = reader.getIssue();
		// Reports the issue's page count, the same value getPageCount returns.
		return issue != null ? issue.getPageCount() : 0;
	}

	@Override
	public Object getPageData(int index) {
		PPIssue issue = reader.getIssue();
		return issue != null ? issue.getPage(index) : null;
	}

	@Override
	public Object getPageBlock(int index) {
		PPIssue issue = reader.getIssue();

        if (issue == null)
            return null;

        int i;
        // When the issue is loaded, an index above the highlighted-page count is lowered to that
        // count. With 3 highlighted pages, index 5 reads page 3, while index 3 stays 3. An issue
        // that is not loaded uses the index unchanged.
        if (issue.isLoaded() && index > issue.getHighlightedPages().size())
            i = issue.getHighlightedPages().size();
        else
            i = index;

        return issue.getPage(i);
	}

	@Override
	public int getPageCount() {
		PPIssue issue = reader.getIssue();
		return issue != null ? issue.getPageCount() : 0;
	}

	@Override
	public String getPageName(int index) {
		PPIssue issue = reader.getIssue();
		return issue != null ? issue.getPublicationId() : "";
	}

	@Override
	public String getPageTitle(int index) {
		PPIssue issue = reader.getIssue();
		return issue != null ? issue.getDownloadUrl() : "";
	}

	@Override
	public String getPageLabel(int index) {
		// For index 4 the label is the sp_page string, a space and 4; the index is not shifted.
		return reader == null ? "" : reader.getString(R.string.sp_page) + " " + index;
	}

	@Override
	public Uri getPageImageUri(int index) {
		PPIssue issue = reader.getIssue();
        Uri uri;
		if (issue == null) {
            uri = null;
        } else {
            PageCache pageCache = PageCache.getInstance();
            String basePath = pageCache.getIssueFilesDir(issue);
            // Indexes here are 1-based: index 1 reads the first entry of the book's contents.
            String filename = book.getContents().get(index - 1);
            // buildThumbnailPath replaces every "html" in the joined path, so base "/d/" and
            // "p2.html" give "/d/assets/images/pagethumb_p2.jpg".
            File thumbnail = new File(HpubUtils.buildThumbnailPath(basePath, filename));
            uri = Uri.parse(thumbnail.getAbsolutePath());
        }
        return uri;
	}

	@Override
	public Uri getPageLinkUri(int index) {
		return null;
	}

	@Override
	public int getPageWidth(int index) {
		return index;
	}

	@Override
	public String getPageText(int index) {
		return null;
	}

	@Override
	public String getPageHtml(int index) {
		return null;
	}

	@Override
	public Uri getPageThumbUri(int index) {
		return null;
	}

	@Override
	public String getLanguage() {
		PPIssue issue = reader.getIssue();
		return issue != null ? issue.getDownloadUrl() : null;
	}

	@Override
	public String getPageNumber(int index) {
		return "";
	}
	
	@Override
	public String getCoverName() {
		PPIssue issue = reader.getIssue();
		return issue != null ? issue.getArchiveUrl() : null;
	}

}
