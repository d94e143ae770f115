/*
 * Holds one publication issue: identifiers, many URLs, text metadata, access flags, an ordered
 * page list, sections and annotation layers keyed by type. Pages are numbered from 1 through
 * getPage. Sections resolve a page by position plus offset and fall back to the default section.
 * Annotation queries merge every layer for a page and sort the result by left edge. Parceling
 * keeps only one array of 19 strings and one array of 4 ints, written and read in the same order.
 */
package com.ralsavia.reader.model.issue;

import android.graphics.Rect;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.ralsavia.reader.model.IdentifiedItem;
import com.ralsavia.reader.model.Issue;
import com.ralsavia.reader.model.IssueCatalog;
import com.ralsavia.reader.model.PPConfiguration;
import com.ralsavia.reader.model.PageSection;
import com.ralsavia.reader.support.RalsaviaUtilities;
import com.ralsavia.reader.logging.Logger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import lombok.Getter;
import lombok.Setter;

/**
 * An issue of a publication.
 */
public class PPIssue implements Parcelable {

    /**
     * Annotation catalogs per type, created on demand by getAnnotations; LinkedHashMap keeps
     * layers in creation order, and getPageItems walks them in that order before sorting.
     */
    private final Map<String, IssueCatalog> annotationLayers = new LinkedHashMap<String, IssueCatalog>();
    /**
     * getExtraValues returns a fresh copy of the values in HashMap order, which is unspecified.
     */
    private final Map<String, String> extras = new HashMap<String, String>();
    /**
     * Sections in the order added, without equal duplicates; getSectionForPage scans them in this
     * order.
     */
    private final ArrayList<PageSection> sections = new ArrayList<PageSection>();
    private String thumbnailUrl = null;
    private String downloadUrl = null;
    private String previewUrl = null;
    private String largeCoverUrl = null;
    private String archiveUrl = null;
    private String htmlArchiveUrl = null;
    private String indexUrl = null;
    private String metadataUrl = null;
    private String contentUrl = null;
    private String shareUrl = null;
    private String coverUrl = null;
    private String tagline = null;
    private String galleryUrl = null;
    private String category = null;
    private String version;

    /**
     * A non-null value alone makes hasAssets true.
     */
    private String assetsJson;


    private int issueNumber;
    private String description;
    private String title;
    private String releaseDate = null;

    private boolean loaded = false;
    /**
     * Replaced as a whole by updateFrom and setHighlightedPages; the list passed in is stored as
     * given.
     */
    private List<Integer> highlightedPages = new ArrayList<Integer>();


    /**
     * Index 0 holds page 1; getPage translates.
     */
    private final ArrayList<PPPage> pages = new ArrayList<PPPage>();
    private final List<IdentifiedItem> articles = new ArrayList<IdentifiedItem>();
    private long timestamp;

    private String publicationId;
    @Getter
    private String issueId;
    private int[] pageSizes;
    @Getter
    @Setter
    private IssueAccessState status;

    private int orderIndex;
    @Getter
    private boolean purchased = false;
    /**
     * Set only by markUnlocked, the long constructor or a parcel; isAccessible needs this and
     * purchased together.
     */
    private boolean unlocked = false;
    @Getter
    @Setter
    private PageSection defaultSection;
    @Getter
    private int position;
    @Getter
    @Setter
    private int priority;
    @Getter
    private String locale;

    @Getter
    private boolean free;

    /**
     * Get release date, if it exists
     * @return a string with the release date or null if it isn't present
     */
    public String getReleaseDate() {
    	return releaseDate;
    }

    public void setReleaseDate(String releaseDate) {
        this.releaseDate = releaseDate;
    }
    
