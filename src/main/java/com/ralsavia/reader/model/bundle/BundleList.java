package com.ralsavia.reader.model.bundle;

import com.ralsavia.reader.support.JsonDataObject;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Class for handling the JSON object holding an array of bundles
 * under the "items" key
 */
public class BundleList extends JsonDataObject {

    /**
     * Filled by addBundles during parse; a second parse appends to the existing entries rather
     * than replacing them.
     */
    private List<AppBundle> bundles = new ArrayList<>();

    @Override
    public JsonDataObject setData(String jsonData) {
        return parse(jsonData);
    }

    /**
     * Parses the JSON representation of a BundleList
     *
     * @param jsonData The JSON object
     * @return The pointer to the filled object
     */
    public BundleList parse(String jsonData) {
        BundleList retData = (BundleList) super.setData(jsonData);
        // The "items" value is cast to JSONArray, so a missing or differently typed "items" key
        // fails here before any bundle is added.
        JSONArray items = (JSONArray) retData.getObject("items");
        addBundles(items);
        return retData;
    }

    public List<AppBundle> getBundles() {
        return bundles;
    }

    /*****
     * Private methods
     ******/

    private void addBundles(JSONArray items) {
        for (int i = 0; i < items.length(); i++) {
            try {
                // Each element is read as a string and parsed on its own; an element that cannot
                // be read as a string is skipped and the rest still load.
                String jsonString = items.getString(i);
                bundles.add(new AppBundle().setData(jsonString));
            } catch (JSONException e) {

            }
        }
    }
}
