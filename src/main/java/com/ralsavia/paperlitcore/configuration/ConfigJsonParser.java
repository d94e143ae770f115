/*
 * Rewrites configuration JSON in place when its templates and strings values arrive as bracketed
 * text, turning them into real JSON arrays and objects. parse walks every key, hands the two
 * special keys to the converters and recurses into any other value that is itself an object. Both
 * converters strip the outer characters with splitValues, split on commas, rebuild JSON text and
 * put the result back under the same key. Values already in JSON form are left as they are, and
 * each failure is logged and leaves the failing value unchanged.
 */
package com.ralsavia.paperlitcore.configuration;

import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.ralsavia.reader.logging.Logger;

public class ConfigJsonParser {

    /*
     * Converts string-encoded "templates" and "strings" values into JSON,
     * recursing into nested objects.
     */
    public void parse(JSONObject jsonData) {
        @SuppressWarnings("unchecked")
        Iterator<String> iter = jsonData.keys();
        while (iter.hasNext()) {
            String key = iter.next();
            switch (key) {
                case "templates":
                    convertTemplates(jsonData);
                    break;

                case "strings":
                    convertStrings(jsonData);
                    break;

                default:
                    try {
                        // Non-object values make getJSONObject throw; the exception is caught and
                        // logged, so scalars and arrays end the recursion for that key.
                        parse(jsonData.getJSONObject(key));
                    } catch (Exception e) {
                        Logger.debug("Problem in parsing the json " + key);
                        ThrowableExtension.printStackTrace(e);
                    }
                    break;
            }
        }
    }

    public void convertTemplates(JSONObject jsonData) {
        try {
            Object templates = jsonData.get("templates");
            // An array is already converted, a String is rebuilt below, and any other type is left
            // as it is.
            if (templates instanceof JSONArray) {
                return;
            } else if (templates instanceof String) {
                // Example: the text "[a,b]" gives the pieces a and b, then the JSON text
                // ["a","b"]. Pieces are not trimmed, so "[a, b]" keeps a leading space on b.
                String[] values = splitValues((String) templates);
                String jsonArray = "";
                for (int i = 0; i < values.length; i++) {
                    jsonArray += "\"" + values[i] + "\"";
                    if (i < values.length - 1) {
                        jsonArray += ",";
                    }
                }
                jsonArray = "[" + jsonArray + "]";
                // A piece holding a double quote makes the rebuilt text invalid JSON; the
                // JSONException is caught and the original string stays.
                jsonData.put("templates", new JSONArray(jsonArray));
            }
        } catch (JSONException | StringIndexOutOfBoundsException te) {
            ThrowableExtension.printStackTrace(te);
        }
    }

    public void convertStrings(JSONObject jsonData) {
        try {
            JSONObject strings = jsonData.getJSONObject("strings");
            @SuppressWarnings("unchecked")
            Iterator<String> iter = strings.keys();
            while (iter.hasNext()) {
                String key = iter.next();
                Object entry = strings.get(key);
                if (entry instanceof JSONObject) {
                    continue;
                } else if (entry instanceof String) {
                    String[] values = splitValues((String) entry);
                    String jsonObject = "";
                    for (int i = 0; i < values.length; i++) {
                        // Each piece must look like key=value, so "{en=Hi,it=Ciao}" yields
                        // {"en":"Hi","it":"Ciao"}. A piece without "=" throws on objSplit[1] and
                        // the outer catch takes it, so the remaining keys are not converted; text
                        // after a second "=" is dropped.
                        String[] objSplit = values[i].split("=");
                        jsonObject += "\"" + objSplit[0] + "\":\"" + objSplit[1] + "\"";
                        if (i + 1 < values.length) {
                            jsonObject += ",";
                        }
                    }
                    jsonObject = "{" + jsonObject + "}";
                    strings.put(key, new JSONObject(jsonObject));
                }
            }
        } catch (Exception te) {
            ThrowableExtension.printStackTrace(te);
        }
    }

    /**
     * Drops the first and last characters without checking that they are brackets. Text shorter
     * than two characters makes substring throw StringIndexOutOfBoundsException, which both
     * callers catch.
     */
    private String[] splitValues(String strings) {
        String value = strings.substring(1, strings.length() - 1);
        return value.split(",");
    }

}
