/*
 * Parses a JSON document's items array into StoreProduct objects, then stores the whole document
 * through the base class. equals compares only the product lists, element by element.
 */
package com.ralsavia.paperlitcore.domain;

import com.ralsavia.reader.logging.Logger;
import com.ralsavia.reader.support.JsonDataObject;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Class representing a list of StoreProduct objects.
 */
public class ProductList extends JsonDataObject {

    /**
     * Shared by both constructors. parse appends to it without clearing, so parsing twice into one
     * instance keeps the earlier products.
     */
    private List<StoreProduct> products;

    @Override
    public JsonDataObject setData(String jsonString) {
        return parse(jsonString);
    }

    public ProductList() {
        this(new ArrayList<StoreProduct>());
    }

    private ProductList(List<StoreProduct> products) {
        this.products = products;
    }

    public ProductList parse(String jsonString) {
        try {
            JSONObject mainObject = new JSONObject(jsonString);
            // A missing items key or a non-object element ends the loop with a logged error.
            // Products parsed before the failure stay in the list, and the base setData still
            // runs.
            JSONArray array = mainObject.getJSONArray("items");
            for (int i = 0; i < array.length(); i++) {
                StoreProduct product = new StoreProduct()
                        .parse(array.getJSONObject(i).toString());
                products.add(product);
            }
        } catch (JSONException e) {
            Logger.error("Error parsing the Subscription list");
        }
        return (ProductList) super.setData(jsonString);
    }

    @Override
    public boolean equals(Object o) {
        if (o == this)
            return true;
        if (o == null || o.getClass() != this.getClass())
            return false;
        ProductList sList = (ProductList) o;
        return products.equals(sList.products);
    }

    public List<StoreProduct> getProducts() {
        return products;
    }

}
