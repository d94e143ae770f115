/*
 * Removes one top-level key by editing the JSON object and reloading its text through setData.
 */
package com.ralsavia.paperlitcore.domain;

import com.ralsavia.reader.support.JsonDataObject;

import org.json.JSONObject;

public class ConfigEditor extends JsonDataObject<ConfigEditor> {

    public void removeField(String field) {
        JSONObject object = getJsonObject();
        object.remove(field);
        setData(object.toString());
    }
}
