/*
 * Gives animation overlays a data type of their own, the one AnimationOverlayView's constructor
 * takes, while all parsing stays in OverlayData.
 */
package com.ralsavia.folioreader.extra;

import com.ralsavia.folioreader.FolioItem;
import com.ralsavia.folioreader.overlay.OverlayData;

import org.w3c.dom.Element;

/**
 * Data of a animation overlay; it reads only what every overlay has.
 */
public class AnimationOverlayData extends OverlayData {

	public AnimationOverlayData(FolioItem parent, Element element) {
		super(parent, element);
	}
}
