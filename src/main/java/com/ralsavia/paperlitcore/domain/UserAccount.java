/*
 * Read-only view of a signed-in user's account JSON: ids, login type, SSO token, profile fields
 * and per-device login expiry. Profile lookups go through getProfile and fall back to empty
 * strings. The login expiry for this device is found by resolving the device id through
 * DeviceIdManager and scanning the devices list. Accounts are equal when their ralsaviaId values
 * match.
 */
package com.ralsavia.paperlitcore.domain;

import android.content.Context;
import android.text.TextUtils;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.ralsavia.paperlitcore.manager.DeviceIdManager;
import com.ralsavia.reader.support.JsonDataObject;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserAccount extends JsonDataObject {
    /**
     * Key under which the SSO session token is stored; read by getSsoToken.
     */
    private final String tokenKey = "SSOSessionToken";

    @Override
    public JsonDataObject setData(String json) {
        return parse(json);
    }

    public UserAccount parse(String jsonString) {
        return (UserAccount) super.setData(jsonString);
    }

    public String getRalsaviaId() {
        return getStringValue("ralsaviaId");
    }

    public String getType() {
        return getStringValue("type");
    }

    public String getLoginExpiry(final Context context) {
        String myDeviceId = DeviceIdManager.getInstance().getDeviceId(context);
        return findLoginExpiry(myDeviceId);
    }

    private String findLoginExpiry(String myDeviceId) {
        // Returned when no device matches or reading fails.
        String found = "1970-01-01 00:00:00";
        try {
            JSONArray devices = getDevices();
            JSONObject deviceDetail;
            for (int i = 0; i < devices.length(); i++) {
                deviceDetail = (JSONObject) devices.get(i);
                // get throws JSONException when deviceId or loginExpiryDate is absent. The catch
                // then ends the scan, and the default above is returned even for a matching
                // device.
                if (deviceDetail.get("deviceId").equals(myDeviceId)) {
                    final Object loginExpiry = deviceDetail.get("loginExpiryDate");
                    // An explicit JSON null expiry maps to the fixed far-future value below
                    // instead of the default.
                    if (loginExpiry != null && loginExpiry != JSONObject.NULL) {
                        found = (String) loginExpiry;
                    } else {
                        found = "2030-01-01 00:00:00";
                    }
                    break;
                }
            }
        } catch(JSONException e) {
            ThrowableExtension.printStackTrace(e);
        }
        return found;
    }

    private JSONArray getDevices() {
        // devices is read as text and parsed; a missing or malformed value gives an empty array,
        // so the scan finds nothing.
        String strJson = getStringValue("devices");
        JSONArray devices;
        try {
            devices = new JSONArray(strJson);
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
            devices = new JSONArray();
        }
        return devices;
    }

    private JSONObject getProfile() {
        Object profile = getObject("profile");
        // A JSON null has the text "null" and is reported as no profile.
        return profile != null && !TextUtils.equals("null", profile.toString()) ? (JSONObject) profile
                : null;
    }

    public String getPicture() {
        JSONObject profileJson = getProfile();
        // Returns an empty string when there is no profile; optString also gives an empty string
        // when picture is missing.
        return (profileJson != null)?profileJson.optString("picture"):"";
    }

    public String getName() {
        String name;
        JSONObject profileJson = getProfile();
        if (profileJson != null){
            // The literal text "null" is mapped to an empty string, as are a missing profile and a
            // missing name.
            if(!TextUtils.equals("null", profileJson.optString("name"))) {
                name = profileJson.optString("name");
            } else {
                name = "";
            }
        }
        else {
            name = "";
        }

        return name;
    }

    public String getTrackingId() {
        return getStringValue("loginUserTrackingId");
    }

    public String getEmail() {
        String email;
        JSONObject profileJson = getProfile();
        if (profileJson != null){
            // Same rule as the name lookup: a missing profile, a missing email or the text "null"
            // all give an empty string.
            if(!TextUtils.equals("null", profileJson.optString("email"))) {
                email = profileJson.optString("email");
            } else {
                email = "";
            }
        }
        else {
            email = "";
        }

        return email;
    }

    public String getUserId() {
        return getStringValue("loginUserId");
    }

    public String getLastName() {
        String lastName;
        JSONObject profileJson = getProfile();
        if (profileJson != null){
            // Same empty-string rule applied to lastName.
            if(!TextUtils.equals("null", profileJson.optString("lastName"))) {
                lastName = profileJson.optString("lastName");
            } else {
                lastName = "";
            }
        }
        else {
            lastName = "";
        }

        return lastName;
    }

    public String getSsoToken() {
        String token;
        // Returns an empty string, not null, when the token key is absent.
        if (hasKey(tokenKey)) {
            token = getStringValue(tokenKey);
        } else {
            token = "";
        }
        return token;
    }


    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        if (o == null || o.getClass() != this.getClass()) {
            return false;
        }
        UserAccount account = (UserAccount) o;
        // Only ralsaviaId is compared; TextUtils.equals treats two nulls as equal.
        return TextUtils.equals(getRalsaviaId(), account.getRalsaviaId());
    }

    public boolean isGoogleLogin() {
        // Case-insensitive match against the literal, which contains a backslash before the slash.
        return getType().equalsIgnoreCase("oauth2\\/google");
    }

    public boolean isLoggedIn() {
        // True only for a non-null, non-empty ralsaviaId.
        return getRalsaviaId() != null && !TextUtils.isEmpty(getRalsaviaId());
    }
}
