/*
 * Exposes the redeemUrl value of its JSON data as the redeem URL.
 */
package com.ralsavia.paperlitcore.configuration;

import com.ralsavia.reader.support.JsonDataObject;

public class RedeemConfiguration extends JsonDataObject<RedeemConfiguration> {

    public String getRedeemUrl() {
        return getStringValue("redeemUrl");
    }
}
