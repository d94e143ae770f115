/*
 * Adds no fields or parsing to WebViewOverlayData; only the class differs, so this widget can be
 * recognised by type.
 */
package com.ralsavia.folioreader.widgetdata;

import com.ralsavia.folioreader.FolioItem;
import com.ralsavia.folioreader.overlay.WebViewOverlayData;

import org.w3c.dom.Element;

/**
 * Data of a web widget that lets touches through to the page below.
 */
public class TouchPassThroughData extends WebViewOverlayData {

	public TouchPassThroughData(FolioItem parent, Element element) {
		super(parent, element);
	}
}