    /**
     * Most fields are overwritten unconditionally, including with null; metadataUrl changes only
     * for a non-empty value and archiveUrl only for a non-null one. Status becomes FORSALE for
     * previews and ARCHIVED otherwise.
     */
    public void updateFrom(Issue ppIssue) {
        this.publicationId = ppIssue.getPublicationId();
        this.issueId = ppIssue.getIssueId();
        String metadata = ppIssue.getMetadataUrl();
        if(!TextUtils.isEmpty(metadata)){
            this.metadataUrl = metadata;
        }
        String archive = ppIssue.getType();
        if(archive != null) this.archiveUrl = archive;
        this.thumbnailUrl = ppIssue.getPublicationName();
        this.downloadUrl = ppIssue.getIssueName();
        this.description = ppIssue.getThumbnailsUrl();
        this.version = ppIssue.getThumbnailsUrl();
        this.galleryUrl = ppIssue.getTableOfContentsUrl();
        this.releaseDate = ppIssue.getPublishedOn();
        this.highlightedPages = ppIssue.getPreviewPages();
        this.priority = ppIssue.getProductId();
        this.title = ppIssue.getStoreProductId();
        this.issueNumber = ppIssue.getUniqueId();
        this.contentUrl = ppIssue.getMetadataModifiedOn();
        this.status = ppIssue.isPreview() ? IssueAccessState.FORSALE : IssueAccessState.ARCHIVED;
        this.pageSizes = ppIssue.getUnlockingTags();
    }
    
    public ArrayList<PageSection> getSections() {
        return sections;
    }
    
    public PageSection getSection(int i) {
        // An index outside the list throws IndexOutOfBoundsException from ArrayList.get.
        return sections.get(i);
    }
    
    // Falls back to the default section when no section reaches the page.
    public PageSection getSectionForPage(int p) {
        PageSection currentPageSection = defaultSection;
        for (PageSection s : sections) {
            // The first section in list order whose position plus offset is at least p wins. For
            // example, sections (position 1, offset 3) and (5, 4) give page 3 the first, page 7
            // the second, and page 10 the default.
            if (p <= s.getPosition() + s.getOffset()) {
                currentPageSection = s;
                break;
            }
        }
        return currentPageSection;
    }
    
    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getOrderIndex() {
        return orderIndex;
    }
    
    /**
     * A purchased issue that has not been unlocked is not accessible.
     */
    public boolean isAccessible() {
        return purchased && unlocked;
    }

    public String getPublicationId() {
        return publicationId;
    }

    public String getIssueId() {
        return issueId;
    }

    public int getPriority() {
        return priority;
    }
    
    public String getThumbnailUrl() {
        return thumbnailUrl;
    }
    
    public int[] getPageSizes() {
    	return pageSizes;
    }

    public void setPageSizes(int[] sizes) {
        pageSizes = sizes;
    }
    
    public String getDownloadUrl() {
        return downloadUrl;
    }
    
    public String getPreviewUrl() {
        return previewUrl;
    }
    
    public String getLargeCoverUrl() {
        return largeCoverUrl;
    }
    
    public String getCoverUrl() {
        return coverUrl;
    }
    
    public String getMetadataUrl() {
        return metadataUrl;
    }
    
    public String getContentUrl() {
        return contentUrl;
    }
    
    public String getShareUrl() {
        return shareUrl;
    }
    
    public boolean hasHtmlArchive() {
        // Only null counts as missing; an empty string still reports an archive.
        return (htmlArchiveUrl != null);
    }
    
    public String getHtmlArchiveUrl() {
        return htmlArchiveUrl;
    }
    
    public String getIndexUrl() {
        return indexUrl;
    }

    public List<String> getExtraValues() {
        return new ArrayList<String>(extras.values());
    }
    
    public String getExtra(String key) {
        return extras.get(key);
    }

    public int getIssueNumber() {
        return issueNumber;
    }

    public void setIssueNumber(int issueNumber) {
        this.issueNumber = issueNumber;
    }
    
    public boolean isFolio() {
        // The base issue is never a folio; IssueFileCallback branches on this.
        return false;
    }
    
    public void setTagline(String t) {
        tagline = t;
    }
    
    public String getTagline() {
        return tagline;
    }
    
    public boolean hasTagline() {
        return tagline != null;
    }
    
    public String getDescription() {
        return description;
    }
    
    public void setTimestamp(long t) {
        timestamp = t;
    }
    
    public long getTimestamp() {
        return timestamp;
    }
    
    public List<IdentifiedItem> getArticles() {
        return articles;
    }

