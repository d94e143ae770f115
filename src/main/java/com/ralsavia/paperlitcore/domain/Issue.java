package com.ralsavia.paperlitcore.domain;

import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.ralsavia.reader.PPApplication;
import com.ralsavia.reader.model.PageSection;
import com.ralsavia.reader.model.issue.IssueAccessState;
import com.ralsavia.reader.support.JsonDataObject;
import com.ralsavia.reader.support.RalsaviaUtilities;
import com.ralsavia.reader.logging.Logger;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Represents a single information about an issue.
 *
 */
public class Issue extends JsonDataObject {
	/**
	 * Issue's formats list, in order of priority.
	 */

	static final String[] formats = {
	        "hpub", "folio", "pdf" };

	/**
	 * The available variants.
	 */
	private ArrayList<Variant> variants = new ArrayList<Variant>();
	/**
	 * Holds the information related to the product id.
	 */
	private int productId;

	private String storeProductId;

	private String title;

	private VariantSelector selector;

	/**
	 * {@inheritDoc}
	 */
	@Override
	public JsonDataObject setData(String data) {
		// Loading replaces the JSON data and then re-derives the product fields and variants from
		// it, so callers should go through load rather than only the superclass.
		return load(data);
	}

	/**
	 * The selector is built once per issue, so every variant choice made later uses these display
	 * metrics and display type.
	 */
	public Issue(DisplayMetrics metricsInUse, PPApplication.DisplayType displayType) {
		selector = new VariantSelector(metricsInUse, displayType);
	}

	public Issue load(String data) {
		// The superclass data must be set first, because every parse step below reads from it.
		final Issue newIssue = (Issue) super.setData(data);
		final JSONObject productObject = findProduct();
		// When the product is missing, productId stays -1, storeProductId stays empty and title
		// stays empty.
		productId = parseProductId(productObject);
		storeProductId = parseStoreProductId(productObject);
		title = parseTitle(productObject);
        parseVariants();

		return newIssue;
	}

    private void parseVariants() {
        // Variants are replaced only when "variants" is a JSON array, otherwise the previous list
        // is kept (empty on a new issue).
        final Object variantsObject = getObject("variants");
        if (variantsObject instanceof JSONArray) {
            JSONArray variantsJSON = (JSONArray) variantsObject;
            variants = selector.parseVariants(variantsJSON);
        }
    }

    private JSONObject findProduct() {
		final Object product = getObject("product");
		// Both a missing key and a JSON null value, whose string form is "null", count as no
		// product.
		return (product == null || TextUtils.equals("null", product.toString())) ? null : (JSONObject) product;
	}

	private int parseProductId(JSONObject product) {
		int productId = -1;
		if (product != null) {
			try {
				productId = product.getInt("productId");
			} catch (JSONException e) {
				Logger.warn("Exception parsing the product id: " + e.getMessage());
			}
		}
		return productId;
	}

	private String parseTitle(JSONObject product) {
		String title = "";
		if (product != null) {
			try {
				title = product.getString("title");
			} catch (JSONException e) {
				Logger.warn("Exception parsing the product id: " + e.getMessage());
			}
		}
		return title;
	}

	private String parseStoreProductId(JSONObject productObject) {
		String productStoreId = "";
		if (productObject != null && productObject.has("storeProducts")) {
			JSONObject storeProducts = productObject.optJSONObject("storeProducts");
			// Only the "googleplay" entry under storeProducts is read, and any other store is
			// ignored.
			if (storeProducts != null && storeProducts.has("googleplay")) {
				JSONObject googleProducts = storeProducts.optJSONObject("googleplay");
				try {
					productStoreId = googleProducts.getString("storeProductId");
				} catch (JSONException e) {
					Logger.warn("Exception parsing the store product id: " + e.getMessage());
				}
			}
		}
		return productStoreId;
	}

	public String getVariantType(IssueAccessState status, boolean inShop, int[] tags) {
		// When no variant is selected, or it has no type, the result is "none".
		return selector.getVariantTypeOr(status, inShop, isFree(), variants, tags, "none");
	}

