/*
 * Exposes the updateToken value of its JSON data; CustomBehavioursConfiguration builds it from the
 * dpm section.
 */
package com.ralsavia.paperlitcore.configuration;

import com.ralsavia.reader.support.JsonDataObject;

public class UpdateConfiguration extends JsonDataObject<UpdateConfiguration> {

    public String getUpdateToken() {
        return getStringValue("updateToken");
    }
}
