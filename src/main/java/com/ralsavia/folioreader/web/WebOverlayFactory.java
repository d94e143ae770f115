/*
 * Each call builds a new WebViewOverlayData from the element and returns it as the general
 * OverlayData type.
 */
package com.ralsavia.folioreader.web;

import com.ralsavia.folioreader.FolioItem;
import com.ralsavia.folioreader.overlay.OverlayData;
import com.ralsavia.folioreader.overlay.WebViewOverlayData;

import org.w3c.dom.Element;

/**
 * Builds the data of a "webview" overlay.
 */
public class WebOverlayFactory {

	public static OverlayData create(FolioItem parent, Element element) {
		return new WebViewOverlayData(parent, element);
	}
}
