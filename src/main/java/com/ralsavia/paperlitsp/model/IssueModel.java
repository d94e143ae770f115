/*
 * Holds one issue's ids, display fields, access state, page sizes and variant list. It can be
 * built from a PPIssue, a core Issue, an archive Issue or another IssueModel, and it passes
 * between Android components as a Parcelable. Each constructor maps the source getters onto fields
 * in its own way; for example, the PPIssue constructor stores the download URL in title.
 * updateFromMetadata later fills the issue number, remote id, preview URL, gallery URL and cover
 * URI from a chosen variant. getState and getCoverUri replace null with IssueAccessState.NULL and
 * Uri.EMPTY on first read, and writeToParcel relies on this so that the state and cover strings
 * are never null.
 */
package com.ralsavia.paperlitsp.model;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.ralsavia.paperlitcore.domain.Issue;
import com.ralsavia.paperlitcore.domain.Variant;
import com.ralsavia.paperlitsp.util.RalsaviaUtils;
import com.ralsavia.reader.model.IssueItem;
import com.ralsavia.reader.model.issue.IssueAccessState;
import com.ralsavia.reader.model.issue.PPIssue;
import com.ralsavia.reader.support.RalsaviaUtilities;
import com.ralsavia.reader.support.UrlResolver;

import java.util.ArrayList;
import java.util.Date;

import org.json.JSONObject;

public class IssueModel implements Parcelable, IssueItem {
    private String publicationId;
    private String issueId;
    private String issueNumber;

    /**
     * The constructors fill this from different sources: the PPIssue thumbnail URL, or the
     * publicationId argument.
     */
    private String sourceId;

    private String folder;
    private String title;
    private Uri coverUri;
    private int issueIndex;
    private String description;
    private String galleryUrl;
    private String subtitle;
    private Date date;
    private boolean locked;
    private String previewUrl;
    private String downloadUrl;
    private boolean purchased;
    private boolean featured;
    private boolean hidden;

    /**
     * Null until set. getState turns null into IssueAccessState.NULL and keeps that value.
     */
    private IssueAccessState state;

    private String tag;
    private String remoteId;

    private int[] pageIndexes;

    /**
     * May be null. The parcel format keeps null and empty apart.
     */
    private ArrayList<Variant> toc;

    private String publicationName;
    private boolean preview;
    private String downloadDate;
    private String metadataUrl;

    /**
     * Leaves every field at its default: nulls, 0 and false.
     */
    public IssueModel() {
    }

    public IssueModel(String publicationId, String issueId) {
        this.issueId = issueId;
        this.publicationId = publicationId;
    }

    /**
     * Maps PPIssue getters onto fields. title gets the download URL, sourceId the thumbnail URL,
     * folder the large cover URL and previewUrl the archive URL. Both featured and purchased come
     * from isLoaded. getGalleryUri must not be null, because toString is called on it.
     */
    public IssueModel(PPIssue issue) {
        this.issueId = issue.getIssueId();
        this.publicationId = issue.getPublicationId();
        this.title = issue.getDownloadUrl();
        this.sourceId = issue.getThumbnailUrl();
        this.coverUri = issue.getCdnUri();
        this.folder = issue.getLargeCoverUrl();
        this.galleryUrl = issue.getGalleryUri().toString();
        this.issueIndex = issue.getPriority();
        this.subtitle = issue.getTitle();
        this.featured = issue.isLoaded();
        this.previewUrl = issue.getArchiveUrl();
        this.pageIndexes = issue.getPageSizes();
        this.date = RalsaviaUtilities.parseDateTime(issue.getReleaseDate());
        this.purchased = issue.isLoaded();
    }

