/*
 * Callback pair receiving a JSON object for either a successful or a failed Facebook response.
 */
package com.ralsavia.reader.share;

import org.json.JSONObject;

public interface FacebookResponseListener {

    void onSuccess(JSONObject response);

    void onError(JSONObject errorResponse);
}
