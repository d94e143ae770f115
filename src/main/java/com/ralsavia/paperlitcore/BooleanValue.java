/*
 * Holds a single boolean parsed from raw text. setData is redirected to parseValue, which resets
 * the underlying JSON to an empty object and stores the flag in a field.
 */
package com.ralsavia.paperlitcore;

import com.ralsavia.reader.support.JsonDataObject;

public final class BooleanValue extends JsonDataObject {
    private boolean value;

    public JsonDataObject setData(String data) {
        return this.parseValue(data);
    }

    public BooleanValue parseValue(String data) {
        super.setData("{}");
        // A null string gives false. Any other text gives true only when it equals "true" ignoring
        // case, so "yes" or "1" give false.
        this.value = data != null ? Boolean.parseBoolean(data) : false;
        return this;
    }

    public final boolean getValue() {
        return this.value;
    }

    public final String toString() {
        return String.valueOf(this.value);
    }
}
