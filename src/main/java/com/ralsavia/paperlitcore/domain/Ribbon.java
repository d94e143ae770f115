package com.ralsavia.paperlitcore.domain;

import android.graphics.Color;
import android.text.TextUtils;

import com.ralsavia.reader.support.JsonDataObject;

import org.json.JSONObject;

/**
 * Display settings for a ribbon and title. Colors fall back to white or red when they are missing
 * or empty.
 */
public class Ribbon extends JsonDataObject<Ribbon> {

    public Ribbon() {}

    @Override
    public boolean isEnabled() {
        return (Boolean) getObject("enabled");
    }

    /**
     * Color.parseColor throws IllegalArgumentException on a non-empty but malformed color string,
     * because isValidColor only checks that the string is not empty.
     */
    public int getTitleColor() {
        int color = Color.WHITE;
        JSONObject title = getTitleObject();

        if ((title != null) && (title.has("color"))
                && isValidColor(title.optString("color"))) {
            color = Color.parseColor(title.optString("color"));
        }

        return color;
    }

    public int getRibbonColor() {
        int color = Color.RED;
        JSONObject title = getRibbonObject();

        if ((title != null) && (title.has("color"))
                && isValidColor(title.optString("color"))) {
            color = Color.parseColor(title.optString("color"));
        }

        return color;
    }

    public int getRibbonTextColor() {
        int color = Color.WHITE;
        JSONObject title = getRibbonObject();

        if ((title != null) && (title.has("textColor"))
                && isValidColor(title.optString("textColor"))) {
            color = Color.parseColor(title.optString("textColor"));
        }

        return color;
    }

    private boolean isValidColor(String color) {
        return (color != null) && !TextUtils.isEmpty(color);
    }

    public String getRibbonText() {
        String text = "";
        JSONObject title = getRibbonObject();

        if ((title != null) && (title.has("text"))) {
            text = title.optString("text");
        }

        return text;
    }

    /**
     * A JSON null becomes the string "null", so it is treated as absent. A non-object value would
     * fail the cast.
     */
    private JSONObject getTitleObject() {
        JSONObject title = null;
        Object obj = getObject("title");
        if (obj != null && !TextUtils.equals("null", obj.toString())) {
            title = (JSONObject) obj;
        }

        return title;
    }

    private JSONObject getRibbonObject() {
        JSONObject title = null;
        Object obj = getObject("ribbon");
        if (obj != null && !TextUtils.equals("null", obj.toString())) {
            title = (JSONObject) obj;
        }

        return title;
    }
}
