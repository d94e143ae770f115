/*
 * Reads the widget settings from child elements once, in the constructor, after OverlayData's own
 * parsing; the values never change afterwards. getOverlayRect picks the stored bounds for the
 * orientation the caller passes.
 */
package com.ralsavia.folioreader.widgetdata;

import android.graphics.Rect;
import android.net.Uri;

import com.ralsavia.folioreader.FolioItem;
import com.ralsavia.folioreader.helper.XmlUtils;
import com.ralsavia.folioreader.overlay.OverlayData;

import org.w3c.dom.Element;

/**
 * Data of an animated-image widget: the image ({@code <image>}), the animation's name, easing,
 * duration and delay in seconds, and how often it plays ({@code <showCount>}, {@code <alwaysShow>}).
 */
public class AnimatedOverlayData extends OverlayData {

	private final Uri imageUri;
	private final String animationName;
	private final String easing;
	private final double durationSeconds;
	private final double delaySeconds;
	private final int showCount;
	private final boolean alwaysShow;

	public AnimatedOverlayData(FolioItem parent, Element element) {
		super(parent, element);
		String image = XmlUtils.getChildText(element, "image", null, true);
		// The content stack resolves the path only when an <image> child exists; without one the
		// uri stays null, so callers must check it.
		imageUri = image != null ? getContentStack().resolveUri(image, false) : null;
		// A missing animation or easing child gives "", never null.
		animationName = XmlUtils.getChildText(element, "animation", "", true);
		easing = XmlUtils.getChildText(element, "easing", "", true);
		// Defaults when children are missing: a duration of 1 second, no delay, one showing, and
		// alwaysShow off.
		durationSeconds = XmlUtils.getDoubleChild(element, "duration", 1d, true);
		delaySeconds = XmlUtils.getDoubleChild(element, "delay", 0d, true);
		showCount = XmlUtils.getIntChild(element, "showCount", 1, true);
		alwaysShow = XmlUtils.getBooleanChild(element, "alwaysShow", false, true);
	}

	public Uri getImageUri() {
		return imageUri;
	}

	public Rect getOverlayRect(boolean landscape) {
		// true selects the landscape bounds and false the portrait ones.
		return landscape ? getLandscapeBounds() : getPortraitBounds();
	}

	public String getAnimationName() {
		return animationName;
	}

	public String getEasing() {
		return easing;
	}

	public double getDurationSeconds() {
		return durationSeconds;
	}

	public double getDelaySeconds() {
		return delaySeconds;
	}

	public int getShowCount() {
		return showCount;
	}

	public boolean isAlwaysShow() {
		return alwaysShow;
	}
}
