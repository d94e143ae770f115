/*
 * Parses a billing response and keeps the billingToken of the first entry in its items array.
 * setData routes to parse, which stores the JSON through the base class and then reads the token
 * back from that stored data.
 */
package com.ralsavia.paperlitcore.domain;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.ralsavia.reader.support.JsonDataObject;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BillingInfo extends JsonDataObject {

    @Override
    public JsonDataObject setData(String json) {
        return parse(json);
    }

    public BillingInfo parse(String jsonString) {
        BillingInfo result = (BillingInfo) super.setData(jsonString);
        JSONArray jsonArray = (JSONArray) result.getObject("items");
        // Only index 0 is read. With an empty array billingToken keeps its previous value, null on
        // a new instance, and optString yields an empty string when the first entry has no
        // billingToken.
        if (jsonArray.length() > 0) {
            try {
                JSONObject jsonObject = (JSONObject) jsonArray.get(0);
                setBillingToken(jsonObject.optString("billingToken"));
            } catch (JSONException e) {
                ThrowableExtension.printStackTrace(e);
            }
        }
        return result;
    }

    private String billingToken;

    public String getBillingToken() {
        return billingToken;
    }

    private void setBillingToken(String value) {
        billingToken = value;
    }

}
