package com.ralsavia.paperlitcore.domain;

import com.ralsavia.reader.support.JsonDataObject;

/** Represents a single asset of a variant.
 */
public class Asset extends JsonDataObject {

	/**
	 * These are the asset type names, and the assetType field is not checked against this list.
	 */
	public static final String[] assetTypes = {"part", "stack", "html", "hpub"};

	/** The identifier of the asset's parent variant. */
	private int variantId;

	/** The identifier of the asset. */
	private int assetIndex;

	/** One of "part" or whatever the assetTypes are. */
	private String assetType;

	/** The number of the asset, used for sorting. */
	private int assetNumber;

	/** The size of the asset content in bytes. */
	private int assetSizeInBytes;

	/** The name of the asset. */
	private String assetName;

	/** The URL to fetch the content of this asset. */
	private String assetUrl;

	private int numberOfPages;

	private String uploadedOn;

	/**
	 * {@inheritDoc}
	 */
	@Override
	public JsonDataObject setData(String data) {
		return parse(data);
	}

	/**
	 * Parse asset data from the JSON string.
	 *
	 * @param data JSON text
	 *
	 * @return this Asset descriptor
	 */
	public Asset parse(String data) {
		final Asset newAsset = (Asset) super.setData(data);
		// Missing integer fields become -1 for ids and numbers, and 0 for size and page count.
		this.variantId = this.getInt("variantId", -1);
		this.assetIndex = this.getInt("assetIndex", -1);
		this.assetType = getStringValue("assetType");
		this.assetNumber = this.getInt("assetNumber", -1);
		this.assetSizeInBytes = this.getInt("assetSizeInBytes", 0);
		this.assetName = getStringValue("assetName");
		this.assetUrl = getStringValue("assetUrl");
		this.numberOfPages = this.getInt("numberOfPages", 0);
		this.uploadedOn = getStringValue("uploadedOn");
		return newAsset;
	}

	// ----- Property getters and setters -----

	public String getAssetType() {
		return assetType;
	}

	public int getAssetNumber() {
		return assetNumber;
	}

	public int getAssetSizeInBytes() {
		return assetSizeInBytes;
	}

	public String getAssetUrl() {
		return assetUrl;
	}

	public int getNumberOfPages() {
		return numberOfPages;
	}
}
