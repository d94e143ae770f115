/*
 * Adds one field to OverlayData: the video URL, read once in the constructor.
 */
package com.ralsavia.folioreader.widgetdata;

import com.ralsavia.folioreader.FolioItem;
import com.ralsavia.folioreader.helper.XmlUtils;
import com.ralsavia.folioreader.overlay.OverlayData;

import org.w3c.dom.Element;

/**
 * Data of a YouTube widget: the video's URL ({@code <url>}).
 */
public class YouTubeOverlayData extends OverlayData {

	private final String url;

	public YouTubeOverlayData(FolioItem parent, Element element) {
		super(parent, element);
		// A missing <url> child leaves "", never null.
		url = XmlUtils.getChildText(element, "url", "", true);
	}

	public String getUrl() {
		return url;
	}
}
