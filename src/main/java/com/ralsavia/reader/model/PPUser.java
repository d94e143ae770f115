/*
 * Treats a user record as a parsed JSON object and reads its id and email from it. A value that
 * cannot be read becomes an empty string instead of an exception, with a debug log entry.
 */
package com.ralsavia.reader.model;

import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class PPUser extends JSONObject {
    /**
     * Parsing happens in the JSONObject constructor, so malformed text fails here with
     * JSONException and never reaches the getters.
     */
    public PPUser(String json) throws JSONException {
        super(json);
    }

    /**
     * Returns "" when the key is missing or not convertible to a string.
     */
    private String getUserString(String key) {
        String userString = "";

        try {
            userString = getString(key);
        } catch (JSONException e) {
            Log.d("Ralsavia", "PPUser.getUserString - exception trying to get the value for key: " + key, e);
        }

        return userString;
    }

    public String getUserId() {
        return getUserString("userId");
    }

    public String getUserEmail() {
        return getUserString("userEmail");
    }
}
