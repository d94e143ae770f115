/*
 * The list is loaded once in the constructor, and every change writes the whole list back
 * synchronously, so other instances using the same key don't see later edits. add creates the list
 * on first use; remove, get and iterator expect a list that has already been set.
 */
package com.ralsavia.reader.support;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ralsavia.reader.logging.DebugChecks;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * Keeps a list of strings as one JSON value in the "Ralsavia" shared preferences under the given
 * key. A null list means "never set", as distinct from an empty list.
 */
public class PrefStringList implements Iterable<String> {

    private final String key;
    private ArrayList<String> items;
    private final Context context;

    public PrefStringList(String key, Context context) {
        this.key = key;
        this.context = context;
        items = load();
    }

    public void add(String item) {
        // The first add on a never-set list creates it, which ends the unset state.
        if(items == null)
            items = new ArrayList<String>();
        items.add(item);
        save();
    }

    public void remove(String item) {
        // remove expects a list that is already set.
        DebugChecks.assertNotNull(items);
        // ArrayList.remove(Object) drops only the first equal entry when there are duplicates.
        items.remove(item);
        save();
    }

    public boolean isUnset() {
        return items == null;
    }

    public String get(int i) {
        return items.get(i);
    }

    public int size() {
        // -1 marks an unset list so callers can tell it apart from an empty one, which gives 0.
        return items != null ? items.size() : -1;
    }

    @Override
    public Iterator iterator() {
        return items.iterator();
    }

    /**
     * Writes a given list under a key without touching any instance's in-memory copy.
     */
    public static void saveList(Context context, String key, ArrayList<String> items) {
        SharedPreferences.Editor editor = context.getSharedPreferences("Ralsavia", Context.MODE_PRIVATE).edit();
        editor.putString(key, new Gson().toJson(items));
        // commit writes synchronously and blocks until the write is done.
        editor.commit();
    }

    private void save() {
        SharedPreferences.Editor editor = context.getSharedPreferences("Ralsavia", Context.MODE_PRIVATE).edit();
        // An unset list stores null, and putString with null removes the key, so load reads it
        // back as unset.
        String json = items != null ? new Gson().toJson(items) : null;
        editor.putString(key, json);
        editor.commit();
    }

    private ArrayList<String> load() {
        String json = context.getSharedPreferences("Ralsavia", Context.MODE_PRIVATE).getString(key, "");
        // A missing key or an empty value gives null (unset), while "[]" gives an empty list.
        return !TextUtils.isEmpty(json) ? new Gson().fromJson(json, new TypeToken<ArrayList<String>>(){}.getType()) : null;
    }
}
