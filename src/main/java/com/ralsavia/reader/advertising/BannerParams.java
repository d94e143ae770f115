/*
 * Parses banner layout settings (size, refresh, interval, padding and background) from the query
 * string of a banner URL once, in the constructor. The values are exposed through read-only
 * getters, and isSizeMissing reports whether usable dimensions were found.
 */
package com.ralsavia.reader.advertising;

import android.util.Log;

import com.ralsavia.reader.support.RalsaviaUtilities;

public class BannerParams {

	private int width = 0;
	private int height = 0;
	private int refresh = 0;
	private int interval = 0;
	private int padding = 0;
	private int backgroundVerticalPadding = 0;
	private String backgroundColor = "";

	public BannerParams(String url) {
		// All fields are parsed inside one try block, in this order. The first value that fails,
		// such as a null or non-numeric width, height or refresh, stops the rest, so later fields
		// keep their initializers and padding stays 0 instead of its default of 5.
		try {
			width = Integer.parseInt(RalsaviaUtilities.getQueryParameter(url, "width"));
			height = Integer.parseInt(RalsaviaUtilities.getQueryParameter(url, "height"));
			refresh = Integer.parseInt(RalsaviaUtilities.getQueryParameter(url, "refresh"));
			interval = RalsaviaUtilities.getQueryParameter(url, "interval") == null ? 0 : Integer.parseInt(RalsaviaUtilities.getQueryParameter(url, "interval"));
			padding = RalsaviaUtilities.getQueryParameter(url, "padding") == null ? 5 : Integer.parseInt(RalsaviaUtilities.getQueryParameter(url, "padding"));
			// A present value gets a leading hash, so ff0000 becomes #ff0000; an absent value
			// gives the empty string.
			backgroundColor = RalsaviaUtilities.getQueryParameter(url, "backgroundcolor") == null ? "" : String.format("#%s", RalsaviaUtilities.getQueryParameter(url, "backgroundcolor"));
			backgroundVerticalPadding = RalsaviaUtilities.getQueryParameter(url, "backgroundverticalpadding") == null ? 0 : Integer.parseInt(RalsaviaUtilities.getQueryParameter(url, "backgroundverticalpadding"));
		} catch (Exception e) {
			Log.e("ReaderApp", "PPPdfReaderActivity.setupAdvertising() - error in banner url params: ", e);
		}
	}

	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}

	public int getRefresh() {
		return refresh;
	}

	public int getInterval() {
		return interval;
	}

	public int getPadding() {
		return padding;
	}

	public int getBackgroundVerticalPadding() {
		return backgroundVerticalPadding;
	}

	public String getBackgroundColor() {
		return backgroundColor;
	}

	/**
	 * True when either dimension is 0, which also covers a constructor whose parsing stopped at or
	 * before height.
	 */
	public boolean isSizeMissing() {
		return (width == 0) || (height == 0);
	}
}
