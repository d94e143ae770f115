/*
 * Callback pair receiving a JSON object on a successful or failed response; ShareLifecycleListener
 * also uses it for Google Plus sharing.
 */
package com.ralsavia.reader.share;

import org.json.JSONObject;

public interface TwitterResponseListener {

    void onSuccess(JSONObject response);

    void onError(JSONObject errorResponse);
}
