/*
 * Exposes the gallery section's url value as the gallery URL.
 */
package com.ralsavia.paperlitcore.configuration;

import com.ralsavia.reader.support.JsonDataObject;

class GalleryConfiguration extends JsonDataObject<GalleryConfiguration> {

    public String getGalleryUrl() {
        return getStringValue("url");
    }
}
