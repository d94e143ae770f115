/*
 * Wraps bundle JSON: setData routes to parse, which lets the base class store the JSON and then
 * builds a BundleList from the same string, kept for getBundles and hasBundles.
 */
package com.ralsavia.reader.model.bundle;

import com.ralsavia.reader.support.JsonDataObject;

/**
 * Class for handling the JSON object that holds a list of bundles
 */
public class BundleContainer extends JsonDataObject {

    private BundleList bundles;

    @Override
    public JsonDataObject setData(String jsonData) {
        return parse(jsonData);
    }

    public BundleContainer parse(String jsonData) {
        BundleContainer container = (BundleContainer)super.setData(jsonData);
        bundles = new BundleList().parse(jsonData);
        return container;
    }

    public BundleList getBundles() {
        return bundles;
    }

    public boolean hasBundles() {
        return (bundles != null) && (bundles.getBundles().size() > 0);
    }
}
