/*
 * Checks whether a device and bundle pair appears in a paged whitelist response, and first
 * requires the totalItems count to be positive.
 */
package com.ralsavia.paperlitcore.domain;

import android.text.TextUtils;

import com.ralsavia.reader.logging.Logger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DeviceWhitelist extends PagedResult<DeviceWhitelist> {

    public boolean isWhitelisted(String deviceID, String bundleID) {
        // Requires totalItems to be numeric text. Otherwise parseInt throws NumberFormatException,
        // which is not caught here.
        boolean hasItems = Integer.parseInt(getStringValue("totalItems")) > 0,
                with = false;
        if (hasItems) {
            try {
                with = containsDevice(deviceID, bundleID, getJsonObject().getJSONArray("items"));
            } catch (JSONException ex) {
                Logger.warn("Exception checking for whitelist " + ex.getMessage());
            }
        }

        return hasItems && with;
    }

    private boolean containsDevice(String deviceID, String bundleID, JSONArray items)
            throws JSONException {
        boolean found = false;
        for (int i = 0; i < items.length(); i++) {
            JSONObject obj = items.getJSONObject(i);
            // Both ids must match within the same entry. An entry lacking either key throws, and
            // isWhitelisted then returns false.
            found = TextUtils.equals(deviceID, obj.getString("deviceId")) &&
                    TextUtils.equals(bundleID, obj.getString("bundleId"));
            if (found)
                break;
        }

        return found;
    }
}
