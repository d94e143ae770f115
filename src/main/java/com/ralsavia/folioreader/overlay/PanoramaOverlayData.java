/*
 * Subclasses PanOverlayData unchanged, so a panorama passes any PanOverlayData check while its own
 * class still tells it apart.
 */
package com.ralsavia.folioreader.overlay;

import com.ralsavia.folioreader.FolioItem;

import org.w3c.dom.Element;

/**
 * Data of a "panorama" overlay: a wide image shown and panned like an imagepan overlay.
 */
public class PanoramaOverlayData extends PanOverlayData {

	public PanoramaOverlayData(FolioItem parent, Element element) {
		super(parent, element);
	}
}
