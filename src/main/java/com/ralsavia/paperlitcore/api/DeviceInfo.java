/*
 * Builds the JSON device description sent to the API by copying five ApplicationState values under
 * the field names the API uses. Each toJson call reads the values again, overwrites the same keys
 * and returns the underlying JSON object.
 */
package com.ralsavia.paperlitcore.api;

import com.ralsavia.reader.ApplicationState;
import com.ralsavia.reader.support.JsonDataObject;
import com.ralsavia.reader.logging.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public class DeviceInfo extends JsonDataObject<DeviceInfo> {

    private ApplicationState device;

    public DeviceInfo(ApplicationState device) {
        this.device = device;
        // Starts from an empty JSON object so the puts in toJson have an object to write into.
        setData("{}");
    }

    private void putDeviceField(String key, String deviceKey) {
        try {
            // The value is stored as a plain object under the key.
            put(key, (Object) device.getString(deviceKey));
        } catch (JSONException e) {
            // A failing key is logged and skipped, so the result can lack some fields instead of
            // the whole call failing.
            Logger.warn("Exception filling device data for key [" + key + "]: " + e.getMessage());
        }
    }

    public JSONObject toJson() {
        putDeviceField("UUID", "deviceId");
        putDeviceField("DeviceType", "model");
        putDeviceField("OS", "systemName");
        putDeviceField("OS Version", "systemVersion");
        putDeviceField("App Version", "bundleVersion");

        return getJsonObject();
    }
}
