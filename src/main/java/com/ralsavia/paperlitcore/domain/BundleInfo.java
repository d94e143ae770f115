/*
 * Typed accessors for the top-level string fields of one bundle record. BundleList builds one of
 * these for each array entry.
 */
package com.ralsavia.paperlitcore.domain;

import com.ralsavia.reader.support.JsonDataObject;

public class BundleInfo extends JsonDataObject<BundleInfo> {

    public BundleInfo() {
    }

    public String getBundleName() {
        return getStringValue("bundleName");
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
}
