/*
 * A static front for the app's EventTracker, stored process-wide by the package-private
 * setTracker; the last tracker set wins. Each track method maps its arguments onto
 * trackIssueEventDetail or trackEventDetail. Calls made while no tracker is set are dropped.
 */
package com.ralsavia.folioreader.view.overlay;

import com.ralsavia.reader.model.issue.PPIssue;
import com.ralsavia.reader.tracking.EventTracker;

import java.util.Map;

/**
 * Reports overlay use to the app's tracker, which OverlayBinder hands over with the overlay views.
 * Nothing is sent before a tracker is set.
 */
public final class AnalyticsTracker {

	private static EventTracker tracker;

	static void setTracker(EventTracker eventTracker) {
		tracker = eventTracker;
	}

	/**
	 * An overlay of the given type was used; the detail (an asset, or null) goes with the overlay id.
	 */
	public static void trackEvent(PPIssue issue, String overlayType, String detail, String overlayId) {
		if (tracker != null) {
			// The overlay id is passed before the detail, the reverse of this method's last two
			// parameters.
			tracker.trackIssueEventDetail(issue, overlayType, overlayId, detail);
		}
	}

	/**
	 * An overlay was tapped; url is where the tap leads, or null.
	 */
	public static void trackOverlayTap(PPIssue issue, String overlayType, String url, String overlayId) {
		if (tracker != null) {
			// The id gets a "tap:" prefix (id "ov7" becomes "tap:ov7") and the url goes as the
			// detail.
			tracker.trackIssueEventDetail(issue, overlayType, "tap:" + overlayId, url);
		}
	}

	/**
	 * A link inside a web overlay was touched.
	 */
	public static void trackClick(String linkName, String overlayType, String action, Map<String, String> properties) {
		if (tracker != null) {
			// A null action is reported as "click"; the properties map is flattened with toString,
			// and a null map sends null.
			tracker.trackEventDetail(overlayType, action != null ? action : "click", linkName,
					properties != null ? properties.toString() : null);
		}
	}
}
