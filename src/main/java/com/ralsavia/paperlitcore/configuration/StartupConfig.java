/*
 * Reads the startup settings from the parsed JSON: the URL to open first, and whether to show the
 * publication list at startup.
 */
package com.ralsavia.paperlitcore.configuration;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.ralsavia.reader.support.JsonDataObject;

class StartupConfig extends JsonDataObject<StartupConfig> {

    public String getStartUrl() {
        String url;
        try {
            url = getStringValue("startUrl");
        } catch (IllegalStateException e) {
            ThrowableExtension.printStackTrace(e);
            url = getDefaultStartUrl();
        }
        return url;
    }

    private String getDefaultStartUrl() {
        return "ralsavia://opennewsstand";
    }

    /**
     * Defaults to false when there is no data or the key is missing; when the key is present, its
     * stored Boolean is used.
     */
    public boolean isShowPublicationListAtStartup() {
        boolean isShowPublicationListAtStartup = false;
        if (hasData()) {
            Object dataObj = getObject("showsPublicationListAtStartUp");
            if (dataObj != null) {
                isShowPublicationListAtStartup = (Boolean) dataObj;
            }
        }
        return isShowPublicationListAtStartup;
    }

}
