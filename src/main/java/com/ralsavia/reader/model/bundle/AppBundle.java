/*
 * Gives typed access to one bundle's JSON description. Every value is looked up on each call
 * through the inherited getStringValue, so nothing is validated or cached here, and what a missing
 * key yields depends on JsonDataObject.
 */
package com.ralsavia.reader.model.bundle;

import com.ralsavia.reader.support.JsonDataObject;

/**
 * Class for handling the JSON object describing a single bundle
 */

public class AppBundle extends JsonDataObject<AppBundle> {

    /**
     * Every getter reads one top-level string key from this bundle's JSON object.
     */
    public String getBundleName() {
        return getStringValue("bundleName");
    }

    public String getTarget() {
        return getStringValue("target");
    }

    public String getFirebaseUrl() {
        return getStringValue("firebaseUrl");
    }

    public String getProjectId() {
        return getStringValue("projectId");
    }

    public String getBundleId() {
        return getStringValue("bundleId");
    }

    public String getPosterUrl() {
        return getStringValue("posterUrl");
    }

    public String getCaption() {
        return getStringValue("caption");
    }

}
