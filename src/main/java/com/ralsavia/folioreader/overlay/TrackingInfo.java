/*
 * Builds an overlay's report name and properties once, in the constructor, from an optional
 * tracking element; after that, package code only reads them.
 */
package com.ralsavia.folioreader.overlay;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import java.util.HashMap;
import java.util.Map;

/**
 * How taps on an overlay are reported, read from {@code <tracking name>} with
 * {@code <property name value>} children; without that element the name is the overlay's id and
 * there are no properties.
 */
public class TrackingInfo {

	private final String name;
	private final Map<String, String> properties = new HashMap<>();

	TrackingInfo(String overlayId, Element tracking) {
		// An absent element and an empty or missing name both give "", so the overlay id is used;
		// for example, name="" with id "ov3" yields "ov3".
		String trackingName = tracking != null ? tracking.getAttribute("name") : "";
		name = trackingName.isEmpty() ? overlayId : trackingName;
		if (tracking != null) {
			// getElementsByTagName searches all descendants in document order, not only direct
			// children.
			NodeList props = tracking.getElementsByTagName("property");
			for (int i = 0; i < props.getLength(); i++) {
				Element p = (Element) props.item(i);
				// A repeated property name keeps its last value because put replaces; missing
				// attributes are stored as empty strings.
				properties.put(p.getAttribute("name"), p.getAttribute("value"));
			}
		}
	}

	public String getName() {
		return name;
	}

	/**
	 * Returns the live map, not a copy.
	 */
	Map<String, String> getProperties() {
		return properties;
	}
}
