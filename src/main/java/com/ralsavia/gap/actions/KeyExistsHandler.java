/*
 * Answers whether a key is already registered in the `GapCommandMap` given to the constructor. The
 * reply is the text "true" or "false", and the lookup is made against the shared map each time the
 * command runs.
 */
package com.ralsavia.gap.actions;

import android.content.Context;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.ralsavia.gap.GapCommandMap;
import com.ralsavia.reader.support.JsonResultListener;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Checks if a key already exists in the commands map.
 */
public class KeyExistsHandler implements com.ralsavia.reader.webview.JsCommand {

    /**
     * Supplied by the creator and read but never changed by this handler.
     */
    private final GapCommandMap storage;

    public KeyExistsHandler(GapCommandMap storage) {
        this.storage = storage;
    }

    @Override
    public void run(Context context, JSONArray args, JsonResultListener results) {
        try {
            String key = args.getString(0);
            checkKeyExists(key, results);
        } catch (JSONException e) {
            ThrowableExtension.printStackTrace(e);
            // A missing key argument yields "Invalid Arguments" instead of a "false" reply.
            results.onStringError("Invalid Arguments");
        }


    }

    private void checkKeyExists(String key, JsonResultListener results) {
        // `String.valueOf` turns the boolean into the text "true" or "false", so the page receives
        // a string, not a JSON boolean.
        results.onStringResult(String.valueOf(storage.containsKey(key)));
    }
}
