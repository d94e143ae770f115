/*
 * Tracks a named action from the page: args[0] is the event name, and args[1] is turned into text,
 * parsed by FirebaseConfigParser and passed as a map to the tracker's trackEventMap.
 */
package com.ralsavia.gap.analytics;

import android.content.Context;
import android.util.Log;

import com.ralsavia.gap.GapBridge;
import com.ralsavia.reader.support.FirebaseConfigParser;
import com.ralsavia.reader.support.JsonResultListener;
import com.ralsavia.reader.tracking.EventTracker;
import com.ralsavia.reader.webview.JsCommand;

import org.json.JSONArray;
import org.json.JSONException;

public class TrackActionCommand implements JsCommand {

	EventTracker tracker;

	public TrackActionCommand() {
		GapBridge.routeTrackAction(this);
	}

	@Override
	public void run(Context context, JSONArray args,
			JsonResultListener callback) {
		try {
			// Missing indexes throw JSONException and reach the error callback; a non-string
			// args[0] fails the cast outside that catch.
			FirebaseConfigParser params = new FirebaseConfigParser(args.get(1).toString());
			tracker.trackEventMap((String)args.get(0),
					params.toMap());
			callback.onStringResult("");

		} catch (JSONException e) {
			Log.w("Ralsavia", "PPGapTrackAction.execute - unable to track", e);
			callback.onStringError(e.getMessage());
		}
	}

}
