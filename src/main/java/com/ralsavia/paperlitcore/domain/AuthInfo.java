/*
 * Holds the access token and its absolute expiry time, mirrored in preferences so they survive
 * restarts. parse takes the first element of "items" and passes its accessToken and
 * expiresInSeconds to the setters, which update both the fields and preferences. The getters fall
 * back to preferences only while the in-memory value is empty or zero.
 */
package com.ralsavia.paperlitcore.domain;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.ralsavia.reader.support.JsonDataObject;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Process-wide token holder mirrored to the "Ralsavia" preferences. getInstance is unsynchronized
 * and keeps the first Context it receives.
 */
public class AuthInfo extends JsonDataObject {

    private String authToken = "";
    private Context context;
    /**
     * Milliseconds since the epoch. Zero means not yet known, which makes getExpirationTime read
     * preferences.
     */
    private long expiresAt = 0;
    private static AuthInfo instance;


    @Override
    public JsonDataObject setData(String data) {
        return parse(data);
    }

    private AuthInfo(Context ctx) {
        this.context = ctx;
    }

    public static AuthInfo getInstance(Context ctx) {
        if (instance == null)
            instance = new AuthInfo(ctx);

        return instance;
    }


    public AuthInfo parse(String data) {
        AuthInfo result = (AuthInfo) super.setData(data);
        // The cast requires "items" to be a JSON array, and the length check below handles an
        // empty one.
        JSONArray items = (JSONArray) result.getObject("items");
        if (items.length() > 0) {
            try {
                JSONObject authInfo = (JSONObject) items.get(0);
                setAuthToken(authInfo.getString("accessToken"));
                // If accessToken is present but expiresInSeconds is missing, the token is already
                // saved by the time the exception is thrown.
                setExpiresInSeconds(authInfo.getInt("expiresInSeconds"));
            } catch (JSONException e) {
                ThrowableExtension.printStackTrace(e);
            }
        }
        return result;
    }

    public String setAuthToken(String authToken) {
        this.authToken = authToken;
        SharedPreferences sp = context.getApplicationContext()
                .getSharedPreferences("Ralsavia", Context.MODE_PRIVATE);
        sp.edit().putString("AuthInfo.authToken", authToken).apply();
        return authToken;
    }

    public void setExpiresInSeconds(long expiresInSeconds) {
        // Turns a relative lifetime into an absolute deadline, e.g. 3600 seconds at time T ms
        // gives T + 3,600,000. The product is computed as a long because expiresInSeconds is a
        // long.
        this.expiresAt = System.currentTimeMillis() + (1000 * expiresInSeconds);
        SharedPreferences sp = context.getApplicationContext()
                .getSharedPreferences("Ralsavia", Context.MODE_PRIVATE);
        sp.edit().putLong("AuthInfo.expirationToken", expiresAt).apply();
    }

    public String getAuthToken() {
        if (TextUtils.isEmpty(authToken)) {
            SharedPreferences sp = context.getSharedPreferences(
                    "Ralsavia",
                    Context.MODE_PRIVATE);
            authToken = sp.getString("AuthInfo.authToken", "");
            // Writing the loaded value back through setAuthToken rewrites the same preference
            // entry. If nothing is stored, the token stays empty and this repeats on every call.
            authToken = setAuthToken(authToken);
        }

        return authToken;
    }

    public long getExpirationTime() {
        // A stored zero, or no stored value, leaves this at zero, so preferences are read again on
        // the next call.
        if (expiresAt == 0l) {
            SharedPreferences sp = context.getSharedPreferences(
                    "Ralsavia",
                    Context.MODE_PRIVATE);
            expiresAt = sp.getLong("AuthInfo.expirationToken", 0l);
        }

        return expiresAt;
    }
}
