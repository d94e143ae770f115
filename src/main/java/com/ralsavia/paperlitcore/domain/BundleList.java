/*
 * Parses an "items" array into BundleInfo objects, one per entry, and appends them to a list that
 * persists across parse calls.
 */
package com.ralsavia.paperlitcore.domain;

import java.util.ArrayList;
import java.util.List;

import com.ralsavia.reader.support.JsonDataObject;

import org.json.JSONArray;
import org.json.JSONException;

public class BundleList extends JsonDataObject {

    private List<BundleInfo> bundles;

    public BundleList() {
        bundles = new ArrayList<BundleInfo>();
    }

    @Override
    public JsonDataObject setData(String data) {
        return parse(data);
    }

    public BundleList parse(String data) {
        BundleList result = (BundleList) super.setData(data);
        // The cast expects a JSON array under "items".
        JSONArray items = (JSONArray) result.getObject("items");
        parseBundles(items);
        return result;
    }

    public List<BundleInfo> getBundles() {
        return bundles;
    }

    private void parseBundles(JSONArray array) {
        for (int i = 0; i < array.length(); i++) {
            try {
                // For an object entry, getString returns its JSON text, which BundleInfo then
                // parses.
                String bundleUrl = array.getString(i);
                BundleInfo info = new BundleInfo().setData(bundleUrl);
                bundles.add(info);
            } catch (JSONException e) {
            }
        }
    }
}
