/*
 * Builds a JSONArray from any Java array, primitive ones such as int[] included, by reading each
 * element reflectively and wrapping it with FirebaseConfigParser.wrap.
 */
package com.ralsavia.reader.support;

import java.lang.reflect.Array;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * JSON array holding the wrapped elements of a Java array.
 */

public class PrimitiveJsonArray extends JSONArray {
    public PrimitiveJsonArray(Object array) throws JSONException {
        // A non-array argument throws JSONException naming its class; a null argument throws
        // NullPointerException here.
        if (!array.getClass().isArray()) {
            throw new JSONException(
                    "Not a primitive array: " + array.getClass());
        }
        final int length = Array.getLength(array);
        for (int i = 0; i < length; ++i) {
            put(FirebaseConfigParser.wrap(Array.get(array, i)));
        }
    }
}
