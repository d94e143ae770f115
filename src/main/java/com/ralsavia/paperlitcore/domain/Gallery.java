/*
 * Typed accessors over the JSON data that JsonDataObject holds. setData is routed through parse so
 * that callers get a Gallery back.
 */
package com.ralsavia.paperlitcore.domain;

import com.ralsavia.reader.support.JsonDataObject;

/**
 * One gallery entry. Equality uses galleryId.
 */
public class Gallery extends JsonDataObject {

    @Override
    public JsonDataObject setData(String data) {
        return parse(data);
    }

    public Gallery parse(String data) {
        // The cast relies on the superclass setData returning this same instance.
        return (Gallery) super.setData(data);
    }

    /**
     * Unboxing throws when "galleryId" is missing or not an Integer.
     */
    public int getGalleryId() {
        return (Integer) getObject("galleryId");
    }

    public String getGalleryUrl() {
        return (String) getObject("galleryUrl");
    }

    public String getGalleryName() {
        return (String) getObject("galleryName");
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        // The exact class comparison means a subclass instance never equals a plain Gallery.
        if (o == null || o.getClass() != getClass()) {
            return false;
        }

        Gallery other = (Gallery) o;
        // Both ids are unboxed, so comparing against a gallery without a galleryId throws.
        return getGalleryId() == other.getGalleryId();
    }
}
