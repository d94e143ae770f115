/*
 * Turns the feature part of the configuration into two flags, poweredByLogo and paywall, worked
 * out once per parse from each feature's "hidden" value. A feature stays visible unless its object
 * says hidden is true.
 */
package com.ralsavia.paperlitcore.configuration;

import com.ralsavia.reader.support.JsonDataObject;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The app configuration is organized in a Json structure that contains configuration for specific
 * features as 'paywall' and 'poweredByLogo'.
 */
class FeatureConfiguration extends JsonDataObject {

    /**
     * Defaults to true, so before any parse both features count as visible.
     */
    private boolean poweredByLogo = true;
    private boolean paywall = true;

    @Override
    public JsonDataObject setData(String data) {
        return parse(data);
    }

    /**
     * Calls super.setData directly, because calling setData would re-enter this override.
     */
    public FeatureConfiguration parse(String data) {
        FeatureConfiguration section = (FeatureConfiguration) super.setData(data);
        poweredByLogo = isFeatureVisible("poweredByLogo");
        paywall = isFeatureVisible("paywall");
        isFeatureVisible("poweredByLogo");
        return section;
    }

    // A feature is visible unless its section is explicitly marked as hidden.
    private boolean isFeatureVisible(String key) {
        boolean hidden = false;
        Object object = getObject(key);
        // A missing feature key leaves hidden false, so the feature stays visible.
        if (object != null) {
            try {
                JSONObject jsonObject = (JSONObject) object;
                hidden = jsonObject.getBoolean("hidden");
            } catch (JSONException e) {
                com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
            }
        }
        return !hidden;
    }

    boolean isPoweredByLogo() {
        return poweredByLogo;
    }

    boolean isPaywall() {
        return paywall;
    }
}
