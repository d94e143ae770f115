/*
 * Base class for models backed by a JSONObject, providing typed, null-tolerant reads, writes and a
 * deep merge. JSON comes in through setData or setDataFromFile. Until then hasKey and hasData
 * return false, while getObject, getInt, put and merge throw IllegalStateException. Setters return
 * the subclass type T so calls can be chained.
 */
package com.ralsavia.reader.support;

import android.text.TextUtils;
import android.util.Log;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.ralsavia.reader.logging.Logger;

import java.io.File;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class JsonDataObject<T extends JsonDataObject> {

	private JSONObject data;

	/**
	 * Invalid or null input is logged and leaves any earlier data in place instead of clearing it.
	 */
	public T setData(String dataString) {
		try {
			data = new JSONObject(dataString);
		} catch (JSONException | NullPointerException e) {
			Log.w("Pressleaf", "PPJsonDataObject.setData - the data provided is not valid", e);
		}
		return (T) this;
	}

	public T setDataFromFile(File file) {
		String jsonString = RalsaviaUtilities.readFileUtf8(file.getAbsolutePath());
		return setData(jsonString);
	}

	public boolean hasData(){
		// True only for a non-empty object; {} counts as no data.
		return data != null && data.keys() != null && data.keys().hasNext();
	}

	/**
	 * Returns the items array
	 */
	protected JSONArray getItemsArray() {
		JSONArray array = null;
		if (hasKey("items")) {
			// The value's string form is parsed, so both a nested JSON array and a string holding
			// array text work. Anything else yields null after a printed error.
			String key = getStringValue("items");
			if (!TextUtils.isEmpty(key)) {
				try {
					array = new JSONArray(key);
				} catch (JSONException e) {
					ThrowableExtension.printStackTrace(e);
				}
			}
		}
		return array;
	}

	/**
	 * Returns the items array as a sequential list of Strings
	 */
	protected String[] getItemStrings() {
		JSONArray xArray = getItemsArray();

		String[] strArray = new String[0];
		if (xArray != null) {
			try {
				// If an element fails, the array is returned with the remaining slots left null.
				strArray = new String[xArray.length()];
				for (int i = 0; i < strArray.length; ++i) {
					strArray[i] = xArray.getString(i);
				}
			} catch (JSONException e) {
				ThrowableExtension.printStackTrace(e);
			}
		}
		return strArray;
	}

	/**
	 * Returns a string for a given data map key
	 */
	public String getStringValue(String key) {
		String stringValue;
		Object value = getObject(key);

		// JSON null and a missing key both give null; a missing key also logs a warning through
		// getObject.
		if (value != null && !JSONObject.NULL.equals(value)) {
			stringValue = value.toString();
		} else {
			stringValue = null;
		}

		return stringValue;
	}

	/**
	 * Returns the integer value for a given data map key, or the default value
	 */
	public int getInt(String key, int df) {
		int result = df;

		try {
			Object value = data.get(key);
			// Only Integer values count: for {"n":"5"} or {"n":2.0}, getInt("n", 7) returns 7.
			if (value instanceof Integer) {
				result = (Integer) value;
			}
		} catch (JSONException v) {
			Logger.warn("Error trying to retrieve the integer value for key [" + key + "] - " + v.getMessage());
		} catch (NullPointerException e) {
			// A null data field shows up here as NullPointerException and is reported as missing
			// data.
			throw new IllegalStateException("The object has no data assigned");
		}

		return result;
	}

	public boolean hasKey(String key) {
		boolean result = false;
		if (data != null) {
			result = data.has(key);
		}

		return result;
	}

	public Object getObject(String key) {
		Object value = null;

		try {
			value = data.get(key);
		} catch (JSONException v) {
			Logger.warn("Error trying to retrieve the value for key [" + key + "] - " + v.getMessage());
		} catch (NullPointerException e) {
			throw new IllegalStateException("The object has no data assigned");
		}

		return value;
	}

	public boolean getBoolean(String key) {
		boolean result = false;

		if (hasKey(key)) {
			Object value = getObject(key);
			// Only real Boolean values count; the string "true" returns false.
			if (value != null && !TextUtils.equals("null", value.toString())) {
				if (value instanceof Boolean) {
					result = (Boolean) value;
				}
			}
		}

		return result;
	}

	public void put(String key, Object o) {
		try {
			data.put(key, o);
		} catch (JSONException v) {
			Logger.warn("Error trying to setting the value for key [" + key + "] - " + v.getMessage());
		}catch (NullPointerException e) {
			throw new IllegalStateException("The object has no data assigned");
		}
	}

	public void merge(String dataToMerge) {
		String currentKey = "";
		try {
			// Merges into a copy rebuilt from the serialized data, so data is replaced only once
			// the loop finishes. A type conflict thrown by mergeKey propagates and leaves data
			// unchanged.
			JSONObject dataMerged = new JSONObject(data.toString());
			JSONObject newInfo = new JSONObject(dataToMerge);
			Iterator it = newInfo.keys();
			while (it.hasNext()) {
				currentKey = (String) it.next();
				mergeKey(currentKey, dataMerged, newInfo);
			}
			this.data = dataMerged;
		} catch (JSONException v) {
			Logger.warn("Error trying to setting the value for key [" + currentKey + "] - " + v.getMessage());
		} catch (NullPointerException e) {
			throw new IllegalStateException("The object has no data assigned");
		}
	}

	/**
	 * Adds keys the base lacks, recurses into keys holding objects on both sides, and replaces
	 * everything else, arrays included. Example: base {"a":{"x":1,"y":2}} merged with
	 * {"a":{"y":3}} gives {"a":{"x":1,"y":3}}.
	 */
	private void mergeKey(String key, JSONObject dataMerged, JSONObject newInfo) {
		try{
			if (dataMerged.has(key)){
				Object objMerged = dataMerged.get(key);
				Object objNewInfo = newInfo.get(key);
				// Differing value classes are rejected unless either side is JSON null. For
				// example, 1 merged with 1.5 throws, since Integer and Double differ.
				if (!objNewInfo.getClass().equals(objMerged.getClass()) && !objNewInfo.equals(JSONObject.NULL) && !objMerged.equals(JSONObject.NULL) ){
					throw new IllegalArgumentException("Provided data for key [" + key + "] has different value types compared to the base");
				}

				if (objMerged instanceof JSONObject && objNewInfo instanceof JSONObject){
					Iterator it = ((JSONObject) objNewInfo).keys();
					while (it.hasNext()) {
						String newKey = (String) it.next();
						// objMerged is the nested object inside the copy, so the recursion updates
						// it in place.
						mergeKey(newKey, (JSONObject) objMerged, (JSONObject) objNewInfo);
					}
				} else {
					dataMerged.put(key, objNewInfo);
				}
			} else {
				dataMerged.put(key, newInfo.get(key));
			}
		}catch (JSONException e) {
			// A JSONException skips only this key, and merging continues with the next one.
			Logger.error("Error merging the data for key: " + key);
		}
	}

	@Override
	public String toString() {
		// Throws NullPointerException when no data is set.
		return data.toString();
	}

	/**
	 * Returns the field itself, so changes to the result change this instance.
	 */
	public JSONObject getJsonObject() {
		return data;
	}

	@Override
	public boolean equals(Object secondObj) {
		boolean result = false;
		if (secondObj != null && secondObj instanceof JsonDataObject) {
			// Compares the serialized JSON text of both objects, so instances of different
			// subclasses holding the same data are equal.
			result = secondObj.toString().equals(this.toString());
		}

		return result;
	}

	public boolean isEnabled(){
		boolean enabled = false;
		if(hasData()){
			// A missing key logs a warning and counts as disabled; only a Boolean true enables.
			Object enabledValue = getObject("enabled");
			if (enabledValue instanceof Boolean){
				enabled = (Boolean)enabledValue;
			}
		}

		return enabled;
	}
}
