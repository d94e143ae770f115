/*
 * Reads the shared attributes of a folio picture or page element (orientation flag, content type,
 * source path) once in the constructor and keeps them immutable. Subclasses supply the width and
 * height. Several getters return the same stored flag or path, so callers may use any of them.
 */
package com.ralsavia.folioreader.content;

import com.ralsavia.folioreader.Folio;
import com.ralsavia.folioreader.FolioItem;
import com.ralsavia.folioreader.helper.XmlUtils;

import org.w3c.dom.Element;

/**
 * Base of the folio elements that carry a picture or a page (assets and overlay images). Each
 * belongs to one orientation through its "landscape" attribute; the views ask for that flag under
 * the names isLandscape, isInteractive (interactive mode is the landscape one), getFlag and
 * isAvailable.
 */
public abstract class OverlayElement extends FolioItem {

	private final boolean landscape;
	private final Folio.ContentType type;
	private final String source;

	public OverlayElement(FolioItem parent, Element element) {
		super(parent, element);
		// A missing "landscape" attribute counts as portrait (false).
		landscape = XmlUtils.getBooleanAttribute(element, "landscape", false);
		// A missing "type" attribute falls back to the given default, RASTER.
		type = XmlUtils.getEnumAttribute(element, "type", Folio.ContentType.RASTER, Folio.ContentType.class);
		// A missing "source" attribute gives the empty string, not null, as DOM getAttribute does.
		source = element.getAttribute("source");
	}

	public abstract float getWidth();

	public abstract float getHeight();

	public Folio.ContentType getType() {
		return type;
	}

	public Folio.ContentType getContentType() {
		return getType();
	}

	public String getPath() {
		return source;
	}

	/**
	 * The source getters form a chain from getSource to getSourceUrl to getPath, so overriding
	 * getPath changes all three.
	 */
	public String getSourceUrl() {
		return getPath();
	}

	public String getSource() {
		return getSourceUrl();
	}

	public boolean isLandscape() {
		return landscape;
	}

	public boolean isInteractive() {
		return landscape;
	}

	public boolean getFlag() {
		return landscape;
	}

	public boolean isAvailable() {
		return landscape;
	}

	public boolean isDisplayedAsContent() {
		return landscape;
	}
}
