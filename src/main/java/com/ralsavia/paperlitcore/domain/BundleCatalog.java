/*
 * Paged result whose JSON is also parsed into a BundleList, and merge appends another page's
 * bundles to this catalog's list.
 */
package com.ralsavia.paperlitcore.domain;

import com.ralsavia.reader.support.JsonDataObject;

public class BundleCatalog extends PagedResult {

    private BundleList bundleList;

    @Override
    public JsonDataObject setData(String data) {
        return parse(data);
    }

    public BundleCatalog() {
        super();
    }

    public BundleCatalog parse(String data) {
        BundleCatalog result = (BundleCatalog) super.setData(data);
        // BundleList parses the same response again to read its "items". The field stays null
        // until parse runs.
        bundleList = new BundleList().parse(data);
        return result;
    }

    public BundleList getBundleList() {
        return bundleList;
    }

    public boolean hasBundles() {
        return bundleList != null && bundleList.getBundles().size() > 0;
    }

    public void merge(BundleCatalog morePaged) {
        // Requires parse to have run on both catalogs, since otherwise either bundle list may be
        // null.
        bundleList.getBundles().addAll(morePaged.getBundleList().getBundles());
    }
}
