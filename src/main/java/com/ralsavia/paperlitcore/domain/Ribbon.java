/*
 * Reads ribbon display settings: an enabled flag, the ribbon text, and colors from the nested
 * "title" and "ribbon" objects. Each color getter falls back to a default when the object, key or
 * value is missing: white for the title and text, red for the ribbon.
 */
package com.ralsavia.paperlitcore.domain;

import android.graphics.Color;
import android.text.TextUtils;

import com.ralsavia.reader.support.JsonDataObject;

import org.json.JSONObject;

public class Ribbon extends JsonDataObject<Ribbon> {

    public Ribbon() {}

    @Override
    public boolean isEnabled() {
        return getBoolean("enabled");
    }

    public int getTitleColor() {
        int color = Color.WHITE;
        JSONObject title = getTitleObject();

        if ((title != null) && (title.has("color"))
                && isValidColor(title.optString("color"))) {
            // Color.parseColor accepts #RRGGBB, #AARRGGBB or a color name and throws
            // IllegalArgumentException for anything else.
            color = Color.parseColor(title.optString("color"));
        }

        return color;
    }

    public int getRibbonColor() {
        int color = Color.RED;
        JSONObject ribbon = getRibbonObject();

        if ((ribbon != null) && (ribbon.has("color"))
                && isValidColor(ribbon.optString("color"))) {
            color = Color.parseColor(ribbon.optString("color"));
        }

        return color;
    }

    public int getRibbonTextColor() {
        int color = Color.WHITE;
        JSONObject ribbon = getRibbonObject();

        if ((ribbon != null) && (ribbon.has("textColor"))
                && isValidColor(ribbon.optString("textColor"))) {
            color = Color.parseColor(ribbon.optString("textColor"));
        }

        return color;
    }

    private boolean isValidColor(String color) {
        // The only test is that the text is non-empty. It is not checked against the format
        // parseColor accepts.
        return (color != null) && !TextUtils.isEmpty(color);
    }

    public String getRibbonText() {
        String text = "";
        JSONObject ribbon = getRibbonObject();

        if ((ribbon != null) && (ribbon.has("text"))) {
            // A JSON null stored here comes back as the text "null".
            text = ribbon.optString("text");
        }

        return text;
    }

    private JSONObject getTitleObject() {
        JSONObject title = null;
        Object value = getObject("title");
        // A JSON null is treated as missing, and the cast expects any other value to be a
        // JSONObject.
        if (value != null && !TextUtils.equals("null", value.toString())) {
            title = (JSONObject) value;
        }

        return title;
    }

    private JSONObject getRibbonObject() {
        JSONObject ribbon = null;
        Object value = getObject("ribbon");
        if (value != null && !TextUtils.equals("null", value.toString())) {
            ribbon = (JSONObject) value;
        }

        return ribbon;
    }
}
