/*
 * Single-method callback that receives a parsed JSON object.
 */
package com.ralsavia.paperlitsp.util;

import org.json.JSONObject;

public interface JsonCallback {

        void onJsonReceived(JSONObject json);

}
