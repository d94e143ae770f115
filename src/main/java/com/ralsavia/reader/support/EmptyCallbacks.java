/*
 * Implements the result and error callbacks of JsonResultListener with empty bodies. A caller can
 * pass it when outcomes are ignored, or subclass it and override only what it needs.
 */
package com.ralsavia.reader.support;

import org.json.JSONArray;
import org.json.JSONObject;

public class EmptyCallbacks implements JsonResultListener {
    @Override
    public void onObjectResult(JSONObject result) {

    }

    @Override
    public void onStringResult(String result) {

    }

    @Override
    public void onArrayResult(JSONArray result) {

    }

    @Override
    public void onObjectError(JSONObject error) {

    }

    @Override
    public void onStringError(String error) {

    }
}