    public boolean hasPageItems(int page) {
        // Returns true at the first layer with items for the page, checking layers in insertion
        // order.
        if (!annotationLayers.isEmpty()) {
            for (Map.Entry<String, IssueCatalog> layer : annotationLayers.entrySet()) {
                if (layer.getValue().hasItems(page)) {
                    return true;
                }
            }
        }
        return false;
    }
    
    public String getLocalPath() {
        return PPConfiguration.getInstance().getFeedsUrl(
            publicationId,
            issueId,
            false);
    }
    
    public float getAspectRatio() {
        // Falls back to 1.4 when there is no page 1; otherwise height over width of page 1's
        // bounds, so 800 wide by 1100 high gives 1.375. The division is in float, so a zero width
        // yields infinity or NaN instead of throwing.
        float ar = 1.4f;
        PPPage page = getPage(1);
        if (page != null) {
            Rect bounds = page.getBounds();
            ar = (float) bounds.height() / (float) bounds.width();
        }
        return ar;
    }
    
    public PPPage getPage(int p) {
        PPPage page = null;
        // Page 0, negative numbers and numbers past the count return null rather than throwing;
        // getPage(1) is pages.get(0).
        if (p >= 1 && p <= pages.size()) {
            page = pages.get(p - 1);
        }
        return page;
    }
    
    public int getPageCount() {
        return pages.size();
    }
    
    @Override
    public String toString() {
        return "PPIssue - " + publicationId + "/" + issueId;
    }
    
    // Collects the annotation urls of all pages without duplicates; a repeated url moves to the end.
    public ArrayList<String> getAnnotationIds() {
        Set<String> ids = new LinkedHashSet<String>();
        int numPages = pages.size();
        
        for (int p = 1; p <= numPages; p++) {
            // Each page's list is already sorted by left edge, so the first occurrence order
            // follows pages, then left edges.
            final ArrayList<PPAnnotation> annotations = getPageItems(p);
            for (final PPAnnotation a : annotations) {
                // For example, page 1 with URLs A, B and page 2 with A gives B, A.
                if (ids.contains(a.getUrl())) ids.remove(a.getUrl());
                ids.add(a.getUrl());
            }
        }
        return new ArrayList<String>(ids);
    }
    
    public ArrayList<PPAnnotation> getPageItems(final int page) {
        final ArrayList<PPAnnotation> list = new ArrayList<PPAnnotation>();
        Iterator<String> layers = annotationLayers.keySet().iterator();
        while (layers.hasNext()) {
            String type = layers.next();
            IssueCatalog catalog = annotationLayers.get(type);
            // A layer may have no list for the page; the null is skipped.
            List<PPAnnotation> annotations = catalog.getItems(page);
            if (annotations != null) list.addAll(annotations);
        }

        // Sort annotations by their left edge, so they're always in a consistent order.
        Collections.sort(list, new Comparator<PPAnnotation>() {
            @Override
            public int compare(PPAnnotation a, PPAnnotation b) {
                // Subtracting the left edges orders them ascending; equal edges keep the layer
                // order, since Collections.sort is stable.
                return a.getBounds().left - b.getBounds().left;
            }
        });
        return list;
    }
    
    public IssueCatalog getAnnotations(String type) {
        // Never returns null: a missing type gets an empty catalog that is stored, so later calls
        // and page queries see that same instance.
        IssueCatalog catalog = annotationLayers.get(type);
        if (catalog == null) {
            catalog = new IssueCatalog();
            annotationLayers.put(type, catalog);
        }
        return catalog;
    }
    
    public void setIndexUrl(String url) {
        indexUrl = url;
    }

    public void setPreviewUrl(String url) {
        previewUrl = url;
    }

    public void setLargeCoverUrl(String url) {
        largeCoverUrl = url;
    }

    public void markPurchased() {
        purchased = true;
    }
    
    public void setThumbnailUrl(String url) {
        thumbnailUrl = url;
    }

    public void setDownloadUrl(String url) {
        downloadUrl = url;
    }
    
    public void setHtmlArchiveUrl(String url) {
        htmlArchiveUrl = url;
    }
    
    public void setCoverUrl(String url) {
        coverUrl = url;
    }
    
    public void setMetadataUrl(String url) {
	    // Null keeps the current URL, but an empty string replaces it; updateFrom, by contrast,
	    // also ignores empty values.
	    if(url != null) metadataUrl = url;
    }
    
