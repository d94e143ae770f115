/*
 * Parses a list of items. load runs the base parsing, then loadItems turns the array from
 * getItemsArray into ItemConfig objects and keeps only the entries whose "isEnabled" is true.
 * getItems returns null until load has run, and an empty list when there is no array.
 */
package com.ralsavia.paperlitcore.configuration;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.ralsavia.reader.support.JsonDataObject;

public class ItemListConfig extends JsonDataObject {

    private List<ItemConfig> items = null;

    @Override public JsonDataObject setData(String data) {
        return load(data);
    }

    public ItemListConfig load(String data) {
        ItemListConfig result = (ItemListConfig)super.setData(data);
        loadItems();
        return result;
    }

    private void loadItems() {
        JSONArray array = getItemsArray();
        if (array != null) {
            // The list is sized to the full array even though disabled entries are skipped, so it
            // may end up shorter.
            items = new ArrayList<>(array.length());
            for (int i = 0; i < array.length(); i++) {
                try {
                    JSONObject objectData = (JSONObject)array.get(i);
                    // An entry without a boolean "isEnabled" throws JSONException, and is logged
                    // and skipped like a malformed one.
                    boolean enabled = objectData.getBoolean("isEnabled");
                    if (enabled) {
                        ItemConfig item = new ItemConfig();
                        item = item.setData(objectData.toString());
                        items.add(item);
                    }
                } catch (JSONException e) {
                    ThrowableExtension.printStackTrace(e);
                }
            }
        } else {
            // Collections.emptyList is immutable, so callers must not add to what getItems returns
            // in this case.
            items = Collections.emptyList();
        }

    }

    List<ItemConfig> getItems() {
        return items;
    }

}
