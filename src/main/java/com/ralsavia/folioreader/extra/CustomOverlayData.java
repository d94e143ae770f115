/*
 * Gives custom overlays a data type of their own, the one CustomOverlayView's constructor takes,
 * while all parsing stays in OverlayData.
 */
package com.ralsavia.folioreader.extra;

import com.ralsavia.folioreader.FolioItem;
import com.ralsavia.folioreader.overlay.OverlayData;

import org.w3c.dom.Element;

/**
 * Data of a custom overlay; it reads only what every overlay has.
 */
public class CustomOverlayData extends OverlayData {

	public CustomOverlayData(FolioItem parent, Element element) {
		super(parent, element);
	}
}
