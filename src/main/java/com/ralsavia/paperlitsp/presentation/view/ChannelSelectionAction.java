/*
 * Holds a channel's id and title. When asked, it hands them to the callback as a JSON object with
 * the keys channelId and channelTitle.
 */
package com.ralsavia.paperlitsp.presentation.view;

import com.ralsavia.paperlitsp.util.JsonCallback;
import com.ralsavia.paperlitsp.util.NativeHomeView;

import org.json.JSONException;
import org.json.JSONObject;

public class ChannelSelectionAction implements NativeHomeView.FragmentCallback {

    private final int channelId;
    private final String channelTitle;

    public ChannelSelectionAction(int channelId, String channelTitle) {
        this.channelId = channelId;
        this.channelTitle = channelTitle;
    }

    @Override
    public void onFragment(JsonCallback callback) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("channelId", channelId);
            jsonObject.put("channelTitle", channelTitle);
            // With a null callback, the object is built and then discarded.
            if (callback != null) {
                callback.onJsonReceived(jsonObject);
            }

        } catch (JSONException e) {
            // If building the JSON fails, the stack trace is printed and the callback is not
            // called.
            com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
        }
    }
}
