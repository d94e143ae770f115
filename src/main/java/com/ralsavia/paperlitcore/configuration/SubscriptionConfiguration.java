/*
 * Reads three subscription endpoints from its JSON data: the subscriptions URL, the receipt
 * verification URL and the consumption registration URL.
 */
package com.ralsavia.paperlitcore.configuration;

import com.ralsavia.reader.support.JsonDataObject;

class SubscriptionConfiguration extends JsonDataObject<SubscriptionConfiguration> {

    public String getSubscriptionsUrl() {
        return getStringValue("subscriptionsUrl");
    }

    public String getVerifyReceiptUrl() {
        return getStringValue("verifyReceiptUrl");
    }

    public String getRegisterConsumptionsUrl() {
        return getStringValue("registerConsumptionsUrl");
    }
}
