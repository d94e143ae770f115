/*
 * Reads the stored favorites and replies with them as a JSON object. The object holds a single
 * "favorites" array in list order, for example
 * `{"favorites":[{"uniqueId":"u1","title":"T",...}]}`. An empty list gives `{"favorites":[]}`. If
 * building fails, the exception's message is sent as an error and no partial list is returned.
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
 * Returns the favorites list from the store.
 */
public class FavoritesListHandler implements com.ralsavia.reader.webview.JsCommand {

    private final FavoriteStore favoritesStore;

    public FavoritesListHandler() {
        // Each handler owns a separate store object, and the list is loaded fresh on every run.
        this.favoritesStore = new FavoriteStore();
    }

    @Override
    public void run(Context context, JSONArray args, JsonResultListener results) {
        FavoritesList favoritesList = favoritesStore.loadFavorites();
        JSONObject retList = new JSONObject();
        JSONArray allFavorites = new JSONArray();
        try {
            for (FavoriteItem favoriteItem : favoritesList) {
                // `JSONObject.put` with a null value removes the key, so a favorite with a null
                // subtitle or author is sent without that field. It does not get a JSON null.
                JSONObject json = new JSONObject();
                json.put("uniqueId", favoriteItem.getUniqueId());
                json.put("title", favoriteItem.getTitle());
                json.put("subtitle", favoriteItem.getSubtitle());
                json.put("author", favoriteItem.getAuthor());
                json.put("imageUrl", favoriteItem.getImageUrl());
                allFavorites.put(json);
            }
            // The array is wrapped in an object under "favorites", so the page reads a field
            // rather than getting a bare array.
            retList.put("favorites", allFavorites);
            results.onObjectResult(retList);
        } catch (JSONException e) {
            ThrowableExtension.printStackTrace(e);
            results.onStringError(e.getMessage());
        }
    }
}