    public void setContentUrl(String url) {
        contentUrl = url;
    }
    
    public void setShareUrl(String url) {
        shareUrl = url;
    }
    
    public void setDescription(String s) {
        description = s;
    }

    public void setGalleryUrl(String g) {
        galleryUrl = g;
    }
    
    public List<Integer> getHighlightedPages() {
        return highlightedPages;
    }

    public void setHighlightedPages(List<Integer> highlighted) {
        highlightedPages = highlighted;
    }
    
    public void setLoaded(boolean f) {
        loaded = f;
    }
    
    public boolean isLoaded() {
        return loaded;
    }
    
    public void addSection(PageSection s) {
        // Membership uses equals, so adding an equal section again leaves one entry.
        if (!this.sections.contains(s)) this.sections.add(s);
    }

    public void addPage(PPPage p) {
        pages.add(p);
    }
    
    public IdentifiedItem getLastArticle() {
        IdentifiedItem item;

        // Without articles an empty placeholder article is returned.
        if (articles.isEmpty()) {
            item = new IdentifiedItem(0, "");
        } else {
            item = articles.get(articles.size() - 1);
        }

        return item;
    }

    public void addArticle(IdentifiedItem item) {
        articles.add(item);
    }

    // The second argument is the lookup key of the extra.
    public void addExtra(String key, String value) {
        // A later call with the same second argument replaces the first argument stored earlier.
        extras.put(value, key);
    }
    
    public void markUnlocked() {
        unlocked = true;
    }
    
    public Uri getCdnUri() {
        // Always points at page 1; the identifiers are concatenated into the query without
        // encoding.
        return Uri.parse("http://cdn.magazines.example/pages/" + publicationId + "?issueId=" + issueId + "&pageId=1");
    }

    public boolean hasGallery() {
        return !TextUtils.isEmpty(galleryUrl);
    }
    
    public Uri getGalleryUri() {
        // An empty galleryUrl is parsed as is here, although hasGallery reports false for it; only
        // null selects the fallback address built from the identifiers.
        if (galleryUrl != null) {
            return Uri.parse(galleryUrl);
        } else {
            return Uri.parse("http://www.magazines.example/site/pubsgallery-post.php?publicationId=" + publicationId + "&galleryId=" + issueId);
        }
    }

    public String getArchiveUrl() {
        return archiveUrl;
    }

    public void setArchiveUrl(String url) {
        archiveUrl = url;
    }

    public String getMetadataFileName() {
        return RalsaviaUtilities.toFileName(getMetadataUrl());
    }

    public String getCategory() {
        // Null and empty both give "unknown".
        return category != null && !TextUtils.isEmpty(category) ? category : "unknown";
    }

    public void setCategory(String c) {
        category = c;
    }
    
    /*****************
	 * Parcelable 
     *****************/
    public static final Parcelable.Creator<PPIssue> CREATOR = new Parcelable.Creator<PPIssue>() {
        public PPIssue createFromParcel(Parcel p) {
            return new PPIssue(p);
        }

        public PPIssue[] newArray(int size) {
            return new PPIssue[size];
        }
    };
    
    /**
     * All other fields keep their defaults: URLs, status, pageSizes and defaultSection stay null,
     * and the flags stay false.
     */
    public PPIssue(final String publicationId, final String issueId) {
        this.publicationId = publicationId;
        this.issueId = issueId;
    }
    
