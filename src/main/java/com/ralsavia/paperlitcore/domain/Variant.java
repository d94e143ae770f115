package com.ralsavia.paperlitcore.domain;

import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.ralsavia.reader.support.JsonDataObject;
import com.ralsavia.reader.logging.Logger;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

/** Represents a single variant of an issue.
 *
 */
public class Variant extends JsonDataObject {
	/**
	 * These are the platform values used in variant JSON. VariantSelector only matches "tablet",
	 * "phone" and "universal".
	 */
	public static final String[] displayTypes = {
	        "tablet",
	        "phone",
	        "universal" };

	public static final String[] variantTypes = {"none", "hpub",
	                                             "folio", "pdf"};

	public static final String[] statuses = {"ready", "processing"};

	/** The identifier of the variant.*/
	private int variantId;
	/** The unique ID of the issue.*/
	private int issueUniqueId;
	/** The platform name of the variant.*/
	private String platform;
	/** The type of variant: one of none, hpub, folio, pdf.*/
	private String type = "none";
	/** The narrow dimension of the folio assets (Pixels). */
	private int narrowDimension;
	/** The wide dimension of the folio assets (Pixels).*/
	private int wideDimension;
	/** The status of the variant. */
	private String status;
	/** Metadata for this issue variant. */
	private String metadataUrl;
	/** The time metadata was last modified on. */
	private String metadataModifiedOn;
	/** List of pages that can be previewed.*/
	private List<Integer> previewPages;
	private int[] tags;

	/**
	 * {@inheritDoc}
	 */
	@Override
	public JsonDataObject setData(String data) {
		return parse(data);
	}

	/**
	 * Parse variant data from the JSON string.
	 *
	 * @param data JSON text
	 *
	 * @return this Variant descriptor
	 */
	public Variant parse(String data) {
		// The superclass data must be set before the getters below can read any field.
		final Variant newVariant = (Variant) super.setData(data);
		this.variantId = this.getInt("variantId", -1);
		this.issueUniqueId = this.getInt("issueUniqueId", -1);
		this.platform = getStringValue("platform");
		this.type = parseType();
		this.narrowDimension = this.getInt("narrowDimension", 0);
		this.wideDimension = this.getInt("wideDimension", 0);
		this.status = getStringValue("status");
		this.metadataUrl = getStringValue("metadataUrl");
		this.metadataModifiedOn = getStringValue("metadataModifiedOn");
		this.previewPages = parsePreviewPages();
		this.tags = parseTags();
		return newVariant;
	}

	private List<Integer> parsePreviewPages() {
		List<Integer> pages = new ArrayList<Integer>();
		if (hasPreview()) {
			// Preview pages are read only when "hasPreview" is true, otherwise the list stays
			// empty (not null).
			JSONArray pagesJSON = (JSONArray) this.getObject("previewPages");
			if (pagesJSON != null) {
				for (int i = 0; i < pagesJSON.length(); i++) {
					try {
						pages.add(pagesJSON.getInt(i));
					} catch (JSONException e) {
						Logger.warn(e.getMessage());
					}
				}
			}
		}
		return pages;
	}

	private int[] parseTags() {
		JSONArray tagsJSON = (JSONArray) this.getObject("tags");
		int[] parsedTags = null;
		if (tagsJSON != null) {
			// An entry that is not an integer is logged and left as 0 at its index.
			parsedTags = new int[tagsJSON.length()];
			for (int i = 0; i < parsedTags.length; i++) {
				try {
					parsedTags[i] = tagsJSON.getInt(i);
				} catch (JSONException e) {
					Logger.warn(e.getMessage());
				}
			}
		}
		// Null means the variant has no "tags" key, and selection treats this the same as an empty
		// array.
		return parsedTags;
	}

	public int[] getTags() {
		return tags;
	}

	public boolean isDefault() {
		return this.getBoolean("default");
	}

	boolean hasPreview() {
		return this.getBoolean("hasPreview");
	}

	/**
	 * Return one of the known types, or none if null or
	 * not a known type.
	 */
	private String parseType() {
		String rawType = this.getStringValue("type");
		String newType;
		// Any type outside variantTypes becomes "none", so type is never null.
		if (TextUtils.isEmpty(rawType) || !isKnownType(rawType)) {
			newType = "none";
		} else {
			newType = rawType;
		}
		return newType;
	}

	private boolean isKnownType(String rawType) {
		boolean known = false;
		for (String type : variantTypes) {
			if (rawType.equals(type)) {
				known = true;
				break;
			}
		}
		return known;
	}

	// ----- Property getters and setters -----

	public int getVariantId() {
		return variantId;
	}

	public int getIssueUniqueId() {
		return issueUniqueId;
	}

	public String getPlatform() {
		return platform;
	}

	public boolean isPlatform(String checkPlatform) {
		return TextUtils.equals(getPlatform(), checkPlatform);
	}

	public String getType() {
		return type;
	}

	public boolean hasType(String checkType) {
		// This is safe to call on null type because parseType never returns null.
		return this.type.equals(checkType);
	}

	public int getArea() {
		// For example, 768 x 1024 gives an area of 786432. Overflow needs dimensions whose product
		// is above Integer.MAX_VALUE.
		return narrowDimension * wideDimension;
	}

	/**
	 * Get whether the dimensions of this asset exceed the given metrics.
	 * @param metrics the shorter of these dimensions is compared to the narrower asset dimension,
	 *                the larger of these dimensions is compared to the broader asset dimension.
	 * @return true if any dimension of this asset is larger than a corresponding dimension of metrics.
	 */
	public boolean exceedsScreen(DisplayMetrics metrics) {
		int screenNarrow = Math.min(metrics.widthPixels, metrics.heightPixels);
		int screenWide = Math.max(metrics.widthPixels, metrics.heightPixels);
		return (narrowDimension > screenNarrow || wideDimension > screenWide);
	}

	public List<Integer> getPreviewPagesList() {
		return previewPages;
	}

	/**
	 * @return filename of the original upload.
	 */
	public String getUploadFilename() {
		return getStringValue("uploadFilename");
	}

	public boolean matchesTags(int[] selectTags) {
		boolean matches = false;
		// A null or empty selector array never matches, so an untagged variant does not match
		// either.
		if (selectTags != null && selectTags.length > 0 && this.tags != null) {
			for (int myTag : this.tags) {
				for (int otherTag : selectTags) {
					if (myTag == otherTag) {
						matches = true;
						break;
					}
				}
			}
		}
		return matches;
	}
}