    /**
     * sourceId is set even when issue is null, and in that case it is the only field set. locked
     * mirrors isFree, hidden mirrors isPublished, and toc is the issue's own variant list.
     */
    public IssueModel(Issue issue, String publicationId) {
        this.sourceId = publicationId;

        if (issue != null) {
            this.issueId = issue.getIssueId();
            this.publicationId = issue.getPublicationId();
            this.issueIndex = issue.getProductId();
            this.date = issue.getPublishedOn();
            this.issueNumber = issue.getUniqueId();
            this.folder = issue.getCaption();
            this.title = issue.getIssueName();
            this.description = issue.getTitle();
            this.subtitle = issue.getStoreProductId();
            this.locked = issue.isFree();
            this.hidden = issue.isPublished();
            // An issue counts as purchased only when it is not free and lists at least one preview
            // page.
            this.purchased = !issue.isFree() && RalsaviaUtils.hasItems(issue.getPreviewPages());
            this.toc = issue.getVariants();

        }
    }

    /**
     * With a null variant, variantId stays -1 and only the cover is rebuilt from the current issue
     * number and ids. Otherwise the variant supplies the issue number, remote id and preview URL
     * (its type), and maybe a gallery URL.
     */
    public void updateFromMetadata(UrlResolver urlResolver, Variant variant) {

        int variantId = -1;
        if (variant != null) {
            variantId = variant.getVariantId();
            this.issueNumber = String.valueOf(variant.getIssueUniqueId());
            this.remoteId = variant.getUploadFilename();
            this.previewUrl = variant.getType();
            readGalleryUrl(variant);
        }
        // Runs after the variant fields are set, because the cover URL uses the updated
        // issueNumber.
        loadCover(urlResolver, variantId);
    }

    /**
     * Reads galleryUrl from the variant's "tableOfContents" object. If that entry is not a
     * JSONObject or has no galleryUrl, the exception is swallowed and galleryUrl keeps its old
     * value.
     */
    private void readGalleryUrl(Variant variant) {
        Object rBody = variant.getObject("tableOfContents");
        // JSON null prints as "null". The text check skips it as well as a missing entry.
        boolean hasGalleryInfo = rBody != null && !TextUtils.equals("null", rBody.toString());
        if (hasGalleryInfo) {
        try {
                this.galleryUrl = ((JSONObject)rBody).getString("galleryUrl");
        } catch (Exception e) {
            //silent
        }
        }
    }

    /**
     * A null resolver leaves coverUri unchanged. Otherwise the "small" cover URL is built from the
     * issue number, variant id and ids.
     */
    private void loadCover(UrlResolver urlResolver, int variantId) {
        if (urlResolver != null) {
            this.coverUri = Uri.parse(urlResolver.buildUrlWithName(this.issueNumber, variantId, this.publicationId, this.issueId, "small"));
        }
    }

    /**
     * Runs the core-Issue constructor first, then overwrites the ids, index, date, number, title,
     * subtitle, gallery and preview URLs from the archive issue. Fields the archive issue does not
     * supply keep their core-Issue values: description, folder, locked, hidden, purchased and toc.
     * The state is always ARCHIVED.
     */
    public IssueModel(com.ralsavia.reader.model.Issue archiveIssue, Issue issue, String publicationId) {
        this(issue, publicationId);

        this.issueId = archiveIssue.getIssueId();
        this.publicationId = archiveIssue.getPublicationId();
        this.issueIndex = archiveIssue.getProductId();
        this.date = archiveIssue.getPublishedDate();
        this.issueNumber = String.valueOf(archiveIssue.getUniqueId());
        this.sourceId = publicationId;

        this.title = archiveIssue.getIssueName();
        this.subtitle = archiveIssue.getStoreProductId();
        this.galleryUrl = archiveIssue.getTableOfContentsUrl();
        this.previewUrl = archiveIssue.getType();
        this.downloadDate = archiveIssue.getDownloadDate();
        this.metadataUrl = archiveIssue.getMetadataUrl();

        this.state = IssueAccessState.ARCHIVED;
    }

    /**
     * Built from the archive issue alone, so sourceId, folder, description and toc stay null.
     */
    public IssueModel(com.ralsavia.reader.model.Issue archiveIssue) {
        issueId = archiveIssue.getIssueId();
        publicationId = archiveIssue.getPublicationId();
        issueIndex = archiveIssue.getProductId();
        date = archiveIssue.getPublishedDate();
        issueNumber = String.valueOf(archiveIssue.getUniqueId());

        title = archiveIssue.getIssueName();
        subtitle = archiveIssue.getStoreProductId();
        galleryUrl = archiveIssue.getTableOfContentsUrl();
        previewUrl = archiveIssue.getType();
        downloadDate = archiveIssue.getDownloadDate();
        metadataUrl = archiveIssue.getMetadataUrl();

        featured = archiveIssue.isPreview();
        // An archive preview marks the issue both featured and purchased.
        purchased = featured;

        state = IssueAccessState.ARCHIVED;
    }

