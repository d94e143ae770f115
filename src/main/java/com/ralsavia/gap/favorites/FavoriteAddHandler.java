/*
 * Adds a favorite, described by a JSON string from the page, to the front of the stored favorites
 * list. Each run loads the list from its own `FavoriteStore`, inserts the new item, and saves the
 * list straight back before replying with an empty string. Any parse failure leaves the store
 * untouched and sends the exception's message as an error.
 */
package com.ralsavia.gap.favorites;

import android.content.Context;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.ralsavia.reader.model.favorites.FavoriteItem;
import com.ralsavia.reader.model.favorites.FavoritesList;
import com.ralsavia.reader.model.favorites.store.FavoriteStore;
import com.ralsavia.reader.support.JsonResultListener;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Add a new favorite to the store.
 */
public class FavoriteAddHandler implements com.ralsavia.reader.webview.JsCommand {

    private final FavoriteStore favoritesStore;

    public FavoriteAddHandler() {
        // Each handler holds its own store object. The list is reloaded on every call rather than
        // kept in memory here.
        this.favoritesStore = new FavoriteStore();
    }

    @Override
    public void run(Context context, JSONArray args, JsonResultListener results) {
        FavoritesList favoritesList = favoritesStore.loadFavorites();
        try {
            // The argument is itself a JSON text that is parsed a second time, for example
            // `{"uniqueId":"u1","title":"T","imageUrl":"i"}`.
            String favoriteSting = args.getString(0);
            JSONObject json = new JSONObject(favoriteSting);
            // `uniqueId`, `title` and `imageUrl` are required. If any is missing, `JSONException`
            // is thrown before the list is changed or saved.
            String uniqueId = json.getString("uniqueId");
            String title = json.getString("title");
            String imageUrl = json.getString("imageUrl");

            // `subtitle` and `author` are optional. `optString` gives an empty string for an
            // absent key, so they are never null.
            String subtitle = json.optString("subtitle");
            String author = json.optString("author");

            FavoriteItem item = new FavoriteItem(uniqueId, title, subtitle, imageUrl, author);
            // Inserting at index 0 keeps the newest favorite first in the saved order.
            favoritesList.add(0, item);
            // Save it straight away
            favoritesStore.saveFavorites(favoritesList);
            results.onStringResult("");
        } catch (JSONException e) {
            ThrowableExtension.printStackTrace(e);
            results.onStringError(e.getMessage());
        }
    }
}
