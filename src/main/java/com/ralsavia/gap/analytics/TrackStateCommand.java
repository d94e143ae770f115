/*
 * Works like the track-action command but passes the name and parsed parameter map to
 * trackEventWithParams; the tracker must be bound through TrackStateBinder before run.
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

public class TrackStateCommand implements JsCommand {


    EventTracker tracker;

    public TrackStateCommand() {
        GapBridge.routeTrackState(this);
    }

	@Override
	public void run(Context context, JSONArray args, JsonResultListener callback) {
		try {
			// args[1] may be any JSON value, and its toString text is what the parser reads; a
			// JSONObject, for example, arrives as its JSON text.
			FirebaseConfigParser params = new FirebaseConfigParser(args.get(1).toString());
			tracker.trackEventWithParams((String) args.get(0),
                    params.toMap());
            callback.onStringResult("");
		} catch (JSONException e) {
			Log.w("Ralsavia", "PPGapTrackState.execute - unable to track", e);
            callback.onStringError(e.getMessage());
		}
	}

}
