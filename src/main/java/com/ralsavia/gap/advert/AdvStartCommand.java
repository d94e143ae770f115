/*
 * Reads an ad category and action from a JavaScript command's arguments, passes them to the event
 * tracker and answers the callback with an empty string, or with the JSON error message.
 */
package com.ralsavia.gap.advert;

import android.content.Context;

import com.ralsavia.gap.GapBridge;
import com.ralsavia.reader.support.JsonResultListener;
import com.ralsavia.reader.tracking.EventTracker;
import com.ralsavia.reader.webview.JsCommand;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Handles the notification that a new advertisement started, forwarding its
 * category and action to the tracker.
 *
 */
public class AdvStartCommand implements JsCommand {

	/**
	 * Must be assigned before run is called.
	 */
	EventTracker tracker;

	/**
	 * Registers this instance with GapBridge on construction.
	 */
	public AdvStartCommand() {
		GapBridge.routeAdvCommand(this);
	}

	@Override
	public void run(Context context, JSONArray args, JsonResultListener callback) {
			try {
				// Index 0 is the category and index 1 the action; a missing or non-string entry
				// lands in the catch.
				String category = args.getString(0);
				String action = args.getString(1);
				tracker.trackEvent(category, action, null);
				// The empty string signals success.
				callback.onStringResult("");
			} catch (JSONException e) {
				callback.onStringError(e.getMessage());
			}

	}

}