    /**
     * Copy constructor. publicationId is taken from the source's publicationId.
     * The toc list and pageIndexes array are shared with the source, not duplicated.
     */
    public IssueModel(IssueModel issue) {
        issueId = issue.getIssueId();
        publicationId = issue.getPublicationId();
        sourceId = issue.getSourceId();

        sourceId = issue.getSourceId();
        folder = issue.getFolder();
        title = issue.getTitle();
        // The copy gets Uri.EMPTY, not null, because getCoverUri turns null into Uri.EMPTY on the
        // source as well as on the copy.
        coverUri = issue.getCoverUri();
        issueIndex = issue.getIssueIndex();
        description = issue.getDescription();
        // getState likewise writes NULL into both source and copy when the state was unset.
        state = issue.getState();
        galleryUrl = issue.getGalleryUrl();
        subtitle = issue.getSubtitle();
        date = issue.getDate();
        locked = issue.isLocked();
        previewUrl = issue.getPreviewUrl();
        downloadUrl = issue.getDownloadUrl();
        purchased = issue.isPurchased();
        featured = issue.isFeatured();
        issueNumber = issue.getIssueNumber();
        hidden = issue.isHidden();
        tag = issue.getTag();
        remoteId = issue.getRemoteId();
        toc = issue.getToc();
        pageIndexes = issue.getPageIndexes();
        publicationName = issue.getPublicationName();
        preview = issue.isPreview();
        downloadDate = issue.getDownloadDate();
        metadataUrl = issue.getMetadataUrl();
    }

    /**
     * Returns an IssueModel of the base class, even when product is a subclass such as
     * SearchIssueModel.
     */
    public static IssueModel copyOf(IssueModel product) {
        return new IssueModel(product);
    }

    public String getRemoteId() {
        return remoteId;
    }

    public void setState(IssueAccessState state) {
        this.state = state;
    }

    /**
     * This getter can modify the object: a null state is replaced by NULL and stored.
     */
    @Override
    public IssueAccessState getState() {
        if (state == null) {
            state = IssueAccessState.NULL;
        }
        return state;
    }

    @Override
    public String getIssueId() {
        return issueId;
    }

    public void setIssueNumber(String number) {
        issueNumber = number;
    }

    @Override
    public String getIssueNumber() {
        return issueNumber;
    }

    public Date getDate() {
        return date;
    }

    @Override
    public String getPublicationId() {
        return publicationId;
    }

    public void setSourceId(String sourceId) {
        this.sourceId = sourceId;
    }

    @Override
    public String getSourceId() {
        return sourceId;
    }

    public void setFolder(String folder) {
        this.folder = folder;
    }

