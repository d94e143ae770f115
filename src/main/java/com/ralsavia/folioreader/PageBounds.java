/*
 * Every field is read once in the constructor from a single region element; apart from the id
 * written into the FolioItem base, an instance does not change. Each text lookup passes its own
 * default, which is the empty string except for label, whose default is null. Missing bounds
 * become an empty Rect, never null.
 */
package com.ralsavia.folioreader;

import android.graphics.Rect;

import com.ralsavia.folioreader.helper.XmlUtils;

import org.w3c.dom.Element;

/**
 * One page region of a content stack, read from a {@code <region>} element: its labels as child
 * texts (title, name, number, label, kicker, hidden) and its areas as
 * {@code <contentBounds>}/{@code <thumbnailBounds>} holding a {@code <rectangle x y width height>}.
 */
public class PageBounds extends FolioItem {

	private final String title;
	private final String name;
	private final String number;
	private final String label;
	private final String kicker;
	private final boolean hidden;
	private final Rect contentRect;
	private final Rect thumbnailRect;

	public PageBounds(ContentStackData stack, Element region) {
		super(stack);
		id = region.getAttribute("id");
		title = XmlUtils.getChildText(region, "title", "", false);
		name = XmlUtils.getChildText(region, "name", "", false);
		number = XmlUtils.getChildText(region, "number", "", false);
		label = XmlUtils.getChildText(region, "label", null, false);
		kicker = XmlUtils.getChildText(region, "kicker", "", false);
		// parseBoolean is true only for "true" in any letter case, so "yes" or "1" gives false,
		// and a missing element gives the default "false".
		hidden = Boolean.parseBoolean(XmlUtils.getChildText(region, "hidden", "false", false));
		contentRect = readRect(region, "contentBounds");
		thumbnailRect = readRect(region, "thumbnailBounds");
	}

	private static Rect readRect(Element region, String tag) {
		// getElementsByTagName searches all descendants, so the first matching element anywhere
		// under the region is used; item(0) is null when there is none.
		Element bounds = (Element) region.getElementsByTagName(tag).item(0);
		// A bounds element without a rectangle gives null, and then the empty Rect as well.
		Rect rect = bounds != null ? XmlUtils.getRectangle(bounds) : null;
		return rect != null ? rect : new Rect();
	}

	public String getTitle() {
		return title;
	}

	public String getName() {
		return name;
	}

	public String getNumber() {
		return number;
	}

	public String getLabel() {
		return label;
	}

	public String getKicker() {
		return kicker;
	}

	public boolean isHidden() {
		return hidden;
	}

	public Rect getContentRect() {
		return contentRect;
	}

	public Rect getThumbnailRect() {
		return thumbnailRect;
	}
}
