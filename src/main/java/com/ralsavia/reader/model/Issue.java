/*
 * Model of one stored issue. It can be built from explicit fields, from a PPIssue or from a
 * database Cursor, and toContentValues writes it back under the column names the Cursor
 * constructor reads. The Cursor path accepts rows with fewer columns by falling back to defaults.
 * When the stored aspect ratio is zero, it fetches and parses the issue's feed to derive one.
 * Preview pages, unlocking tags and assets are kept as JSON or comma-separated text and parsed on
 * demand by their getters.
 */
package com.ralsavia.reader.model;

import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;
import android.util.Xml;

import com.ralsavia.paperlitcore.domain.Asset;
import com.ralsavia.reader.download.cache.PageCache;
import com.ralsavia.reader.model.issue.PPIssue;
import com.ralsavia.reader.support.RalsaviaUtilities;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class Issue {

    private final String issueId;
    private final String issueName;
    private final String publicationName;
    private final String publicationId;
    private final String downloadDate;
    private final String type;
    private final String metadataUrl;
    private final String publishedOn;
    private final float aspectRatio;
    private boolean preview;
    private int uniqueId;
    /**
     * Parsed form of the comma-separated tag list. It stays null for instances built from a
     * PPIssue, which never set it.
     */
    private int[] unlockingTags;

    private String metadataModifiedOn;
    private String thumbnailsUrl;
    private String tableOfContentsUrl;
    /**
     * JSON array text of page numbers, such as "[2,5]", decoded by getPreviewPages.
     */
    private String previewPages;
    private int productId;
    private String storeProductId;
    /**
     * A JSON array whose elements are strings, each parsed into an Asset by getAssets.
     */
    private String assetsJson;

    /**
     * Fixes type to "none", metadataUrl to an empty string and preview to false. The tag array is
     * stored as passed.
     */
    public Issue(String publicationId, String issueId, String issueName, String publicationName,
            float aspectRatio, String downloadDate, String publishedOn, String metadataModifiedOn, String version,
            String tableOfContents, String previewPages, int productId, String storeProductId,
            int uniqueId, String assetsJson, int[] unlockingTags) {
        this.publicationId = publicationId;
        this.issueId = issueId;
        this.issueName = issueName;
        this.publicationName = publicationName;
        this.aspectRatio = aspectRatio;
        this.downloadDate = downloadDate;
        this.type = "none";
        this.metadataUrl = "";
        this.publishedOn = publishedOn;
        this.metadataModifiedOn = metadataModifiedOn;
        this.preview = false;
        this.thumbnailsUrl = version;
        this.tableOfContentsUrl = tableOfContents;
        this.previewPages = previewPages;
        this.productId = productId;
        this.storeProductId = storeProductId;
        this.uniqueId = uniqueId;
        this.assetsJson = assetsJson;
        this.unlockingTags = unlockingTags;
    }

    /**
     * Each argument is assigned to its field without conversion.
     */
    public Issue(
            String publicationId,
            String issueId,
            String issueName,
            String publicationName,
            float aspectRatio,
            String downloadDate,
            String type,
            String metadataUrl,
            String publishedOn,
            boolean preview,
            String metadataModifiedOn,
            String version,
            String tableOfContents,
            String previewPages,
            int productId,
            String storeProductId,
            int uniqueId,
            String assetsJson,
            int[] unlockingTags
            ) {
        this.publicationId = publicationId;
        this.issueId = issueId;
        this.issueName = issueName;
        this.publicationName = publicationName;
        this.aspectRatio = aspectRatio;
        this.downloadDate = downloadDate;
        this.type = type;
        this.metadataUrl = metadataUrl;
        this.publishedOn = publishedOn;
        this.preview = preview;
        this.metadataModifiedOn = metadataModifiedOn;
        this.thumbnailsUrl = version;
        this.tableOfContentsUrl = tableOfContents;
        this.previewPages = previewPages;
        this.productId = productId;
        this.storeProductId = storeProductId;
        this.uniqueId = uniqueId;
        this.assetsJson = assetsJson;
        this.unlockingTags = unlockingTags;
    }

    /**
     * Maps a PPIssue onto this model. unlockingTags is left null, which getUnlockingTagsString
     * turns into an empty string.
     */
    public Issue(PPIssue issue, String downloadDate) {
        this.publicationId = issue.getPublicationId();
        this.issueId = issue.getIssueId();
        this.issueName = issue.getDownloadUrl();
        this.publicationName = issue.getThumbnailUrl();
        this.aspectRatio = issue.getAspectRatio();
        this.downloadDate = downloadDate;
        this.metadataUrl = issue.getMetadataUrl();
        this.publishedOn = issue.getReleaseDate();
        this.metadataModifiedOn = issue.getContentUrl();
        this.preview = issue.isLoaded();
        String type = issue.getArchiveUrl();
        // With no archive value, checks run in this order: folio gives "folio", an HTML archive
        // gives "html", a tagline gives "hpub", and anything else gives "pdf". So an issue that is
        // a folio and also has a tagline becomes "folio".
        if (TextUtils.isEmpty(type)) {
            // guess!
            if (issue.isFolio()) {
                type = "folio";
            } else if (issue.hasHtmlArchive()) {
                type = "html";
            } else if (issue.hasTagline()) {
                type = "hpub";
            } else {
                type = "pdf";
            }
        }
        this.type = type;
        this.thumbnailsUrl = issue.getVersion();
        this.tableOfContentsUrl = issue.getGalleryUri().toString();
        // Highlighted pages become JSON text: pages 2 and 5 give "[2,5]", and an empty list gives
        // "[]".
        JSONArray array = new JSONArray();
        List<Integer> pages = issue.getHighlightedPages();
        if (!pages.isEmpty()) {
            for (Integer page : pages) {
                array.put(page);
            }
        }
        this.previewPages = array.toString();
        this.productId = issue.getPriority();
        this.storeProductId = issue.getTitle();
        this.uniqueId = issue.getIssueNumber();
        this.assetsJson = issue.getAssetsJson();
    }

    /**
     * Columns are looked up by name, but each later field is read only when the cursor has more
     * columns than that field's threshold. For example, a 9-column row gets issueDownloadDate for
     * metadataModifiedOn, null for thumbnailsUrl, and -1 for productId and uniqueId.
     */
    public Issue(Cursor c, String issueDownloadDate) throws IOException {

        final int columnsCount = c.getColumnCount();

        publicationName = getString(c, "publicationName");
        issueName = getString(c, "issueName");
        issueId = getString(c, "issueId");
        publicationId = getString(c, "publicationId");
        // publicationId and issueId must already be assigned here, because readAspectRatio uses
        // both to build the feed URL.
        aspectRatio = readAspectRatio(columnsCount, c);
        downloadDate = getStringOrDefault(c, columnsCount, "issueDownloadDate", issueDownloadDate, 4);
        type = getStringOrDefault(c, columnsCount, "issueType", "pdf", 5);
        metadataUrl = getStringOrDefault(c, columnsCount, "metadataUrl", "", 6);
        publishedOn = getStringOrDefault(c, columnsCount,"publishedOn", "", 7);
        // Any nonzero integer in issuePreview means true. With 8 or fewer columns, preview is
        // false.
        preview = (columnsCount > 8) ? 0 != c.getInt(c.getColumnIndex("issuePreview")) : false;

        metadataModifiedOn = getStringOrDefault(c, columnsCount, "metadataModifiedOn", issueDownloadDate, 9);
        thumbnailsUrl = getStringOrDefault(c, columnsCount, "thumbnailsUrl", null, 10);
        tableOfContentsUrl = getStringOrDefault(c, columnsCount, "tableOfContentsUrl", null, 11);
        previewPages = getStringOrDefault(c, columnsCount, "previewPages", null, 12);
        productId = getIntOrDefault(c, columnsCount, "productId", -1, 13);
        storeProductId = getStringOrDefault(c, columnsCount, "storeProductId", null, 14);
        uniqueId = getIntOrDefault(c, columnsCount, "uniqueId", -1, 15);
        assetsJson = getStringOrDefault(c, columnsCount, "assetsJson", null, 16);
        // A missing column yields "", which setUnlockingTags turns into an empty array.
        setUnlockingTags(getStringOrDefault(c, columnsCount, "unlockingTags", "", 17));

    }


    private String getString(Cursor c, String id) {
        return c.getString(c.getColumnIndex(id));
    }

    private int getInt(Cursor c, String id) {
        return c.getInt(c.getColumnIndex(id));
    }

    /**
     * Returns the named column only when the cursor has more than minCount columns, otherwise def.
     * The column is found by name, not by its position.
     */
    private String getStringOrDefault(Cursor c, int columnsCount, String id, String def, int minCount) {
        return (columnsCount > minCount) ? getString(c, id) : def;
    }

    private int getIntOrDefault(Cursor c, int columnsCount, String id, int def, int minCount) {
        return (columnsCount > minCount) ? getInt(c, id) : def;
    }

    /**
     * Uses 1.4 when there are 3 or fewer columns. Only a stored value of exactly 0 triggers the
     * feed lookup.
     */
    private float readAspectRatio(final int columnsCount, final Cursor c) throws IOException {
        float aspectRatio = 1.4f;
        if (columnsCount > 3) {
            aspectRatio = c.getFloat(c.getColumnIndex("aspectRatio"));
        }

        if (aspectRatio == 0) {
            // The default is reset first, so 1.4 stands when no "feeds-url" is configured.
            aspectRatio = 1.4f;
            final PPConfiguration config = PPConfiguration.getInstance();
            final String url = config.getConfiguration("feeds-url");
            if (!TextUtils.isEmpty(url)) {
                // The {publicationId} and {issueId} placeholders are replaced before
                // replaceParameters handles the rest. The feed file then comes from
                // getCachedFileSync, on the calling thread.
                final String parsedUrl = RalsaviaUtilities.replaceParameters(url.replace("{publicationId}", publicationId).
                        replace("{issueId}", issueId));
                final File feedCache = PageCache.getInstance().getCachedFileSync(parsedUrl, true);
                aspectRatio = parseAspectRatio(feedCache);
            }
        }
        return aspectRatio;
    }

    /**
     * Finds a pages element in the namespace bound to "pp" on the rss element and divides its
     * width by its height, each defaulting to 1. Width 3 and height 4 give 0.75, and no pages
     * element gives 1.0. A later match overrides an earlier one, and a read or parse error returns
     * 1.0.
     */
    private float parseAspectRatio(File f) {
        final XmlPullParser parser = Xml.newPullParser();
        try {
            parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, true);
            parser.setInput(new FileInputStream(f), null);
            int eventType = parser.getEventType();
            int widthRatio = 1;
            int heightRatio = 1;
            String nsPP = null;
            while (eventType != XmlPullParser.END_DOCUMENT) {
                if (eventType == XmlPullParser.START_TAG) {
                    final String name = parser.getName();
                    if (name.equalsIgnoreCase("rss")) {
                        nsPP = parser.getNamespace("pp");
                    } else if (name.equalsIgnoreCase("pages") && parser.getNamespace().equals(nsPP)) {
                        // found pages, extract aspect ratio
                        final String widthStr = parser.getAttributeValue(null, "width");
                        final String heightStr = parser.getAttributeValue(null, "height");
                        if (!TextUtils.isEmpty(widthStr)) {
                            widthRatio = Integer.parseInt(widthStr);
                        }
                        if (!TextUtils.isEmpty(heightStr)) {
                            heightRatio = Integer.parseInt(heightStr);
                        }
                    }
                }
                eventType = parser.next();
            }
            // Casting before dividing keeps the fraction; integer division would turn 3/4 into 0.
            return ((float) widthRatio) / heightRatio;
        } catch (XmlPullParserException | IOException e) {
            com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
        }
        return 1.0f;
    }

    public String getIssueName() {
        return issueName;
    }

    public String getIssueId() {
        return issueId;
    }

    public float getAspectRatio() {
        return aspectRatio;
    }

    public String getPublicationName() {
        return publicationName;
    }

    public String getPublicationId() {
        return publicationId;
    }

    public String getDownloadDate() {
        return downloadDate;
    }

    public String getType() {
        return type;
    }

    /**
     * Only "pdf", "folio" and "hpub" map to themselves; "html", "none" and any other type give
     * null.
     */
    public String getPublicationType() {
        final String name;
        switch (getType()) {
            case "pdf":
                name = "pdf";
                break;
            case "folio":
                name = "folio";
                break;
            case "hpub":
                name = "hpub";
                break;
            default:
                name = null;
        }
        return name;
    }

    public String getMetadataUrl() {
        return metadataUrl;
    }

    public String getPublishedOn() {
        return publishedOn;
    }

    public Date getPublishedDate() {
        // Empty or null publishedOn gives null; anything else goes through
        // RalsaviaUtilities.parseDateTime.
        return TextUtils.isEmpty(publishedOn) ? null : RalsaviaUtilities.parseDateTime(publishedOn);
    }

    public boolean isPreview() {
        return preview;
    }

    public String getMetadataModifiedOn() {
        return metadataModifiedOn;
    }

    public String getThumbnailsUrl() {
        return thumbnailsUrl;
    }

    public String getTableOfContentsUrl() {
        return tableOfContentsUrl;
    }

    public int getUniqueId() {
        return uniqueId;
    }

    public int getProductId() {
        return productId;
    }

    public String getStoreProductId() {
        return storeProductId;
    }

    /**
     * Builds a new list on each call, casting each element to Integer. Text that isn't a JSON
     * array prints a stack trace and returns an empty list.
     */
    public List<Integer> getPreviewPages() {
        final List<Integer> pages = new ArrayList<Integer>();
        try {
            JSONArray array = new JSONArray(previewPages);
            for (int i = 0; i < array.length(); i++) {
                pages.add((Integer) array.get(i));
            }
        } catch (JSONException e) {
            com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
        }
        return pages;
    }

    public String getPreviewPagesJson() {
        return previewPages;
    }

    public String getAssetsJson() {
        return assetsJson;
    }

    /**
     * Parses comma-separated integers, so "3,7" gives {3, 7}, and null or empty text gives an
     * empty array. Text such as "," splits into no parts and leaves the current array unchanged.
     */
    public void setUnlockingTags(String unlockingTags) {
        if (TextUtils.isEmpty(unlockingTags)) {
            this.unlockingTags = new int[] {};
            return;
        }

        String[] split = unlockingTags.split(",");
        if (split.length > 0) {
            this.unlockingTags = new int[split.length];
            int index = 0;
            for (String tag : split) {
                this.unlockingTags[index] = Integer.parseInt(tag);
                index++;
            }
        }
    }

    public int[] getUnlockingTags() {
        return unlockingTags;
    }

    /**
     * Inverse of setUnlockingTags: {3, 7} becomes "3,7", with commas only between elements. A null
     * or empty array gives "".
     */
    public String getUnlockingTagsString() {
        if (unlockingTags == null || unlockingTags.length == 0) return "";

        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < unlockingTags.length; i++) {
            builder.append(unlockingTags[i]);
            if (i + 1 < unlockingTags.length) {
                builder.append(",");
            }
        }
        return builder.toString();
    }

    /**
     * Each array element must be a string, which is parsed into a new Asset. Text that isn't a
     * JSON array throws JSONException to the caller.
     */
    public List<Asset> getAssets() throws JSONException {
        JSONArray json = new JSONArray(assetsJson);
        List<Asset> list = new ArrayList<Asset>(json.length());
        for (int i = 0; i < json.length(); i++) {
            String string = (String) json.get(i);
            list.add(new Asset().parse(string));
        }
        return list;
    }

    public void setMetadataModifiedOn(String metadataModifiedOn) {
        this.metadataModifiedOn = metadataModifiedOn;
    }

    public void setThumbnailsUrl(String thumbnailsUrl) {
        this.thumbnailsUrl = thumbnailsUrl;
    }

    public void setTableOfContentsUrl(String tableOfContentsUrl) {
        this.tableOfContentsUrl = tableOfContentsUrl;
    }

    public void setPreviewPages(String previewPages) {
        this.previewPages = previewPages;
    }

    public void setProductId(int productId) {
        this.productId = productId;
    }

    public void setStoreProductId(String storeProductId) {
        this.storeProductId = storeProductId;
    }

    public void setUniqueId(int uniqueId) {
        this.uniqueId = uniqueId;
    }

    public void setAssetsJson(String assetsJson) {
        this.assetsJson = assetsJson;
    }

    /**
     * Issues are equal when publication id, issue id and preview flag all match, so the preview
     * and full copies of one issue differ.
     */
    @Override
    public boolean equals(Object o) {
        boolean result = true;
        if (o == this) return result;
        result = (null != o && o instanceof Issue);
        if (result) {
            Issue issue = (Issue) o;
            result = TextUtils.equals(publicationId, issue.publicationId) &&
                    TextUtils.equals(issueId, issue.issueId) &&
                    preview == issue.preview;
        }
        return result;
    }

    /**
     * Hashes only the two ids, so equal issues share a hash, and so do the preview and full copies
     * of one issue.
     */
    @Override
    public int hashCode() {
        return (getIssueId() + getPublicationId()).hashCode();
    }

    /**
     * Keys match the column names the Cursor constructor reads, and tags are written as comma
     * text, so a saved row can be read back by that constructor.
     */
    public ContentValues toContentValues() {
        final ContentValues values = new ContentValues();
        values.put("publicationId", publicationId);
        values.put("issueId", issueId);
        values.put("publicationName", publicationName);
        values.put("issueName", issueName);
        values.put("aspectRatio", aspectRatio);
        values.put("issueDownloadDate", downloadDate);
        values.put("issueType", type);
        values.put("metadataUrl", metadataUrl);
        values.put("publishedOn", publishedOn);
        values.put("issuePreview", preview);
        values.put("publishedOn", publishedOn);
        values.put("issuePreview", preview);
        values.put("metadataModifiedOn", metadataModifiedOn);
        values.put("thumbnailsUrl", thumbnailsUrl);
        values.put("tableOfContentsUrl", tableOfContentsUrl);
        values.put("previewPages", previewPages);
        values.put("productId", productId);
        values.put("storeProductId", storeProductId);
        values.put("uniqueId", uniqueId);
        values.put("assetsJson", assetsJson);
        values.put("unlockingTags", getUnlockingTagsString());
        return values;
    }
}