    public String getFolder() {
        return folder;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    @Override
    public String getTitle() {
        return title;
    }

    /**
     * A null cover is stored as Uri.EMPTY, so callers never get null.
     */
    @Override
    public Uri getCoverUri() {
        if (coverUri == null) {
            coverUri = Uri.EMPTY;
        }
        return coverUri;
    }

    public void setIssueIndex(int position) {
        this.issueIndex = position;
    }

    public int getIssueIndex() {
        return issueIndex;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public String getDescription() {
        return description;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    /**
     * TextUtils.isEmpty already treats null as empty; either test alone is enough.
     */
    public boolean hasGallery() {
        return this.galleryUrl != null && !TextUtils.isEmpty(galleryUrl);
    }

    public void setGalleryUrl(String galleryUrl) {
        this.galleryUrl = galleryUrl;
    }

    public String getGalleryUrl() {
        return galleryUrl;
    }

    public boolean isLocked() {
        return locked;
    }

    @Override
    public void setPreviewUrl(String previewUrl) {
        this.previewUrl = previewUrl;
    }

    @Override
    public String getPreviewUrl() {
        return previewUrl;
    }

    @Override
    public String getDownloadUrl() {
        return downloadUrl;
    }

    @Override
    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }

    public boolean isPurchased() {
        return purchased;
    }

    @Override
    public boolean isFeatured() {
        return featured;
    }

    @Override
    public void setFeatured(boolean featured) {
        this.featured = featured;
    }

    public boolean isHidden() {
        return hidden;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes the fields in a fixed order that the private Parcel constructor reads back in the
     * same order. A new field must go in the same position on both sides, or every later read
     * shifts.
     */
    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(this.issueId);
        parcel.writeString(this.publicationId);
        parcel.writeString(this.issueNumber);
        parcel.writeString(this.sourceId);
        parcel.writeString(this.folder);
        parcel.writeString(this.title);
        // Never null thanks to getCoverUri. An unset cover is written as "".
        parcel.writeString(this.getCoverUri().toString());
        parcel.writeInt(this.issueIndex);
        parcel.writeString(this.description);
        // Read back with IssueAccessState.valueOf, which needs this text to be the constant's
        // name.
        parcel.writeString(this.getState().toString());
        parcel.writeString(this.galleryUrl);
        parcel.writeString(this.subtitle);
        // A null date is written too; readSerializable returns it as null.
        parcel.writeSerializable(this.date);
        parcel.writeByte((byte) (this.locked ? 1 : 0));
        parcel.writeString(this.previewUrl);
        parcel.writeString(this.downloadUrl);
        parcel.writeByte((byte) (this.purchased ? 1 : 0));
        parcel.writeByte((byte) (this.featured ? 1 : 0));
        parcel.writeString(this.tag);
        parcel.writeString(remoteId);
        parcel.writeByte((byte) (this.hidden ? 1 : 0));
        parcel.writeByte((byte) (this.preview ? 1 : 0));
        parcel.writeString(this.publicationName);
        parcel.writeString(this.downloadDate);
        parcel.writeString(this.metadataUrl);
        // Parcel writes a null array as length -1, and createIntArray turns that back into null.
        parcel.writeIntArray(this.pageIndexes);
        // Each variant goes as its JSON text, which Variant.parse reads back.
        parcel.writeInt(this.toc == null ? -1 : this.toc.size());
        // Each variant is written as its JSON text; the loop is skipped when toc is null, after
        // the -1 size.
        if (this.toc != null) {
            for (Variant variant : this.toc) {
                parcel.writeString(variant.toString());
            }
        }
    }

    /**
     * Android uses this to rebuild IssueModel instances, and arrays of them, from a Parcel.
     */
    public static final Parcelable.Creator<IssueModel> CREATOR = new Parcelable.Creator<IssueModel>() {
        public IssueModel createFromParcel(Parcel source) {
            return new IssueModel(source);
        }

        public IssueModel[] newArray(int size) {
            return new IssueModel[size];
        }
    };

    private IssueModel(Parcel parcel) {
        this.issueId = parcel.readString();
        this.publicationId = parcel.readString();
        this.issueNumber = parcel.readString();
        this.sourceId = parcel.readString();
        this.folder = parcel.readString();
        this.title = parcel.readString();
        // An empty written string parses to an empty Uri, not null.
        this.coverUri = Uri.parse(parcel.readString());
        this.issueIndex = parcel.readInt();
        this.description = parcel.readString();
        // The written text must be a constant name, or valueOf throws IllegalArgumentException.
        this.state = IssueAccessState.valueOf(parcel.readString());
        this.galleryUrl = parcel.readString();
        this.subtitle = parcel.readString();
        this.date = (Date) parcel.readSerializable();
        this.locked = parcel.readByte() == 1;
        this.previewUrl = parcel.readString();
        this.downloadUrl = parcel.readString();
        this.purchased = parcel.readByte() == 1;
        this.featured = parcel.readByte() == 1;
        this.tag = parcel.readString();
        this.remoteId = parcel.readString();
        this.hidden = parcel.readByte() == 1;
        this.preview = parcel.readByte() == 1;
        this.publicationName = parcel.readString();
        this.downloadDate = parcel.readString();
        this.metadataUrl = parcel.readString();
        this.pageIndexes = parcel.createIntArray();
        // -1 brings back a null toc, and 0 an empty list.
        int tocSize = parcel.readInt();
        if (tocSize >= 0) {
            this.toc = new ArrayList<>();
            for (int i = 0; i < tocSize; i++) {
                // Each variant is rebuilt by parsing the JSON text written for it.
                this.toc.add(new Variant().parse(parcel.readString()));
            }
        }
    }

    @Override
    public IssueAccessState getAccessState() {
        return getState();
    }

    /**
     * An unset state counts as NULL, so availability depends on whether that constant reports a
     * local copy.
     */
    @Override
    public boolean isAvailable() {
        return getState().hasLocalCopy();
    }

    @Override
    public void setPurchased(boolean isPurchased) {
        this.purchased = isPurchased;
    }

    /**
     * Same flag as isPurchased.
     */
    public boolean isOwned() {
        return purchased;
    }

    public void setLocked(boolean locked) {
        this.locked = locked;
    }

    /**
     * getIssueName and getIssueTitle both return title, and getGuid and getIssueKey both return
     * issueId.
     */
    @Override
    public String getIssueName() {
        return title;
    }

    public String getIssueTitle() {
        return title;
    }

    public String getGuid() {
        return issueId;
    }

    public String getIssueKey() {
        return issueId;
    }

    @Override
    public String getPublicationName() {
        return publicationName;
    }

    /**
     * Sets the same field that getPublicationName returns.
     */
    public void setPublicationTitle(String publicationName) {
        this.publicationName = publicationName;
    }

    @Override
    public boolean isPreview() {
        return preview;
    }

    @Override
    public void setPreview(boolean preview) {
        this.preview = preview;
    }

    public void setIssuePreview(boolean preview) {
        setPreview(preview);
    }

    public Date getPublishDate() {
        return date;
    }

    public boolean hasPublishDate() {
        return date != null;
    }

    /**
     * Formats the stored date; returns null when no date is set.
     */
    @Override
    public String getPublishedOn() {
        return date == null ? null : RalsaviaUtilities.formatDateTime(date);
    }

    @Override
    public String getDownloadDate() {
        return downloadDate;
    }

    @Override
    public String getMetadataUrl() {
        return metadataUrl;
    }

    /**
     * Returns "" when no cover is set, because Uri.EMPTY prints as an empty string.
     */
    @Override
    public String getThumbnailUrl() {
        return getCoverUri().toString();
    }

    @Override
    public void setThumbnailUrl(String url) {
        // A null URL clears the cover, which is later read as Uri.EMPTY.
        this.coverUri = url == null ? null : Uri.parse(url);
    }

    public int[] getPageIndexes() {
        return pageIndexes;
    }

    public void setPageIndexes(int[] pageIndexes) {
        this.pageIndexes = pageIndexes;
    }

    public ArrayList<Variant> getToc() {
        return toc;
    }

    /**
     * Compares case-sensitively, unlike equals. The other issue's ids must not be null.
     */
    public boolean matchesIssue(PPIssue otherIssue) {
        return otherIssue != null && otherIssue.getPublicationId().equals(publicationId) && otherIssue.getIssueId().equals(issueId);
    }

    /**
     * Compares the ids ignoring case, plus index, featured, purchased and state. getClass is
     * compared, so a SearchIssueModel never equals a plain IssueModel with the same data. The
     * other object's ids must not be null.
     */
    @Override
    public boolean equals(Object otherObject) {
        if (otherObject == this) {
            return true;
        } else if (otherObject == null || otherObject.getClass() != this.getClass()) {
            return false;
        } else {
            IssueModel other = (IssueModel) otherObject;
            return other.getPublicationId().equalsIgnoreCase(publicationId)
                    && other.getIssueId().equalsIgnoreCase(issueId)
                    && other.getIssueIndex() == issueIndex
                    && other.isFeatured() == featured
                    && other.isPurchased() == purchased
                    && other.getState().equals(state)
                    ;
        }
    }
}