    public PPIssue(final long timestamp, final String publicationId,
            final String issueId, final int[] pageSizes, final String thumbUrl, final String dlUrl,
            final String prevUrl, final String largeUrl, final String archiveUrl,
            final String htmlUrl, final String indexUrl, final String metadataUrl,
            final String contentUrl, final String shareUrl, final String coverUrl,
            final String tagline, final String gallery, final String category,
            final String version, final int position, final String assetsJson,
            final String releaseDate, final boolean loaded, final List<Integer> highlightedPages,
            final int orderIndex, final boolean purchased, final boolean unlocked,
            final PageSection defaultSection, final String desc, final String locale,
            final boolean free, final int priority, final String title, final int issueNumber,
            final IssueAccessState status, final int[] pageSizes2) {
        this.timestamp = timestamp;
        this.publicationId = publicationId;
        this.issueId = issueId;
        this.thumbnailUrl = thumbUrl;
        this.downloadUrl = dlUrl;
        this.previewUrl = prevUrl;
        this.largeCoverUrl = largeUrl;
        this.archiveUrl = archiveUrl;
        this.htmlArchiveUrl = htmlUrl;
        this.indexUrl = indexUrl;
        this.metadataUrl = metadataUrl;
        this.contentUrl = contentUrl;
        this.shareUrl = shareUrl;
        this.coverUrl = coverUrl;
        this.tagline = tagline;
        this.galleryUrl = gallery;
        this.category = category;
        this.version = version;
        this.position = position;
        this.assetsJson = assetsJson;
        this.releaseDate = releaseDate;
        this.loaded = loaded;
        this.highlightedPages = highlightedPages;
        this.orderIndex = orderIndex;
        this.purchased = purchased;
        this.unlocked = unlocked;
        this.defaultSection = defaultSection;
        this.description = desc;
        this.locale = locale;
        this.free = free;
        this.priority = priority;
        this.title = title;
        this.issueNumber = issueNumber;
        this.pageSizes = pageSizes;
        this.status = status;
        // Assigned after pageSizes, so this argument is the array that ends up stored.
        this.pageSizes = pageSizes2;
    }
    
    public PPIssue(Parcel parcel) {
        // Reads mirror writeToParcel: the 19 strings first, then the 4 ints. Changing the order or
        // length on either side breaks unparceling. Pages, sections, annotation layers, timestamp,
        // version, contentUrl, assetsJson, pageSizes and status come back with their defaults.
        int[] propsInts = new int[4];
        String[] propsStrings = new String[19];
        
        parcel.readStringArray(propsStrings);
        this.publicationId = propsStrings[0];
        this.issueId = propsStrings[1];
        // Numbers travel as strings; Integer.valueOf throws NumberFormatException if the text is
        // not a number.
        this.issueNumber = Integer.valueOf(propsStrings[2]);

        thumbnailUrl = propsStrings[3];
        downloadUrl = propsStrings[4];
        previewUrl = propsStrings[5];
        largeCoverUrl = propsStrings[6];
        archiveUrl = propsStrings[7];
        htmlArchiveUrl = propsStrings[8];
        indexUrl = propsStrings[9];
        
        metadataUrl = propsStrings[10];
        shareUrl = propsStrings[11];
        coverUrl = propsStrings[12];
        tagline = propsStrings[13];
        galleryUrl = propsStrings[14];
        category = propsStrings[15];
        description = propsStrings[16];
        priority = Integer.valueOf(propsStrings[17]);
        locale = propsStrings[18];

        parcel.readIntArray(propsInts);
        orderIndex = propsInts[0];
        // Booleans travel as ints written as 1 or 0; any nonzero value reads as true.
        this.free = propsInts[1] != 0;
        this.purchased = propsInts[2] != 0;
        this.unlocked = propsInts[3] != 0;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeStringArray(new String[] { publicationId, issueId, String.valueOf(issueNumber),
                thumbnailUrl, downloadUrl, previewUrl, largeCoverUrl, archiveUrl, htmlArchiveUrl,
                indexUrl, metadataUrl, shareUrl, coverUrl, tagline, galleryUrl, category,
                description, String.valueOf(priority), locale });

        dest.writeIntArray(new int[] { orderIndex, this.free ? 1 : 0, this.purchased ? 1 : 0,
                this.unlocked ? 1 : 0 });
    }

    public void setVersion(String currentVersion) {
    	this.version = currentVersion;
    }
    
    public String getVersion() {
    	return this.version;
    }

    public void setAssetsJson(String assetsJson) {
        Logger.debug(this + " setAssetsJson(): " + assetsJson);
        this.assetsJson = assetsJson;
    }

    public String getAssetsJson() {
        Logger.debug(this + " setAssetsJson(): " + assetsJson);
        return assetsJson;
    }

    public boolean hasAssets() {
        return ((assetsJson != null) || (sections != null && sections.size() > 0));
    }
}
