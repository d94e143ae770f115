/*
 * Builds a PPIssue from an RSS feed, then enriches it from a separate metadata document. The feed
 * path runs through execute or parseFeed. A pull-parser pass collects the pp namespace and channel
 * texts, XPath picks one item, and parseItem turns that item into a PPIssueFolio or a sectioned
 * PPIssue. loadMetadata requires a prior successful parseFeed, because it checks the purchased
 * mark. It reads the metadata twice: parsePages first creates pages and articles, then
 * parsePageLayout attaches hotspots and NITF article text to them. The issue field and the folios
 * list are state shared by all these steps.
 */
package com.ralsavia.reader.model.issue;

import android.graphics.Rect;
import android.text.TextUtils;
import android.util.Log;
import android.util.Xml;

import com.ralsavia.reader.PPApplication;
import com.ralsavia.reader.ReaderHost;
import com.ralsavia.reader.model.Alignment;
import com.ralsavia.reader.model.IssueCatalog;
import com.ralsavia.reader.model.PageSection;
import com.ralsavia.reader.model.ResultCallback;
import com.ralsavia.reader.model.IdentifiedItem;
import com.ralsavia.reader.model.folio.PPIssueFolio;
import com.ralsavia.reader.support.RalsaviaUtilities;
import com.ralsavia.reader.download.cache.CacheCallback;
import com.ralsavia.reader.download.cache.PageCache;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class IssueLoader implements IssueBuilder {
	/**
	 * Null until withIdentifiers or parseFeed runs; parseFeed replaces it with a new object.
	 */
	protected PPIssue issue;
	/**
	 * Filled by parseFolio while an item is read; selectFolioUrl filters it in place with
	 * iterator.remove.
	 */
	private final List<FolioEntry> folios = new ArrayList<FolioEntry>();
	/**
	 * Set lazily in selectFolioUrl; its getPageCount and getCurrentPage values are the limits
	 * compared with folio widths and heights.
	 */
	private ReaderHost deviceInfo;

	@Override
	public PPIssue build() {
		// Returns null if neither withIdentifiers nor parseFeed has set the issue.
		return issue;
	}

	@Override
	public void download(CacheCallback callback) {
		downloadNotifying(callback, true);
	}

	@Override
	public void downloadNotifying(CacheCallback callback, boolean notify) {
		PageCache pageCache = PageCache.getInstance();
		// Needs withIdentifiers first, since the cache key is the issue's local path;
		// IssueFileCallback receives both the caller's callback and this loader.
		pageCache.getCachedUrlAsync(this.issue.getLocalPath(), new IssueFileCallback(callback, this));
	}

	@Override
	public IssueBuilder withPurchased(boolean purchased) {
		// The loaded flag set here later decides whether metadata pages are all kept or only the
		// highlighted ones; this is a no-op before withIdentifiers.
		if (this.issue != null) this.issue.setLoaded(purchased);
		return this;
	}

	@Override
	public IssueBuilder withIdentifiers(String publicationId, String issueId, int[] pages) {
		// Replaces any issue built earlier, so withPurchased must come after this call to have an
		// effect.
		this.issue = new PPIssue(publicationId, issueId);
		this.issue.setPageSizes(pages);
		return this;
	}

	@Override
	public void execute(ResultCallback<Void> resultCallback) throws Exception {
		PageCache cache = PageCache.getInstance();
		// Reads the cached feed synchronously through the issue's local path, then parses item 0
		// of the feed.
		File feedFile = cache.getCachedFileSync(this.issue.getLocalPath(), true);
		parseFeed(new FileInputStream(feedFile), 0);
	}


	/**
	 * Parses the XML feed of the issue.
	 *
	 * @param feedStream	the input stream containing the RSS feed.
	 * @param slotPosition	the position of the issue inside the RSS feed.
	 */
	public void parseFeed(InputStream feedStream, int slotPosition) throws Exception {

		// The feed is consumed twice, by the pull parser and then by XPath, so it is split into
		// two streams.
		InputStream[] pair = RalsaviaUtilities.splitStream(feedStream);

		XmlPullParser parser = Xml.newPullParser();
		// Namespace processing must be on for getNamespace("pp") to resolve the prefix declared on
		// the rss element.
		parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, true);
		parser.setInput(pair[0], null);
		PPIssue pi = null;

		int eventType = parser.getEventType();

		String titleUrl = null;
		String descUrl = null;
		String ppNamespace = null;

		// Every title and description in the document overwrites the previous one, item-level ones
		// included, so the values kept come from the last such elements.
		while (eventType != XmlPullParser.END_DOCUMENT) {
			switch (eventType) {
				case XmlPullParser.START_TAG:
					String tagName = parser.getName();
					if (tagName.equalsIgnoreCase("rss"))
						ppNamespace = parser.getNamespace("pp");
					else if (tagName.equalsIgnoreCase("title")) {
						titleUrl = parser.nextText();
					} else if (tagName.equalsIgnoreCase("description")) {
						descUrl = parser.nextText();
					}
			}
			eventType = parser.next();
		}
		XPath xpath = XPathFactory.newInstance().newXPath();
		String expression = "/rss/channel/item";

		// Evaluates over the second stream and returns every item element under rss/channel.
		NodeList nodes = (NodeList) xpath.evaluate(expression, new InputSource(
				new InputStreamReader(pair[1])), XPathConstants.NODESET);

		if (nodes.getLength() > 0) {
			// slotPosition is a zero-based index into the item list.
			org.w3c.dom.Element xml_item = (org.w3c.dom.Element) nodes
					.item(slotPosition);
			// Convert node into XML string
			ByteArrayOutputStream os = new ByteArrayOutputStream();
			javax.xml.transform.Transformer transformer;

			DOMSource source = new DOMSource(xml_item);
			StreamResult result = new StreamResult(os);
			// An identity transformer serializes the chosen element to bytes, so that a fresh pull
			// parser can read that item alone.
			transformer = TransformerFactory.newInstance().newTransformer();
			transformer.transform(source, result);

			InputStream is = new ByteArrayInputStream(os.toByteArray());
			parser = Xml.newPullParser();
			parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, true);
			// Namespaces stay on so that parseItem can compare each tag's namespace URI with
			// ppNamespace.
			parser.setInput(is, null);

			pi = parseItem(parser, ppNamespace);
		}

		if (pi != null) {
			// The item's own title and description take priority; the values from the first pass
			// only fill gaps.
			if (TextUtils.isEmpty(pi.getPreviewUrl()) && !TextUtils.isEmpty(titleUrl)) {
				pi.setPreviewUrl(titleUrl);
			}
			if (TextUtils.isEmpty(pi.getLargeCoverUrl()) && !TextUtils.isEmpty(descUrl)) {
				pi.setLargeCoverUrl(descUrl);
			}
			// The earlier issue object, with anything withIdentifiers or withPurchased set on it,
			// is discarded; markPurchased is the flag loadMetadata checks.
			this.issue = pi;
			this.issue.markPurchased();
		}
	}

	/**
	 * Parses an XML element in the RSS feed to extract the properties
	 * for the {@code PPIssue} generated.
	 *
	 * @param xmlParser		the parser to get the tag informations
	 * @param ppNamespace	the namespace to be used to identify the PP tags
	 * @return				a {@code PPIssue} with the read properties set
	 * @throws XmlPullParserException
	 * @throws IOException
	 */
	private PPIssue parseItem(XmlPullParser xmlParser, String ppNamespace) throws XmlPullParserException, IOException {
		PPIssue item = null;
		String tagName = null;
		String fnamespace = null;

		int eventType = xmlParser.getEventType();
		String pubId = null;
		String issueId = null;
		String pubName = null;
		String issueUrl = null;
		String htmlUrl = null;
		String coverUrl = null;
		int coverUrlLen = 0;
		String metadataUrl = null;
		String pagesArchive = null;
		ArrayList<PageSection> extraSections = new ArrayList<PageSection>();
		int offset = 0;
		String previewUrl = null;
		String cachedImageUrl = null;
		String releaseDate = null;

		// Reads until the closing item tag or the end of the document, whichever comes first.
		while (eventType != XmlPullParser.END_DOCUMENT) {
			tagName = xmlParser.getName();
			fnamespace = xmlParser.getNamespace();
			// The event type is tested before the name, so the null name of text events is never
			// dereferenced.
			if(eventType == XmlPullParser.END_TAG && tagName.equalsIgnoreCase("item")) {
				// End of the issue info, stop reading elements
				break;
			}
			switch (eventType) {
				case XmlPullParser.START_TAG:
					// If the rss element declared no pp prefix, ppNamespace is null and
					// equalsIgnoreCase(null) is false, so every tag falls into the plain RSS
					// branch.
					if (fnamespace != null && fnamespace.equalsIgnoreCase(ppNamespace)) { // to avoid Original RSS elements
						if (tagName.equalsIgnoreCase("pubid")) {
							pubId = xmlParser.nextText();
						} else if (tagName.equalsIgnoreCase("pubname")) {
							pubName = xmlParser.nextText();
						} else if (tagName.equalsIgnoreCase("issueid")) {
							issueId = xmlParser.nextText();
						} else if (tagName.equalsIgnoreCase("issuename")) {
							issueUrl = xmlParser.nextText();
						} else if (tagName.equalsIgnoreCase("html")) {
							htmlUrl = xmlParser.getAttributeValue(null, "url");
						} else if (tagName.equalsIgnoreCase("folio")) {
							// Each pp folio tag appends an entry; the choice among them is made
							// after the loop.
							parseFolio(xmlParser);
						} else if (tagName.equalsIgnoreCase("pdf")) {
							coverUrl = xmlParser.getAttributeValue(null, "url");
							// parseInt throws if length is missing or not numeric, which aborts
							// the whole feed parse.
							coverUrlLen = Integer.parseInt(xmlParser.getAttributeValue(null, "length"));
						} else if (tagName.equalsIgnoreCase("metadata")) {
							metadataUrl = xmlParser.getAttributeValue(null, "url");
						} else if (tagName.equalsIgnoreCase("pages")) {
							pagesArchive = xmlParser.getAttributeValue(null, "archive");
						} else if (tagName.equalsIgnoreCase("enclosure")) {
							// Enclosures become page sections chained one after another; see
							// parseEnclosure.
							parseEnclosure(xmlParser, extraSections);
						}
					} else {
						// Original RSS elements, not prefixed
						if (tagName.equalsIgnoreCase("title")) {
							// Plain RSS title is kept as the preview url and description as the
							// large cover url.
							previewUrl = xmlParser.nextText();
						} else if (tagName.equalsIgnoreCase("description")) {
							cachedImageUrl = xmlParser.nextText();
						} else if (tagName.equalsIgnoreCase("pubDate")) {
							releaseDate = xmlParser.nextText();
						}
					}
					break;
			}
			eventType = xmlParser.next();
		}

		// A non-empty selected folio url decides that a PPIssueFolio is built instead of a
		// sectioned PPIssue.
		String bestPageUrl = selectFolioUrl(folios);
		// include folio stuff
		if (!TextUtils.isEmpty(bestPageUrl)) {
			// The folio variant receives only the ids and the folio url as local path, plus the
			// common fields set after this branch; html, cover and sections are not set on it.
			item = new PPIssueFolio(pubId, issueId, false);
			PPIssueFolio folio = (PPIssueFolio) item;
			folio.setLocalPath(bestPageUrl);

		} else { // includes metadata if no folio supported
			item = new PPIssue(pubId, issueId);
			item.setHtmlArchiveUrl(htmlUrl);
			item.setCoverUrl(coverUrl);
			// offset is still 0 here, so the default section starts at 0, spans Integer.MAX_VALUE
			// pages and uses the pdf url and length.
			item.setDefaultSection(new PageSection(coverUrl, offset, Integer.MAX_VALUE, coverUrlLen));

			// adds new sections to the issue
			PageSection section;
			// Sections are added in feed order, the order in which parseEnclosure chained their
			// offsets.
			for (int i=0; i<extraSections.size(); i++) {
				section = extraSections.get(i);
				item.addSection(section);
			}
			item.setDefaultSection(new PageSection(coverUrl, offset, Integer.MAX_VALUE, coverUrlLen));
		}

		// Only non-empty values override what PPIssue already holds.
		if (!TextUtils.isEmpty(previewUrl))
			item.setPreviewUrl(previewUrl);
		if (!TextUtils.isEmpty(cachedImageUrl))
			item.setLargeCoverUrl(cachedImageUrl);

		if (pagesArchive != null) {
			item.setDescription(pagesArchive);
		}
		// pubName is stored through setThumbnailUrl and the issuename text through setDownloadUrl,
		// exactly as read.
		item.setThumbnailUrl(pubName);
		item.setDownloadUrl(issueUrl);
		item.setMetadataUrl(metadataUrl);
		item.setReleaseDate(releaseDate);

		return item;
	}

	private void parseEnclosure(XmlPullParser xmlParser, ArrayList<PageSection> extraSections)
	{
		String url = xmlParser.getAttributeValue(null, "url");
		// check that the section is valid
		if (!TextUtils.isEmpty(url)) {
			PageSection section;
			int offset = 0;
			int pageSectionsLen = extraSections.size();

			if (pageSectionsLen > 0) { // not first
				PageSection prevSection = extraSections.get(pageSectionsLen - 1);
				// Each new section starts at the previous section's getPosition() plus
				// getOffset(); the first one starts at 0.
				offset = prevSection.getPosition() + prevSection.getOffset();
			}
			// Both numberofpages and length are required integers; a missing or non-numeric value
			// throws and aborts the feed parse.
			int numberOfPages = Integer.valueOf(xmlParser.getAttributeValue(null, "numberofpages"));
			int length = Integer.parseInt(xmlParser.getAttributeValue(null, "length"));
			section = new PageSection(url, offset, numberOfPages, length);
			extraSections.add(section);
		}
	}

	private void parseFolio(XmlPullParser xmlParser) {
		// Only records the tag's attributes, with targetViewer read in the "20.0.0" namespace; all
		// folios of the item are compared later in selectFolioUrl.
		String bestUrl = xmlParser.getAttributeValue(null, "url");
		String bestViewer = xmlParser.getAttributeValue("20.0.0", "targetViewer");
		String bestWide = xmlParser.getAttributeValue(null, "narrowDimension");
		String bestNarrow = xmlParser.getAttributeValue(null, "wideDimension");
		String bestDesc = xmlParser.getAttributeValue(null, "description");
		String bestVersion = xmlParser.getAttributeValue(null, "length");
		folios.add(new FolioEntry(bestUrl, bestViewer, bestWide, bestNarrow, bestDesc, bestVersion));
	}

	/**
	 * Drops the folios meant for a newer viewer and returns the url of the
	 * first remaining folio after sorting.
	 */
	private String selectFolioUrl(List<FolioEntry> folios) {
		String selected = null;

		if (deviceInfo == null)
			deviceInfo = PPApplication.getInstance();

		if (!folios.isEmpty()) {
			// assume the first folio version if none is left after filtering
			selected = folios.get(0).getUrl().replace("folio.pp5", "Folio.xml");
			Iterator<FolioEntry> iterator = folios.iterator();
			while (iterator.hasNext()) {
				FolioEntry folio = iterator.next();
				// check for the target viewer
				if (folio.getVersion() != null && RalsaviaUtilities.compareVersions("29.0.0", folio.getVersion()) < 0) {
					iterator.remove();
				}
			}
			if (folios.size() > 0) {
				// Sorting follows FolioEntry's own ordering; the first sorted entry becomes the
				// candidate.
				Collections.sort(folios);
				FolioEntry candidate = folios.get(0);
				// candidate is never reassigned in this loop, so the url returned is always that
				// of the first sorted entry. Integer.parseInt on getWidth or getHeight still
				// throws if either is missing or non-numeric.
				for (int i=1 ; i<folios.size(); i++) {
					FolioEntry next = folios.get(i);

					if (Integer.parseInt(next.getWidth()) > deviceInfo.getPageCount() || Integer.parseInt(next.getHeight()) > deviceInfo.getCurrentPage()
							|| i+1 < folios.size() && RalsaviaUtilities.compareVersions(candidate.getVersion(), folios.get(i+1).getVersion()) >= 0) {
						break;
					}
				}
				// set the best folio available
				return candidate.getUrl().replace("folio.pp5", "Folio.xml");
			}
		}
		// Null when the item had no folio tags; otherwise this is the first-folio fallback, used
		// when every entry was filtered out.
		return selected;
	}

	public void loadMetadata(InputStream metaStream) throws XmlPullParserException, IOException {
		// markPurchased is only called by parseFeed, so the feed must be parsed before metadata.
		if (!this.issue.isPurchased())
			throw new IllegalStateException("You cannot load metadata information without feed");
		InputStream[] pair = RalsaviaUtilities.splitStream(metaStream);
		// Pages must exist before hotspots can be attached to them, so the page pass runs before
		// the layout pass on the second copy of the stream.
		parsePages(pair[0]);
		parsePageLayout(pair[1]);
		// Reached only if both passes finish without throwing.
		this.issue.markUnlocked();
	}



	/**
	 * Parses the metadata InputStream to attach hotspots and article data
	 * to the issue's pages.
	 *
	 * @throws XmlPullParserException
	 * @throws IOException
	 */
	private void parsePageLayout(InputStream pageLayoutStream) throws XmlPullParserException, IOException {

		XmlPullParser parser = Xml.newPullParser();

		// Namespace processing is off, so tag names are matched as they are written.
		parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
		parser.setInput(pageLayoutStream, null);

		PPPage currentPage = null;
		PPPage lastPage = null;
		int pageNumber;

		int eventType = parser.getEventType();

		while (eventType != XmlPullParser.END_DOCUMENT) {
			switch (eventType) {
				case XmlPullParser.START_TAG:
					String tagName = parser.getName();
					if (tagName.equalsIgnoreCase("P")) {

						// Hotspots that follow this P tag go to the page pair chosen here, until
						// the next P tag.
						pageNumber = parsePageNumber(parser);

						// If the issue isn't loaded, take the page and the following one from the issue's set
						if (!this.issue.isLoaded()) {

							// The following page receives the part of a hotspot that extends past
							// the current page's right edge.
							currentPage = this.issue.getPage(pageNumber);
							lastPage = this.issue.getPage(pageNumber + 1);

						// Otherwise only pages listed among the highlighted ones are used
						} else {

							List<Integer> pageIndexes = this.issue.getHighlightedPages();

							// The page is listed, take the pages following its position in the list
							if (pageIndexes.contains(pageNumber)) {
								// The page is found by its position in the highlighted list, plus
								// 1: with list [4, 9] and I=9, index 1 selects pages 2 and 3.
								Integer index = pageIndexes.indexOf(pageNumber);
								currentPage = this.issue.getPage(index + 1);
								lastPage = this.issue.getPage(index + 2);

							// Not listed, no page gets the hotspots
							} else {
								// With both pages null, addHotspot stores nothing, but
								// parseHotspot still registers the OR extra.
								currentPage = null;
								lastPage = null;
							}

						}

					} else if (tagName.equalsIgnoreCase("A")) {

						// Before the first P tag both pages are null, so such hotspots are
						// dropped.
						parseHotspot(currentPage, lastPage, parser);

					} else if (tagName.equalsIgnoreCase("Article")) {

						// Reads forward to the article's CDATA, which moves the shared parser past
						// the Article start tag.
						parseArticle(parser);

					}
			}
			eventType = parser.next();
		}

		pageLayoutStream.close();
	}

	/**
	 * Parses the metadata InputStream to add new PPPage objects to the PPIssue set of pages.
	 *
	 * @throws XmlPullParserException
	 * @throws IOException
	 */
	private void parsePages(InputStream metadataStream) throws XmlPullParserException, IOException {

		XmlPullParser parser = Xml.newPullParser();

		parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
		parser.setInput(metadataStream, null);
		PPPage page = null;
		int eventType = parser.getEventType();

		while (eventType != XmlPullParser.END_DOCUMENT) {
			switch (eventType) {
				case XmlPullParser.START_TAG:
					String tagName = parser.getName();
					if (tagName.equalsIgnoreCase("P")) {
						// The previous page is passed in so that a node with unparsable bounds
						// keeps the last valid page.
						page = parsePage(page, parser);
					}
			}
			eventType = parser.next();
		}

		metadataStream.close();
	}

	/**
	 * Parses the page number read from a page node in the metadata.
	 *
	 * @param metadataParser     the parser used to read the XML metadata.
	 * @return the page index read in the "I" attribute of the position.
	 */
	private int parsePageNumber(XmlPullParser metadataParser) {

		String pageIndex = metadataParser.getAttributeValue(null, "I");
		return Integer.parseInt(pageIndex);

	}

	/**
     * Parses a "page" node and returns its content.
     *
     * @param previousPage		the page parsed before this node
     * @param pageParser		the parser used to read the metadata position.
     * @return 					The PPPage just parsed, or the previous one if the bounds are not valid.
     */
    private PPPage parsePage(PPPage previousPage, XmlPullParser pageParser) {

        PPPage currentPage = previousPage;
        String bounds = null;

        // Parse the page node to read bounds and index
        String pageIndex = pageParser.getAttributeValue(null, "I");
        int annotationIndex = Integer.parseInt(pageIndex);

        bounds = pageParser.getAttributeValue(null, "B");
		Rect pageRect = IssueLoader.parseBounds(bounds);

		// A node with unparsable bounds is skipped, and the previous page is returned unchanged.
		if (pageRect != null) {
			String pageBid = pageParser.getAttributeValue(null, "S");
			currentPage = new PPPage(this.issue, annotationIndex, pageRect, pageBid);

			// An issue that is not yet loaded keeps every page; a loaded one keeps only pages
			// whose index is highlighted.
			if (!this.issue.isLoaded()) {
				this.issue.addPage(currentPage);

			// If it's already loaded, only add pages listed among the highlighted ones
			} else if (this.issue.getHighlightedPages().contains(currentPage.getIndex())) {
				this.issue.addPage(currentPage);
			}

			// If the page belongs to a different article, add articleInfo to the set
			IdentifiedItem lastArticle = this.issue.getLastArticle();
			// Consecutive pages with the same S value share one article entry. For S values A, A,
			// B on pages 1 to 3, articles start at pages 1 and 3. The article is registered even
			// when the page itself was not added.
			if (!TextUtils.isEmpty(pageBid) && !lastArticle.getName().equals(pageBid)) {
				IdentifiedItem article = new IdentifiedItem(annotationIndex, pageBid);
				this.issue.addArticle(article);
			}
		}

		return currentPage;
    }

    /**
	 * Adds an hotspot to the current page and cuts it if needed. References it
	 * also in the overlays if it's a layer or live link and in the annotations
	 * if it's a Nitf article.
	 *
	 * @param currentPage	the page to which the annotations belong.
	 * @param lastPage		the following page, which gets the part of the hotspot beyond the current page.
	 * @param hotspotRect	the hotspot's bounds.
	 */
    private void addHotspot(PPPage currentPage,
			PPPage lastPage, Rect hotspotRect, String url, String title,
			String linkType, boolean hideThumbnail, boolean autoplay,
			int posX, Alignment align, String poiId, String poiTitle) {

		Rect pageRect;
		// Optimization retrieving bounds from the PPPage
		if (currentPage != null) {
			// Without a page the empty Rect intersects nothing, so nothing is added below.
			pageRect = currentPage.getBounds();
		} else {
			pageRect = new Rect();
		}

		if (hotspotRect != null) {

			// flip the y coordinate into the page's coordinate space
			int w, h;
			// Flips the y axis in place, so that the top is measured from the page's top. With
			// page height 1000, top 100 and height 50: h = -850, so the new top is 850 and the new
			// bottom is 900.
			w = hotspotRect.height();
			h = hotspotRect.top + w - pageRect.height();
			hotspotRect.top = -h;
			hotspotRect.bottom = w - h;

			// check if it's really useful to put the annotation on this page
			if (Rect.intersects(hotspotRect, pageRect) && !hotspotRect.isEmpty()) {

				// adds a new annotation
				if (currentPage != null) {

					// create the annotation
					PPAnnotation annotation = new PPAnnotation(hotspotRect, url, poiId, title, linkType, poiTitle, posX, hideThumbnail, autoplay, align);
					currentPage.annotations.add(annotation);
					// add the annotation also in the overlays
					if (TextUtils.equals(linkType, "layer") || TextUtils.equals(linkType, "live")) {
						// Layer and live hotspots are also kept in the page's overlays.
						currentPage.getOverlays().add(annotation);
					}

					// adds the annotation to the Article (if URL points to a Nitf article)
					if (RalsaviaUtilities.isNitfUrl(url)) {
						// The catalog is keyed by url; its section count is set to the latest page
						// index that carries the article.
						IssueCatalog article = this.issue.getAnnotations(url);
						int annIndex = currentPage.getIndex();
						article.addItem(annotation, annIndex);
						article.setSectionCount(annIndex);
					}
				}

				if (lastPage != null) {

					// get the hotspot's right edge
					int lastW = hotspotRect.right;
					// Only a hotspot that extends past the page's right edge spills onto the
					// following page.
					if (lastW > pageRect.right) {

						// cut cloned hotspot
						Rect lastRect = new Rect();
						lastRect.top = hotspotRect.top;
						lastRect.right = hotspotRect.right - pageRect.right;
						lastRect.bottom = hotspotRect.bottom;

						PPAnnotation lastAnnotation = new PPAnnotation(lastRect, url, poiId, title, linkType, poiTitle, posX, hideThumbnail, autoplay, align);

						// Layer and live hotspots are never copied onto the following page.
						if(!TextUtils.equals(linkType, "layer") && !TextUtils.equals(linkType, "live")) {
							lastPage.annotations.add(lastAnnotation);
							// adds the annotation to the Article (if URL points to a Nitf article)
							if (RalsaviaUtilities.isNitfUrl(url)) {
								IssueCatalog article = this.issue.getAnnotations(url);
								article.addItem(lastAnnotation, lastPage.getIndex());
							}
						}
					}
				}
			}
		}
	}

	/**
	 * Parses an XML element representing an annotation.
	 *
	 * @param currentPage		the page to which the current annotations belong
	 * @param lastPage			the following page
	 * @param annotationsParser	the parser used to read the annotation properties
	 */
	private void parseHotspot(PPPage currentPage, PPPage lastPage,
			XmlPullParser annotationsParser) {

		String annotation;
		String any;
		String shotspot;
		Rect hotspot;

		annotation = annotationsParser.getAttributeValue(null, "V");
		// Drops everything up to the first comma; with no comma, indexOf gives -1, so the whole
		// value is parsed. A missing V throws on substring.
		shotspot = annotation.substring(annotation.indexOf(",") + 1);

		// A null result means addHotspot ignores this hotspot; the other attributes are still
		// read.
		hotspot = parseBounds(shotspot);

		String url = annotationsParser.getAttributeValue(null, "U");
		String title = annotationsParser.getAttributeValue(null, "T");
		String linkType = normalizeLinkType(annotationsParser.getAttributeValue(null, "C"));

		any = annotationsParser.getAttributeValue(null, "D");
		// Boolean.parseBoolean is true only for "true" in any letter case, so any other value
		// means false.
		boolean hideThumbnail = (any != null && Boolean.parseBoolean(any));

		any = annotationsParser.getAttributeValue(null, "A");
		boolean autoplay = (any != null && Boolean.parseBoolean(any));

		any = annotationsParser.getAttributeValue(null, "Z");
		// Defaults to 1 when Z is absent; a non-numeric value throws.
		int posX = (any != null) ? Integer.parseInt(any) : 1;

		Alignment align = Alignment.parse(annotationsParser.getAttributeValue(null, "L"));

		// add annotationsFX into extras
		String poiId = annotationsParser.getAttributeValue(null, "OR");
		if (poiId != null) {
			// Registered even when the hotspot lands on no page.
			issue.addExtra(poiId, url);
		}

		String poiTitle = annotationsParser.getAttributeValue(null, "S");
		if (poiTitle == null) {
			// An empty string rather than null is passed on to the annotation.
			poiTitle = "";
		}

		this.addHotspot(currentPage, lastPage, hotspot, url, title, linkType, hideThumbnail, autoplay, posX, align, poiId, poiTitle);

	}

	/**
	 * parses the article and fill the issue catalog with the article metadata
	 * @param articleParser the parser for the xml file which contains the metadata
	 * @throws XmlPullParserException
	 * @throws IOException
	 */
	private void parseArticle(XmlPullParser articleParser) throws XmlPullParserException, IOException {

		String articleUrl = articleParser.getAttributeValue(null, "U");
		// The catalog is looked up by the article url U, the same key addHotspot uses for NITF
		// links.
		IssueCatalog article = this.issue.getAnnotations(articleUrl);

		String headline, title, subtitle, byline, rawContent, content,
			   articleDescription;

		// nextToken reports a CDATA section as CDSECT, while next would report it as TEXT, so this
		// loop stops at the first CDATA after the Article tag.
		while (articleParser.getEventType() != XmlPullParser.CDSECT) {
			articleParser.nextToken();
		}

		// The CDATA holds NITF markup, which is read with regular expressions rather than an XML
		// parser.
		String nitfText = articleParser.getText();

		// Each extractor returns an empty string when its pattern finds no match.
		headline = extractHeadline(nitfText);
		title = extractTitle(nitfText);
		subtitle = extractSubtitle(nitfText);
		byline = extractByline(nitfText);
		rawContent = extractBody(nitfText);

		article.setTitle(title);
		article.setCoverName(headline);
		article.setSubtitle(subtitle);
		article.setRawDescription(rawContent);
		article.setLanguage(byline);

		// For title T, subtitle empty, headline H, body a<br />b and byline B, the result is "T. .
		// H. a. b. B".
		articleDescription = String.format("%s. %s. %s. %s. %s", title, subtitle, headline, rawContent.replace("<br />", ". "), byline);
		
		article.setBaseUrl(articleDescription);

	}

	private String extractHeadline(String nitfText) {
		String headline = "";
		// Matches only an hl2 directly after the hedline opening tag; without DOTALL the text
		// cannot span lines.
		Pattern headlinePattern = Pattern.compile("<hedline><hl2>(.+?)</hl2>");
		Matcher headlineMatcher = headlinePattern.matcher(nitfText);
		if (headlineMatcher.find()) {
			headline = headlineMatcher.group(1);
		}
		return headline;
	}

	private String extractTitle(String nitfText) {
		String title = "";
		Pattern titlePattern = Pattern.compile("<hl1>(.+?)</hl1>");
		Matcher titleMatcher = titlePattern.matcher(nitfText);
		if (titleMatcher.find()) {
			title = titleMatcher.group(1);
		}
		return title;
	}

	private String extractSubtitle(String nitfText) {
		String subtitle = "";
		// Takes the hl2 that directly follows the closing hl1, which separates it from the
		// headline's hl2.
		Pattern subtitlePattern = Pattern.compile("</hl1><hl2>(.+?)</hl2>");
		Matcher subtitleMatcher = subtitlePattern.matcher(nitfText);
		if (subtitleMatcher.find()) {
			subtitle = subtitleMatcher.group(1);
		}
		return subtitle;
	}

	private String extractByline(String nitfText) {
		String byline = "";
		Pattern bylinePattern = Pattern.compile("<byline>(.+?)</byline>");
		Matcher bylineMatcher = bylinePattern.matcher(nitfText);
		if (bylineMatcher.find()) {
			byline = bylineMatcher.group(1);
		}
		return byline;
	}

	private String extractBody(String nitfText) {
		String rawContent = "";
		// DOTALL lets the body span lines, and the lazy group stops at the first closing tag; the
		// unescaped dot in the tag name matches any character.
		Pattern rawContentPattern = Pattern.compile("<body.content>(.+?)</body.content>", Pattern.MULTILINE | Pattern.DOTALL);
		Matcher rawContentMatcher = rawContentPattern.matcher(nitfText);
		if (rawContentMatcher.find()) {
			rawContent = rawContentMatcher.group(1);
		}
		return rawContent;
	}

	private String normalizeLinkType(String linkType) {
		String linkTypeResult = linkType;
		// A null type becomes an empty string, so later contains and equals checks never see null.
		if (linkTypeResult == null) {
			linkTypeResult = "";
		}
		// The first match wins, so "onlinevideo" is tested before "video", which it contains; a
		// value with no match, such as "live", is returned as it is.
		if (linkTypeResult.contains("onlinevideo")) {
			linkTypeResult = "onlinevideo";
		} else if (linkTypeResult.contains("video")) {
			linkTypeResult = "video";
		} else if (linkTypeResult.contains("audio")) {
			linkTypeResult = "audio";
		} else if (linkTypeResult.contains("gallery")) {
			linkTypeResult = "gallery";
		} else if (linkTypeResult.contains("url")) {
			linkTypeResult = "url";
		} else if (linkTypeResult.contains("alt")) {
			linkTypeResult = "alt";
		} else if (linkTypeResult.contains("layer")) {
			linkTypeResult = "layer";
		}
		return linkTypeResult;
	}

	@Override
	public Object clone() throws CloneNotSupportedException {
		// Object.clone makes a shallow copy, so the copy shares this loader's issue and folios
		// list.
		return super.clone();
	}
	
	/**
	 * Parses a string object to create a Rectangle object. The input string
	 * must have a comma separated format: x,y,width,height
	 *
	 * @param bounds	the string to be parsed.
	 * @return the rectangle struct built from the input string.
	 */
	private static Rect parseBounds(String bounds) {
		Rect rect = null;

		// x,y,width,height
		String[] xywh = TextUtils.split(bounds, ",");
		try {
			int x = Integer.parseInt(xywh[0]);
			int y = Integer.parseInt(xywh[1]);
			int w = Integer.parseInt(xywh[2]);
			int h = Integer.parseInt(xywh[3]);

			rect = new Rect(x, y, x + w, y + h);
		} catch (Exception e) {
			Log.e("ReaderApp", "PPIssue.parseBounds - ", e);
		}
		return rect;
	}


}
