/*
 * Loads the customBehaviours section and, when it has a dpm key, parses that part into an
 * UpdateConfiguration. getDpmUpdateToken returns that object's update token, or an empty string
 * when no dpm section was found. setData is routed through loadCustomBehaviours, so either entry
 * point builds the dpm part.
 */
package com.ralsavia.paperlitcore.configuration;

import com.ralsavia.reader.support.JsonDataObject;

public class CustomBehavioursConfiguration extends JsonDataObject {

    private UpdateConfiguration dpmConfig;

    @Override
    public JsonDataObject setData(String json) {
        return loadCustomBehaviours(json);
    }

    public CustomBehavioursConfiguration loadCustomBehaviours(String json) {
        CustomBehavioursConfiguration customBehavioursConfiguration = (CustomBehavioursConfiguration) super.setData(json);
        if (hasKey("dpm")) {
            dpmConfig = new UpdateConfiguration().setData(getStringValue("dpm"));
        }

        return customBehavioursConfiguration;
    }

    public String getDpmUpdateToken(){
        // Guava's nullToEmpty(null) gives the empty string, so callers never receive null for a
        // missing dpm section.
        return dpmConfig == null ? com.google.common.base.Strings.nullToEmpty(null) : dpmConfig.getUpdateToken();
    }
}
