/*
 * Removes the favorite with a given unique id from the stored list, saves it, and replies with
 * success only if something was actually removed. `success` and `message` start as failure
 * defaults and are only changed by the steps inside the `try`. So every path that does not remove
 * an item ends with an error reply.
 */
package com.ralsavia.gap.favorites;

import android.content.Context;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.ralsavia.reader.model.favorites.FavoritesList;
import com.ralsavia.reader.model.favorites.store.FavoriteStore;
import com.ralsavia.reader.support.JsonResultListener;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Removes a favorite from the store.
 */
public class FavoriteRemoveHandler implements com.ralsavia.reader.webview.JsCommand {

    private final FavoriteStore favoritesStore;

    public FavoriteRemoveHandler() {
        this.favoritesStore = new FavoriteStore();
    }

    @Override
    public void run(Context context, JSONArray args, JsonResultListener results) {
        FavoritesList favoritesList = favoritesStore.loadFavorites();
        boolean success = false;
        // Sent when the id is not found, since the `try` then completes without changing this
        // message.
        String message = "Error Unknown";
        try {
            String uniqueId = args.getString(0);
            // Reports whether an item with this id was removed. A false result leads to the "Error
            // Unknown" error.
            success = favoritesList.removeByUniqueId(uniqueId);
            // Save it straight away
            favoritesStore.saveFavorites(favoritesList);
        } catch (JSONException e) {
            ThrowableExtension.printStackTrace(e);
            // A missing argument replaces the default text with the JSON exception's message.
            message = e.getMessage();
        }
        if (success) {
            results.onStringResult("");
        } else {
            results.onStringError(message);
        }
    }
}
