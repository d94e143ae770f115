/*
 * Resolves both image paths against the content stack in the constructor, so the getters return
 * ready Uris and do no further work.
 */
package com.ralsavia.folioreader.widgetdata;

import android.net.Uri;

import com.ralsavia.folioreader.FolioItem;
import com.ralsavia.folioreader.helper.XmlUtils;
import com.ralsavia.folioreader.overlay.OverlayData;

import org.w3c.dom.Element;

/**
 * Data of a scratch-image widget: the picture shown on top ({@code <primaryImage>}) and the one
 * revealed under it ({@code <secondaryImage>}), as paths in the content stack.
 */
public class ImageOverlayData extends OverlayData {

	private final Uri primaryImage;
	private final Uri secondaryImage;

	public ImageOverlayData(FolioItem parent, Element element) {
		super(parent, element);
		// Unlike the image in AnimatedOverlayData, a missing child is not skipped here: its
		// default "" is passed to resolveUri as well.
		primaryImage = getContentStack().resolveUri(XmlUtils.getChildText(element, "primaryImage", "", true), false);
		secondaryImage = getContentStack().resolveUri(XmlUtils.getChildText(element, "secondaryImage", "", true), false);
	}

	public Uri getPrimaryImage() {
		return primaryImage;
	}

	public Uri getSecondaryImage() {
		return secondaryImage;
	}
}