	/**
	 * Return the id of the selected variant
	 * @param status the state of this issue
	 * @param tags an optional filter on variant tags
	 * @return the id value, or -1 if no variant is selected
	 */
	public int getVariantId(IssueAccessState status, boolean inShop, int[] tags) {
		return selector.getSelectedVariantId(status, inShop, isFree(), variants, tags);
	}

	/**
	 * Getter method for issue parts.
	 *
	 * @return a List that contains an PageSection for each parts.
	 */
	public List<PageSection> getIssueParts() {
		List<PageSection> list = new ArrayList<PageSection>();
		// The cast in getAssetsArray throws ClassCastException if "assets" holds something other
		// than an array.
		final JSONArray assets = getAssetsArray();
		if (assets != null) {
			// Each part starts where the previous part ends. For example, parts of 4 and 6 pages
			// give offsets 0 and 4.
			int currentOffset = 0;
			for (int i = 0; i < assets.length(); i++) {
				int sectionLength = 0;
				try {
					final JSONObject part = assets.getJSONObject(i);
					final PageSection pSection = parseIssuePart(part, currentOffset);
					// This adds the part's offset, not its page count, so the running offset does
					// not grow by page counts as the comment above it suggests.
					sectionLength = pSection.getOffset();
					list.add(pSection);
				} catch (JSONException e) {
					Logger.warn("Exception trying to parse the issue part " + i + " of " + this.getIssueId() + ": " +
					        e.getMessage());
				}
				// A part that fails to parse adds 0 to the offset and is left out of the list.
				currentOffset += sectionLength;
			}
		}
		return list;
	}

	private JSONArray getAssetsArray() {
		return (JSONArray) this.getObject("assets");
	}

	private PageSection parseIssuePart(final JSONObject pPart, int pOffset) throws JSONException {
		String url = pPart.getString("url");
		int numPages = pPart.getInt("numberOfPages");
		int sizeInBytes = pPart.getInt("sizeInBytes");
		return new PageSection(url, pOffset, numPages, sizeInBytes);
	}

	public boolean isValid() {
		// An issue counts as valid if some variant has a real format, or if its assets look like
		// JSON objects.
		return hasTypedVariant() || hasObjectAssets();
	}

	private boolean hasTypedVariant() {
		if (variants != null && variants.size() > 0) {
			for (Variant variant : variants) {
				if (variant != null) {
					String type = variant.getType();
					if (!"none".equals(type)) {
						return true;
					}
				}
			}
		}
		return false;
	}

	/**
	 * Checks whether the first element of the assets list is a JSONObject.
	 * @return true if assets seems to be a list of JSON objects
	 */
	private boolean hasObjectAssets() {
		JSONArray assets = getAssetsArray();
		boolean hasVariant = false;
		if (assets != null) {
			try {
				if (assets.length() > 0) {
					Object element = assets.get(0);
					boolean isVariant = element instanceof JSONObject;
					hasVariant = isVariant;
				}
			} catch (JSONException ignore) {
				// ignore and return false
			}
		}
		return hasVariant;
	}

	/** The unique ID of this issue.
	 * @return the unique Id
	 */
	public String getUniqueId() {
		return getStringValue("uniqueId");
	}

	/**
	 * Metadata for this issue variant.
	 *
	 * @param tags an optional list of tags for variant selection
	 *
	 * @return variant metadata url
	 */
	public String getMetadataUrl(int[] tags, boolean inShop, IssueAccessState status) {
		return selector.getVariantValue(status, inShop, this.isFree(), "metadataUrl", variants, tags, this);
	}

	public String getIssueId() {
		return this.getStringValue("issueId");
	}

	public String getCaption() {
		return this.getStringValue("caption");
	}

