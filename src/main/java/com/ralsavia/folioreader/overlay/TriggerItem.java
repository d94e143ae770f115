/*
 * Parses one event element into a fixed trigger: a raw event type string, a swipe axis and a
 * reversal flag. All three are read once in the constructor and never change.
 */
package com.ralsavia.folioreader.overlay;

import com.ralsavia.folioreader.Folio;
import com.ralsavia.folioreader.helper.XmlUtils;

import org.w3c.dom.Element;

/**
 * A gesture a container overlay reacts to, read from {@code <event type swipe reverseDirection>}:
 * type "scroll" or "changeState"; swipe horizontalSwipe or verticalSwipe.
 */
public class TriggerItem {

	private final String event;
	private final Folio.SwipeMode swipeMode;
	private final boolean reversed;

	public TriggerItem(Element element) {
		// Kept as read; a missing attribute gives "", and the value is not checked against the two
		// known types.
		event = element.getAttribute("type");
		// A missing "swipe" attribute falls back to HORIZONTALSWIPE.
		swipeMode = XmlUtils.getEnumAttribute(element, "swipe", Folio.SwipeMode.HORIZONTALSWIPE, Folio.SwipeMode.class);
		// Directions stay unreversed unless the attribute says otherwise.
		reversed = XmlUtils.getBooleanAttribute(element, "reverseDirection", false);
	}

	public String getEvent() {
		return event;
	}

	public Folio.SwipeMode getSwipeMode() {
		return swipeMode;
	}

	public boolean isReversed() {
		return reversed;
	}
}
