/*
 * Adds nothing to OverlayData; as a separate type that PanoramaOverlayData extends, it lets code
 * handle both overlay kinds through one class.
 */
package com.ralsavia.folioreader.overlay;

import com.ralsavia.folioreader.FolioItem;

import org.w3c.dom.Element;

/**
 * Data of an "imagepan" overlay: an image larger than its bounds that the reader pans and zooms.
 */
public class PanOverlayData extends OverlayData {

	public PanOverlayData(FolioItem parent, Element element) {
		super(parent, element);
	}
}