	public Date getPublishedOn() {
		Object publishedOn = this.getObject("publishedOn");
		Date date = null;
		// Skips a missing value, a JSON null, and the literal string "null".
		if (publishedOn != null && !publishedOn.equals(JSONObject.NULL) && !publishedOn.equals("null")) {
			date = RalsaviaUtilities.parseDateTime((String) publishedOn);
		}

		return date;
	}

	public String getIssueName() {
		return this.getStringValue("issueName");
	}

	public int getProductId() {
		return productId;
	}

	public String getStoreProductId() {
		return storeProductId;
	}

	public String getTitle() {
		return title;
	}

	public String getPublicationId() {
		return this.getStringValue("publicationId");
	}

	public boolean isFree() {
		// Throws if "isForSale" is missing or is not a Boolean, so every variant lookup that calls
		// this needs that key.
		return !(Boolean) this.getObject("isForSale");
	}

	/**
	 * Find the gallery url in the table of contents of the selected variant, or of this issue
	 * if no variant is selected.
	 * @param status
	 * @param inShop
	 * @param tags an optional list of tags for variant selection
	 * @return      the url link string
	 */
	public String getGalleryUrl(IssueAccessState status, boolean inShop, int[] tags) {
		Variant variant = selector.selectVariant(status, inShop, this.isFree(), variants, tags);
		// When no variant is selected, the table of contents is read from the issue itself.
		JsonDataObject root = (variant != null) ? variant : this;
		final Object tocObject = root.getObject("tableOfContents");
		final boolean hasTOC = !(tocObject == null || TextUtils.equals("null", tocObject.toString()));
		String url = "";
		if (hasTOC) {
			JSONObject toc = (JSONObject) tocObject;
			try {
				url = toc.getString("galleryUrl");
			} catch (Exception ignore) {
				url = "";
			}
		}

		return url;
	}

	/**
	 * @param tags an optional list of tags for variant selection
	 *
	 * @return thumbnails url
	 */
	public String getThumbnailsUrl(int[] tags, boolean inShop, IssueAccessState status) {
		final String url = selector.getVariantValue(status, inShop, this.isFree(), "thumbnailsUrl", variants, tags, this);
		// An empty or absent variant value falls back to the issue-level "thumbnailsUrl".
		return com.google.common.base.Strings.isNullOrEmpty(url) ?
                this.getStringValue("thumbnailsUrl") : url;
	}

    public boolean isPublished() {
		boolean isPublished = false;
		try {
			isPublished = this.getStringValue("status").equals("published");
		} catch (Exception ignore) {
			// ignore and return false
		}
		return isPublished;
	}

	/** Return the status of the selected variant, or of this issue if no variant is selected.
	 * @param tags an optional filter on variant tags
	 * @return the status value
	 */
	public String getStatus(IssueAccessState status, boolean inShop, int[] tags) {
		return selector.getVariantValue(status, inShop, isFree(), "status", variants, tags, this);
	}

	public String getMetadataModifiedOn(IssueAccessState status, boolean inShop, int[] tags) {
		return selector.getVariantValue(status, inShop, isFree(), "metadataModifiedOn", variants, tags, this);
	}

	public List<Integer> getPreviewPages() {
		// The variant is chosen as owned with no tags, which is never the restricted state, so the
		// choice is by format only.
		Variant variant = selector.selectVariant(IssueAccessState.NULL, true, isFree(), variants, null);
		return variant != null ? variant.getPreviewPagesList() : null;
	}

	/**
	 * Get the upload filename of the selected variant
	 * @param status the state of this issue
	 * @param tags an optional filter on variant tags
	 * @return the upload filename, or null if no variant is selected
	 */
	public String getUploadFilename(IssueAccessState status, boolean inShop, int[] tags) {
		Variant variant = selector.selectVariant(status, inShop, this.isFree(), variants, tags);
		return variant != null ? variant.getUploadFilename() : null;
	}

	/** Get the list of variants for this issue
	 * @return an ArrayList of Variant objects
	 */
	public ArrayList<Variant> getVariants() {
	    // This returns the live list itself, so changes made by callers change this issue.
	    return variants;
	}
}
