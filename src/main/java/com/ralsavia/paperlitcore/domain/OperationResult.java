/*
 * Wraps a raw response string as the value of a "result" key, so that it is read through the JSON
 * accessors, and reports success when that value equals "success" in any letter case.
 */
package com.ralsavia.paperlitcore.domain;

import org.json.JSONException;
import org.json.JSONObject;

import com.ralsavia.reader.support.JsonDataObject;

public class OperationResult extends JsonDataObject {

    @Override
    public JsonDataObject setData(String jsonStr) {
        return wrapResult(jsonStr);
    }

    /**
     * Any input, JSON or not, becomes {"result": jsonStr}; for example "Success" becomes
     * {"result":"Success"}, for which isSuccess returns true.
     */
    public OperationResult wrapResult(String jsonStr) {
        JSONObject json = new JSONObject();
        try {
            json.put("result", jsonStr);
        } catch (JSONException e) {
            com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
        }
        return (OperationResult) super.setData(json.toString());
    }

    public boolean isSuccess() {
        boolean isSuccess = false;
        // hasKey is checked first so that data lacking "result" reads as not successful.
        if (hasKey("result") && getStringValue("result").equalsIgnoreCase("success")) {
            isSuccess = true;
        }
        return isSuccess;
    }

}
