/*
 * Immutable; width and height are read from the PageSize on each call, so the size must not be
 * null.
 */
package com.ralsavia.folioreader.content;

import com.ralsavia.folioreader.PageSize;

/**
 * The picture a page view decodes first: its path and the size to decode it at.
 */
public class AssetConfig {

	private final String assetPath;
	private final PageSize size;

	public AssetConfig(String assetPath, PageSize size) {
		this.assetPath = assetPath;
		this.size = size;
	}

	public String getAssetPath() {
		return assetPath;
	}

	public double getWidth() {
		return size.getWidth();
	}

	public double getHeight() {
		return size.getHeight();
	}
}
