/*
 * Turns a page event into a screen view or a user-property update on the bound tracker. The id in
 * args[0] decides the path: ids with a hyphen or underscore are keys resolved by the tracker,
 * three analytics ids build parameter strings from resource templates, and plain ids are tracked
 * with args[1] as given.
 */
package com.ralsavia.gap.analytics;

import android.content.Context;
import android.content.res.Resources;

import com.ralsavia.gap.GapBridge;
import com.ralsavia.paperlitcore.R;
import com.ralsavia.reader.support.JsonResultListener;
import com.ralsavia.reader.tracking.EventTracker;
import com.ralsavia.reader.webview.JsCommand;

import org.json.JSONArray;
import org.json.JSONException;

public class TrackEventCommand implements JsCommand {

	EventTracker tracker;

	public TrackEventCommand() {
		GapBridge.routeTrackEvent(this);
	}

	@Override
	public void run(Context context, JSONArray args, JsonResultListener callback) {
		handleTrackEvent(context, args, callback);
	}

	private void handleTrackEvent(Context context, JSONArray args, JsonResultListener callback) {
		try {
			String id = args.getString(0);

			//if id is a key, resolve it, otherwise use it to track screen
            if (id.contains("-") || id.contains("_")) {
				String key = tracker.resolveKey(id);

				//if some events need parameters
				if (id.equals("edicola_arretrati_open") || (id).equals("edicola_archivio_open")) {
					// For these two ids every {edition} in the resolved key is replaced by
					// args[1], and the result then goes to trackScreen.
					key = key.replace("{edition}", args.getString(1));
				}
				//if it's a special analytics event
				if (id.startsWith("analytics")) {
					if (id.equalsIgnoreCase("analytics-open-thumbnails"))
						trackThumbnails(context, args.getString(1), args.getString(2));
					if (id.equalsIgnoreCase("analytics-open-section-thumbnails"))
						trackSectionThumbnails(context, args.getString(1), args.getString(2), args.getString(3));
					if (id.equalsIgnoreCase("analytics-open-page-thumbnails"))
						trackPageThumbnails(context, args.getString(1), args.getString(2), args.getString(3));
				} else {
					tracker.trackScreen(id, key);
				}
			} else {
				tracker.trackScreen(id, args.getString(1));
			}

		} catch (JSONException e) {
			callback.onStringError(e.getMessage());
		}
		callback.onStringResult("");
	}

	private void trackPageThumbnails(Context context, String pub_id, String issue_id, String page) {
		Resources resources = context.getResources();
		String analyticsId = resources.getString(R.string.analytics_open_page_thumbnails_id);
		// String.replace swaps every occurrence, so a template
		// {publicationId}/{issueId}/{pageNumber} with p1, i9 and 4 would yield p1/i9/4.
		String analyticsParams = resources.getString(R.string.analytics_open_page_thumbnails).replace("{publicationId}", pub_id).replace("{issueId}", issue_id).replace("{pageNumber}", page);
		tracker.trackUserProperty(analyticsId, analyticsParams);
	}

	private void trackSectionThumbnails(Context context, String pub_id, String issue_id, String section) {
		Resources resources = context.getResources();
		String analyticsId = resources.getString(R.string.analytics_open_section_thumbnails_id);
		// Same as the page variant, with {section} as the third placeholder.
		String analyticsParams = resources.getString(R.string.analytics_open_section_thumbnails).replace("{publicationId}", pub_id).replace("{issueId}", issue_id).replace("{section}", section);
		tracker.trackUserProperty(analyticsId, analyticsParams);
	}

	private void trackThumbnails(Context context, String pub_id, String issue_id) {
		Resources resources = context.getResources();
		String analyticsId = resources.getString(R.string.analytics_open_thumbnails_id);
		String analyticsParams = resources.getString(R.string.analytics_open_thumbnails).replace("{publicationId}", pub_id).replace("{issueId}", issue_id);
		tracker.trackUserProperty(analyticsId, analyticsParams);
	}
}
