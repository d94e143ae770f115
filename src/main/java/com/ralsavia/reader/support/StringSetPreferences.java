/*
 * Keeps a set of strings as JSON array text under one key in the "Ralsavia" SharedPreferences
 * file. Every call reads the stored text and turns it into a HashSet; changes write the whole set
 * back with a synchronous commit. Duplicates therefore vanish and order is not kept: stored
 * ["a","a","b"] reads back as {a, b}.
 */
package com.ralsavia.reader.support;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.util.HashSet;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;

public class StringSetPreferences{
	private final String key;
	private final Context context;

	public StringSetPreferences(String key, Context context) {
		this.key = key;
		this.context = context;
	}

	/**
	 * Writes only when the string was present; returns false when it wasn't, or when the stored
	 * text isn't a JSON array.
	 */
	public boolean removeString(String newUrl){
		boolean isRemoved =  false;
		String jsonString = loadJson();
		try {
			JSONArray jsonArray = new JSONArray(jsonString);
			Set<String> stringsSet = toSet(jsonArray);
			isRemoved = stringsSet.remove(newUrl);
			if(isRemoved){
				saveJson(new JSONArray(stringsSet).toString());
			}
		} catch (JSONException e) {
			Log.e("Pressleaf", "PPPreferenceStringSetHelper.removeString - " + e.getMessage());
		}
		return isRemoved;
	}

	public Set<String> getStringSet() {
		String jsonStringArray = loadJson();
		// Starts from an empty array, so stored text that can't be parsed yields an empty set
		// instead of null.
		JSONArray jsonArray = new JSONArray();
		try {
			jsonArray = new JSONArray(jsonStringArray);
		} catch (JSONException e) {
			Log.e("Pressleaf", "PPPreferenceStringSetHelper.getSetString  ", e);
		}
		return toSet(jsonArray);
	}

	public void addString(String urlToAdd){
		String storedJsonArray = loadJson();
		JSONArray jsonArray = null;
		try {
			jsonArray = new JSONArray(storedJsonArray);

			Set<String> stringsSet = toSet(jsonArray);
			// Saved even when the string was already present; stored text that isn't a JSON array
			// makes the add a logged no-op.
			stringsSet.add(urlToAdd);
			saveJson(new JSONArray(stringsSet).toString());
		} catch (JSONException e) {
			Log.e("Pressleaf", "PPPreferenceStringSetHelper.addString - " + e.getMessage());
		}
	}

	private Set<String> toSet(JSONArray jsonArray) {
		final Set<String> stringSet= new HashSet<>();
		// An element that fails getString is logged and skipped; the rest are still added.
		for(int i=0; i < jsonArray.length(); i++){
			try {
				stringSet.add(jsonArray.getString(i));
			} catch (JSONException e) {
				Log.e("Pressleaf", "PPPreferenceStringSetHelper.getSetFromJsonArray - " + e.getMessage());
			}
		}
		return stringSet;
	}

	private void saveJson(String jsonString){
		SharedPreferences prefs = context.getSharedPreferences("Ralsavia", Context.MODE_PRIVATE);
		final SharedPreferences.Editor editor = prefs.edit();
		editor.putString(key, jsonString);
		editor.commit();
	}

	private String loadJson(){
		SharedPreferences prefs = context.getSharedPreferences("Ralsavia", Context.MODE_PRIVATE);
		// A missing key reads as "[]", which is an empty set.
		return prefs.getString(key, "[]");
	}
}
