/*
 * Fills a PPIssue from server data. updateFromServer fetches the publication, finds the matching
 * issue and copies its URLs, date, title and number onto the local issue, each chosen by the
 * issue's access state, accessibility flag and page sizes. applyAssets then either adds the API's
 * page parts or fetches an asset list. applyAssetList turns that list into PDF page sections, a
 * folio wrapper or an hpub tagline, depending on the format string. Callers must keep the returned
 * issue, because the folio path replaces it.
 */
package com.ralsavia.reader.model.issue;

import com.ralsavia.paperlitcore.api.ApiException;
import com.ralsavia.paperlitcore.api.RalsaviaService;
import com.ralsavia.paperlitcore.domain.Asset;
import com.ralsavia.paperlitcore.domain.Issue;
import com.ralsavia.paperlitcore.domain.IssueList;
import com.ralsavia.paperlitcore.purchase.PurchaseManager;
import com.ralsavia.reader.model.PageSection;
import com.ralsavia.reader.model.folio.FolioAsset;
import com.ralsavia.reader.model.folio.PPIssueFolio;
import com.ralsavia.reader.support.RalsaviaUtilities;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class IssueUpdater {

	public IssueUpdater() {
	}

	/**
	 * Copies the details onto the issue, then sends the details' own type, asset list, preview
	 * pages and metadata URL down the same applyAssetList path; no network call is made here.
	 */
	public PPIssue applyDetails(PPIssue i, com.ralsavia.reader.model.Issue details) throws JSONException {
		
		i.updateFrom(details);
		
		List<Asset> assets = details.getAssets();
		return applyAssetList(i, details.getType(), assets, details.getPreviewPages(), details.getMetadataUrl());
	}

	/**
	 * Adds every section in list order; an empty list adds nothing and sets no default.
	 */
	private void addPages(PPIssue issue, List<PageSection> pages) {
		for (int i = 0; i < pages.size(); i++) {
			PageSection pp;
			pp = pages.get(i);
			issue.addSection(pp);
			// The default section is set only when the list holds exactly one page section; with
			// two or more, no default is chosen here.
			if (i == 0 && pages.size() == 1) issue.setDefaultSection(pp);
				
		}
	}

	/**
	 * Returns null only for a null issue; otherwise it returns the same issue or, for a folio
	 * asset list, a new wrapper. Network and API failures propagate, and checkHash goes unchanged
	 * to both fetches.
	 */
	PPIssue updateFromServer(PPIssue issue, RalsaviaService service, PurchaseManager purchaseManager, boolean checkHash) 
			throws IOException, ApiException {
		
		if (issue == null)
			return null;
		
		String publicationId = issue.getPublicationId();
		String issueNumber = issue.getIssueId();
		
		IssueList issueList = service.fetchPublication(publicationId, issueNumber, checkHash);
		
		// When the server gives nothing usable, the issue is returned unchanged instead of
		// failing.
		if ((issueList == null) || !issueList.hasData())
			return issue;
		
		Issue apiIssue = issueList.findIssue(issueNumber);
		
		// An issue absent from the list or failing isValid leaves the local issue exactly as it
		// was.
		if ((apiIssue == null) || !apiIssue.isValid())
			return issue;
		
			// Access state, edicola flag and sponsors are read before any update because every URL
			// and variant below is chosen by them.
			IssueAccessState accessState = issue.getStatus();
			boolean edicola = issue.isAccessible();
			int[] sponsors = issue.getPageSizes();
			
			issue.setThumbnailUrl(apiIssue.getThumbnailsUrl(sponsors, edicola, accessState));
			
		issue.setDownloadUrl(apiIssue.getIssueName());

		// This variant type string is the format key: it is stored as the archive URL and later
		// matched against "none", "pdf", "folio" and "hpub" in applyAssets and applyAssetList.
		String hprefix = apiIssue.getVariantType(accessState, edicola, sponsors);
		issue.setArchiveUrl(hprefix);

		String jsonPrefix = apiIssue.getThumbnailsUrl(sponsors, edicola, accessState);
		issue.setVersion(jsonPrefix);
		issue.setDescription(jsonPrefix);

		issue.setGalleryUrl(apiIssue.getGalleryUrl(accessState, edicola, sponsors));

		issue.setReleaseDate(this.formatPublishDate(apiIssue));

		issue.setHighlightedPages(apiIssue.getPreviewPages());

		issue.setIndexUrl(apiIssue.getMetadataUrl(sponsors, edicola, accessState));
		
		issue.setTitle(apiIssue.getTitle());
		// Throws NumberFormatException if the server id is not numeric.
		issue.setIssueNumber(Integer.valueOf(apiIssue.getUniqueId()).intValue());
			
		issue.setMetadataUrl(apiIssue.getMetadataUrl(sponsors, edicola, accessState));
		issue.setContentUrl(apiIssue.getMetadataModifiedOn(accessState, edicola, sponsors));
		issue.setShareUrl(apiIssue.getUploadFilename(accessState, edicola, sponsors));
		
		// Assets are applied last, so the issue handed on already carries every field set above.
		issue = applyAssets(issue, apiIssue, hprefix, service, checkHash);
		
		return issue;
	}

	/**
	 * Never yields null: the server date goes through RalsaviaUtilities.formatDateTime, or the
	 * fixed placeholder is used.
	 */
	private String formatPublishDate(Issue apiIssue) {

		String pubDate;

		Date releaseDate = apiIssue.getPublishedOn();
		if (releaseDate != null) {
			pubDate = RalsaviaUtilities.formatDateTime(releaseDate);
		} else {
			// Fixed placeholder used when the server sends no release date.
			pubDate = "1900-01-01 12:00:00";
		}

		return pubDate;
	}

	private PPIssue applyAssets(PPIssue issue, Issue apiIssue, String hprefix, RalsaviaService service, boolean checkHash)
			throws IOException, ApiException {

		// The variant id is chosen from the same status, accessibility and page-size inputs used
		// for the URLs, read again from the issue.
		int assetsVariant = apiIssue.getVariantId(issue.getStatus(), issue.isAccessible(), issue.getPageSizes());
		
		// Falls back to the page list when the format is "none" or no assets variant applies (-1).
		if (hprefix.equals("none") || (assetsVariant == -1))
			return applyPageList(issue, apiIssue);
		
		return loadAssets(issue, apiIssue, hprefix, assetsVariant, service, checkHash);
	}

	private PPIssue loadAssets(PPIssue issue, Issue apiIssue, String hprefix, int assetsVariant, 
			RalsaviaService service, boolean checkHash) throws IOException, ApiException {
		
		List<Asset> assets = service.fetchList(apiIssue.getUniqueId(), assetsVariant, checkHash);
		
		// A missing or empty asset list leaves the issue as already updated, with no pages added.
		if ((assets == null) || assets.isEmpty())
			return issue;
		
		// The metadata URL passed here becomes the folio's local path in setFolioAssets; the pdf
		// and hpub paths ignore it.
		return applyAssetList(issue, hprefix, assets, 
				apiIssue.getPreviewPages(), apiIssue.getMetadataUrl(issue.getPageSizes(), issue.isAccessible(), issue.getStatus()));
		
	}

	/**
	 * Applying a page list is a "last-ditch" effort, for all issue types; 
	 * it is invoked only if other schemes fail.
	 * 
	 */
	private PPIssue applyPageList(PPIssue issue, Issue apiIssue) {
		
		addPages(issue, apiIssue.getIssueParts());
		
		return issue;
		
	}
	
	/**
	 * set holds one-based highlighted page numbers and is used only on the pdf path; indexUrl is
	 * used only on the folio path. A format matching no case still stores the asset JSON but adds
	 * nothing else.
	 */
	private PPIssue applyAssetList(PPIssue issue, String hprefix, List<Asset> assets, List<Integer> set, String indexUrl) {
		
		if (assets == null || assets.isEmpty())
			return issue;

		// this allows us to save the loaded assets for later reference
		JSONArray assetJSON = new JSONArray();
		// Each asset is put as its toString text, so the stored array holds strings rather than
		// nested JSON objects.
		for (int i = 0; i < assets.size(); i++)
			assetJSON.put(assets.get(i).toString());
		// The raw assets are kept as JSON strings on the issue before any format-specific
		// handling.
		issue.setAssetsJson(assetJSON.toString());
		
		// Accessibility decides whether toTracks filters the pdf sections by the highlight list.
		boolean cachePages = issue.isAccessible();
		
		switch (hprefix) {
		case "pdf":
			// Sections touching no highlighted page are dropped before adding, so the default
			// section is set only if exactly one section is left.
			addPages(issue, toTracks(assets, set, cachePages));
			break;
		case "folio":
			// For folio the builder returns a new PPIssueFolio wrapping the issue, so callers must
			// use the returned object rather than the one passed in.
			PPIssue folio = new PPIssueFolio(issue);
			setFolioAssets((PPIssueFolio)folio, indexUrl, assets);
			issue = folio;
			break;
		case "hpub":
			// Only the first section's title is used, so an hpub asset list must not be empty,
			// which the check at the top of this method ensures.
			String tagline = toTracks(assets, null, cachePages).get(0).getTitle();
			issue.setTagline(tagline);
			break;
		}

		return issue;
	}

	private void setFolioAssets(PPIssueFolio folio, String folioIndex, List<Asset> assets) {
		
		// A repeated name replaces the URL but keeps the position of its first insertion, since
		// LinkedHashMap does not reorder on put for an existing key.
		LinkedHashMap<String, String> pageIndex = new LinkedHashMap<>();
		// Stays null when the list has no html asset, and that null is then passed to setNotes.
		FolioAsset notes = null;

		for (int i = 0; i < assets.size(); i++) {

			Asset asset = assets.get(i);
			
			String url = asset.getStringValue("assetUrl");
			
			int size = asset.getInt("assetSizeInBytes", 0);

			// Only the last "html" asset becomes the notes; "stack" assets fill the page index in
			// list order, and a repeated name keeps the later URL.
			switch (asset.getAssetType()) {
			case "html":
				notes = new FolioAsset(size, url);
				break;
			case "stack":
				String def = asset.getStringValue("assetName");
				pageIndex.put(def, url);
				break;
			default:
				break;
			}
		}

		// The three folio fields are set only after the loop, once every asset has been seen.
		folio.setLocalPath(folioIndex);
		folio.setNotes(notes);
		folio.setPageIndex(pageIndex);
	}

	/**
	 * Builds one PageSection per asset from a running start position, counting pages of dropped
	 * sections too, so kept sections keep absolute positions. With getOffset values 2, 3, 1 and
	 * highlight {4}, positions are 0, 2, 5 and only the second section, covering pages 3 to 5, is
	 * kept.
	 */
	private List<PageSection> toTracks(List<Asset> assets, List<Integer> set, boolean cachePages) {
		
		List<PageSection> tracks = new ArrayList<>();

		int pos = 0;
		for (Asset asset : assets) {
			PageSection pp = new PageSection(asset.getAssetUrl(), pos, asset.getNumberOfPages(), asset.getAssetSizeInBytes());
			// Filtering by highlighted pages applies only to edicola issues that have a highlight
			// list; otherwise every section is kept.
			if (!cachePages || set == null)
				tracks.add(pp);
			else if (isTrackSelected(pos, pp, set))
				tracks.add(pp);

			// The next section starts where this one ends, so a section spanning pages 0 to 2
			// moves pos from 0 to 3 whether or not it was kept.
			pos = pos + pp.getOffset();
		}

		return tracks;
		
	}

	/**
	 * Stops at the first match; a section whose getOffset is 0 or less has an empty range and is
	 * never selected.
	 */
	private boolean isTrackSelected(int offset, PageSection pp, List<Integer> set) {
		
		// this is designed to handle highlighted pages etc.;
		boolean selected = false;
		// Positions are zero-based but the highlight list is one-based, hence i+1: a section at
		// offset 4 spanning 3 pages is kept if 5, 6 or 7 is highlighted.
		for (int i = offset; i < offset + pp.getOffset(); i++) {
			if (set.contains(i+1)) {
				selected = true;
				break;
			}
		}

		return selected;
	}

}
