/*
 * Gives typed read access to one configuration entry's JSON fields, each getter fetching a single
 * key through the JsonDataObject accessors.
 */
package com.ralsavia.paperlitcore.configuration;

import com.ralsavia.reader.support.JsonDataObject;

public class ConfigItem extends JsonDataObject<ConfigItem> {

    public String getUrl() {
        return getStringValue("url");
    }

    public String getIconUrl() {
        return getStringValue("iconUrl");
    }

    /**
     * Returns false when there is no data or the isEnabled key is absent; otherwise the stored
     * value is cast to Boolean.
     */
    @Override
    public boolean isEnabled() {
        if (hasData()) {
            Object isEnabled = getObject("isEnabled");
            if (isEnabled != null) {
                return (Boolean) isEnabled;
            }
        }
        return false;
    }

    public String getTag() {
        return getStringValue("tag");
    }

    public String getTitle() {
        return getStringValue("title");
    }

}
