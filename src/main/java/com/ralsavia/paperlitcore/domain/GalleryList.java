/*
 * Parses an "items" array into Gallery objects via Gallery.parse and appends them to a list kept
 * across calls. Equality compares the lists in order.
 */
package com.ralsavia.paperlitcore.domain;

import java.util.ArrayList;
import java.util.List;

import com.ralsavia.reader.support.JsonDataObject;
import com.ralsavia.reader.logging.Logger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GalleryList extends JsonDataObject {

    /**
     * Appended to and never cleared, so repeated parse calls accumulate galleries.
     */
    private List<Gallery> galleries;

    public GalleryList() {
        this(new ArrayList<Gallery>());
    }

    private GalleryList(List<Gallery> galleries) {
        this.galleries = galleries;
    }

    @Override
    public JsonDataObject setData(String data) {
        return parse(data);
    }

    public GalleryList parse(String data) {
        try {
            JSONArray items = new JSONObject(data).getJSONArray("items");
            for (int i = 0; i < items.length(); i++) {
                String gallery = items.getJSONObject(i).toString();
                Gallery newGallery = new Gallery().parse(gallery);
                galleries.add(newGallery);
            }
        } catch (JSONException e) {
            // Galleries parsed before the malformed entry stay in the list.
            Logger.error("Error parsing the Gallery list");
        }
        // The raw data is stored in the base object even when parsing fails.
        return (GalleryList) super.setData(data);
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        if (o == null || o.getClass() != getClass()) {
            return false;
        }

        GalleryList other = (GalleryList) o;
        return galleries.equals(other.galleries);
    }

    public List<Gallery> getGalleries() {
        return galleries;
    }
}
