/*
 * Reads two account settings from a JSON object: the transactions URL, and the app account URL,
 * which is null when its key is absent.
 */
package com.ralsavia.paperlitcore.configuration;

import com.ralsavia.reader.support.JsonDataObject;

class AccountConfiguration extends JsonDataObject<AccountConfiguration> {

    String getAppAccountUrl() {
        return hasKey("appAccountUrl") ? getStringValue("appAccountUrl") : null;
    }

    public String getTransactionsUrl() {
        return getStringValue("transactionsUrl");
    }
}
