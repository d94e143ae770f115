package com.ralsavia.reader.model.favorites;

import android.net.Uri;

import com.firebase.client.annotations.NotNull;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class FavoriteItem {

    private final String title;
    private final String subtitle;
    private final String author;

    private String imageUrl;

    /**
     * Null for items built by the field constructor until getUniqueId fills it. Once set, it is
     * never recomputed.
     */
    private String uniqueId;

    private String issueId;
    private String publicationId;
    private int page;
    private String variantType;
    private Boolean issuePreview = false;

    public FavoriteItem(String uniqueId, String title, String subtitle, String imageUrl, String author) {
        this.uniqueId = uniqueId;

        this.title = title;
        this.subtitle = subtitle;
        this.imageUrl = imageUrl;
        this.author = author;

        // Parse uniqueId:
        // ralsavia://read/<PublicationId>/<IssueId>/<PageCode>/<VariantType>/<IssuePreview>

        Uri uri = Uri.parse(uniqueId);
        List<String> segments = uri.getPathSegments();

        this.publicationId = segments.get(0);
        this.issueId = segments.get(1);
        // Leading zeros are dropped, so "007" becomes 7.
        this.page = Integer.parseInt(segments.get(2));
        if (segments.size() > 3) {
            this.variantType = segments.get(3);
        }

        if (segments.size() > 4) {
            // Boolean.valueOf gives true only for "true" in any letter case; any other text gives
            // false.
            this.issuePreview = Boolean.valueOf(segments.get(4));
        }
    }

    /**
     * readString turns missing string keys into null, and a missing page becomes -1. issuePreview
     * is required: getBoolean throws JSONException when it is absent.
     */
    public FavoriteItem(JSONObject jsonObject) throws JSONException {
        this.uniqueId = readString(jsonObject, "UniqueId");
        this.publicationId = readString(jsonObject, "PublicationId");
        this.issueId = readString(jsonObject, "IssueId");

        this.title = readString(jsonObject, "Title");
        this.subtitle = readString(jsonObject, "Subtitle");
        this.author = readString(jsonObject, "Author");
        this.imageUrl = readString(jsonObject, "ImageUrl");
        this.variantType = readString(jsonObject, "variantType");
        this.page = jsonObject.has("page") ? jsonObject.getInt("page") : -1;

        this.issuePreview = jsonObject.getBoolean("issuePreview");
    }

    public FavoriteItem(String publicationId, String issueId, int page, String title, String subtitle, String imageUrl, String author, String variantType,
                        Boolean issuePreview) {
        this.publicationId = publicationId;
        this.issueId = issueId;
        this.page = page;

        this.title = title;
        this.subtitle = subtitle;
        this.imageUrl = imageUrl;
        this.author = author;
        this.variantType = variantType;

        this.issuePreview = issuePreview;
    }

    /**
     * Uses the same pattern as getUniqueId, so the same parts give the same string; page 7 is
     * written as "007".
     */
    public static String buildUri(String publicationId, String issueId, int page, String variantType, boolean issuePreview) {
        return String.format("ralsavia://read/%s/%s/%s/%s/%s", publicationId, issueId, String.format("%03d", Integer.valueOf(page)), variantType, issuePreview);
    }

    /**
     * Returns null when the object is null and when the key is absent, so optional keys never
     * throw here.
     */
    private String readString(JSONObject jsonObject, @NotNull String name) throws JSONException {
        return (jsonObject != null && jsonObject.has(name)) ? jsonObject.getString(name) : null;
    }

    public int getPage() {
        return this.page;
    }

    public String getPublicationId() {
        return this.publicationId;
    }

    public String getIssueId() {
        return this.issueId;
    }

    public String getUniqueId() {
        if (uniqueId == null) {
            uniqueId = String.format("ralsavia://read/%s/%s/%s/%s/%s", this.publicationId, this.issueId, getPageCode(), this.variantType, this.issuePreview);
        }

        return uniqueId;
    }

    /**
     * Pads to at least three digits: 7 gives "007", 123 stays "123", 1234 keeps all four digits,
     * and -1 gives "-01".
     */
    public String getPageCode() {
        return String.format("%03d", Integer.valueOf(this.page));
    }

    public String getTitle() {
        return title;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getAuthor() {
        return author;
    }

    public String getVariantType() {
        return variantType;
    }

    /**
     * The keys match the ones the JSON constructor reads, so this output can be fed back into it.
     * The getter is used for the id so that a missing id is built first.
     */
    public JSONObject toJson() throws JSONException {
        JSONObject object = new JSONObject();
        object.put("UniqueId", getUniqueId());
        object.put("PublicationId", publicationId);
        object.put("IssueId", issueId);
        object.put("Title", title);
        object.put("Subtitle", subtitle);
        object.put("Author", author);
        object.put("ImageUrl", imageUrl);
        object.put("issuePreview", issuePreview);
        object.put("variantType", variantType);
        object.put("page", page);

        return object;
    }

    public Boolean getIssuePreview() {
        return issuePreview;
    }

    @Override
    public String toString() {
        String result;
        try {
            result = toJson().toString();
        } catch (JSONException e) {
            ThrowableExtension.printStackTrace(e);
            result = super.toString();
        }
        return result;
    }

    @Override
    public boolean equals(Object o) {
        if (o == null) {
            return false;
        }
        if (!(o instanceof FavoriteItem)) {
            return false;
        }
        return hasSameUniqueId((FavoriteItem) o) || hasSameIssue((FavoriteItem) o);
    }

    /**
     * Reads this.uniqueId directly, not through the getter. If this item's id has not been built
     * yet, the result is false, while the other item's id is built on demand.
     */
    public boolean hasSameUniqueId(FavoriteItem other) {
        return
                this.uniqueId != null &&
                        other.getUniqueId() != null &&
                        this.uniqueId.equals(other.getUniqueId());
    }

    /**
     * Requires issue and publication ids on both items. It then compares the full unique ids,
     * built if needed, and the publication ids, so it holds only when the whole URI matches,
     * including page, variant and preview.
     */
    public boolean hasSameIssue(FavoriteItem other) {
        return
                this.issueId != null &&
                        this.publicationId != null &&
                        other.getIssueId() != null &&
                        other.getPublicationId() != null &&
                        getUniqueId().equals(other.getUniqueId()) &&
                        this.publicationId.equals(other.getPublicationId());
    }
}
