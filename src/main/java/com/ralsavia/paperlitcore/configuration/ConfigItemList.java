/*
 * Parses a configuration JSON document and keeps, as ConfigItem objects, only the entries of the
 * array from getItemsArray whose isEnabled flag is true. setData and parse both store the JSON
 * through the base class first and only then fill the list, because loadEnabledItems reads the
 * array back from that stored data.
 */
package com.ralsavia.paperlitcore.configuration;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.ralsavia.reader.support.JsonDataObject;

public class ConfigItemList extends JsonDataObject {

	/**
	 * Appended to on each parse and never cleared.
	 */
	private ArrayList<ConfigItem> items = new ArrayList<>();

	@Override
	public JsonDataObject setData(String jsonString) {
		return parse(jsonString);
	}

	public ConfigItemList parse(String jsonString) {
		ConfigItemList result = (ConfigItemList) super.setData(jsonString);
		loadEnabledItems();
		return result;
	}

	private void loadEnabledItems() {
		JSONArray array = getItemsArray();
		if (array != null) {
			for (int index = 0; index < array.length(); index++) {
				try {
					JSONObject jsonObject = array.getJSONObject(index);
					// getBoolean throws when isEnabled is missing or cannot be read as a boolean;
					// that entry is logged and skipped, and the loop goes on to the next one.
					if (jsonObject.getBoolean("isEnabled")) {
						ConfigItem obj = new ConfigItem()
								.setData(jsonObject.toString());
						items.add(obj);
					}
				} catch (JSONException e) {
					ThrowableExtension.printStackTrace(e);
				}
			}
		}
	}

	public ArrayList<ConfigItem> getItems() {
		return items;
	}

}
