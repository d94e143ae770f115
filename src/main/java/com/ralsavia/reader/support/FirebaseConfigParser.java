/*
 * Adds to org.json's JSONObject a deep conversion into java.util collections, built from two
 * mutually recursive helpers. toMap walks the keys of an object, and toPlain converts each value
 * by its type. The constructors only pass through to JSONObject, so a parse error from the String
 * form surfaces as JSONException.
 */
package com.ralsavia.reader.support;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * A JSON object read from configuration text or from a remote configuration's value map, that
 * turns back into plain maps and lists.
 */
public class FirebaseConfigParser extends JSONObject {

    public FirebaseConfigParser() {
        super();
    }

    public FirebaseConfigParser(String json) throws JSONException {
        super(json);
    }

    public FirebaseConfigParser(Map map) throws JSONException {
        super(map);
    }

    /** The values as a map: nested objects become maps, arrays lists, JSON null null. */
    public Map<String, Object> toMap() throws JSONException {
        return toMap(this);
    }

    private static Map<String, Object> toMap(JSONObject json) throws JSONException {
        // HashMap keeps no key order, so the map's iteration order need not match the order in the
        // JSON text.
        Map<String, Object> map = new HashMap<String, Object>();
        Iterator<String> keys = json.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            map.put(key, toPlain(json.get(key)));
        }
        return map;
    }

    /**
     * For example, {"a":[1,{"b":null}]} becomes a map in which "a" holds a list of 1 and a map
     * whose "b" is null.
     */
    private static Object toPlain(Object value) throws JSONException {
        if (value instanceof JSONObject) {
            return toMap((JSONObject) value);
        } else if (value instanceof JSONArray) {
            JSONArray array = (JSONArray) value;
            List<Object> list = new ArrayList<Object>();
            for (int i = 0; i < array.length(); i++) {
                list.add(toPlain(array.get(i)));
            }
            return list;
        } else if (value == JSONObject.NULL) {
            return null;
        }
        // Strings, numbers and booleans pass through unchanged.
        return value;
    }
}
