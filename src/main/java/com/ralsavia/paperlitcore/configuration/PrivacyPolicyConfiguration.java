/*
 * Reads the privacyPolicyUrl and url strings from a configuration block; the policy counts as
 * available only when privacyPolicyUrl is non-empty.
 */
package com.ralsavia.paperlitcore.configuration;

import android.text.TextUtils;

import com.ralsavia.reader.support.JsonDataObject;

public class PrivacyPolicyConfiguration extends JsonDataObject<PrivacyPolicyConfiguration> {
    private final String privacyPolicyKey = "privacyPolicyUrl";
    private final String urlKey = "url";

    public boolean isPrivacyPolicyAvailable() {
        // A null string and an empty string both mean unavailable.
        return !TextUtils.isEmpty(getPrivacyPolicyUrl());
    }

    public String getPrivacyPolicyUrl() {
        return getStringValue(privacyPolicyKey);
    }

    public String getUrl() {
        return getStringValue(urlKey);
    }
}
