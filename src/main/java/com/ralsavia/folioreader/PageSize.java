/*
 * Immutable pair of doubles with no checks; zero or negative sizes are stored as given.
 */
package com.ralsavia.folioreader;

/**
 * Width and height of a page, rendition or overlay asset, in the units the folio XML gives.
 */
public class PageSize {

	private final double width;
	private final double height;

	public PageSize(double width, double height) {
		this.width = width;
		this.height = height;
	}

	public double getWidth() {
		return width;
	}

	public double getHeight() {
		return height;
	}
}
