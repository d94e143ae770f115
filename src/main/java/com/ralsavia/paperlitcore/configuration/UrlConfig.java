/*
 * Minimal JSON wrapper that exposes the single "url" key as a string.
 */
package com.ralsavia.paperlitcore.configuration;

import com.ralsavia.reader.support.JsonDataObject;

class UrlConfig extends JsonDataObject<UrlConfig> {

    String getUrl() {
        return getStringValue("url");
    }

}
