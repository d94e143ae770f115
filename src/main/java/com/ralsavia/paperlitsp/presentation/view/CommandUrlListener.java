/*
 * Answers a fragment request by wrapping the command URL given at construction in a JSON object
 * under the key command_url and handing it to the supplied callback.
 */
package com.ralsavia.paperlitsp.presentation.view;

import com.ralsavia.paperlitsp.util.JsonCallback;
import com.ralsavia.paperlitsp.util.NativeHomeView;

import org.json.JSONException;
import org.json.JSONObject;

public class CommandUrlListener implements NativeHomeView.FragmentCallback {
    private final String commandUrl;

    public CommandUrlListener(String commandUrl) {
        this.commandUrl = commandUrl;
    }

    @Override
    public void onFragment(JsonCallback callback) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("command_url", commandUrl);
            // A null callback is allowed: the object is still built, but nobody receives it.
            if (callback != null) {
                callback.onJsonReceived(jsonObject);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
