/*
 * Keeps favorites in a copy-on-write list that is loaded from, and written to, a JSON document
 * with a "Favorites" array and an "Update" counter. contains and remove match items by unique id,
 * not by equals. toJson writes the counter one higher than the loaded value, together with a
 * timestamp.
 */
package com.ralsavia.reader.model.favorites;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Bookmark list is saved on PPBookmarks.json
 */
public class FavoritesList extends CopyOnWriteArrayList<FavoriteItem> {
    /**
     * No Locale is passed, so day and month names follow the device's default locale.
     */
    private final SimpleDateFormat dateFormat = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss zzz");
    private int updateVersion = 0;

    public FavoritesList(int updateVersion) {
        this.updateVersion = updateVersion;
    }

    /**
     * The document must hold an integer "Update" and a "Favorites" array of objects. Each object
     * goes through FavoriteItem's JSON constructor, so one entry without issuePreview makes the
     * whole load throw.
     */
    public FavoritesList(String bookmarks) throws JSONException {
        JSONObject jsonObject = new JSONObject(bookmarks);
        setUpdateVersion(jsonObject.getInt("Update"));

        JSONArray items = (JSONArray) jsonObject.get("Favorites");
        for (int i = 0; i < items.length(); i++) {
            this.add(new FavoriteItem((JSONObject) items.get(i)));
        }
    }

    public void setUpdateVersion(int updateVersion) {
        this.updateVersion = updateVersion;
    }

    @Override
    public boolean contains(Object o) {
        FavoriteItem item = (FavoriteItem) o;
        boolean result = false;
        for (FavoriteItem favorite : this) {
            // Compares unique ids only. o must be a FavoriteItem, or the cast throws.
            result = favorite.getUniqueId().equals(item.getUniqueId()) ? true : result;
        }
        return result;
    }

    @Override
    public boolean remove(Object o) {
        FavoriteItem item = (FavoriteItem) o;
        boolean result = false;
        // The loop iterates over a snapshot of the array, so removing inside it does not disturb
        // the iteration. Every item with a matching id is removed, and the result reflects the
        // last match.
        for (FavoriteItem favorite : this) {
            result = favorite.getUniqueId().equals(item.getUniqueId())
                    ? super.remove(favorite)
                    : result;
        }
        return result;
    }

    @Override
    public String toString() {
        JSONObject json = toJson();
        return json == null ? super.toString() : json.toString();
    }

    public boolean removeByUniqueId(String uniqueId) {
        // The temporary item is built from the id, so the id must parse under FavoriteItem's URI
        // constructor: at least three path segments, with a numeric third.
        return this.remove(new FavoriteItem(uniqueId, "", "", "", ""));
    }

    public JSONObject toJson() {
        JSONObject content = new JSONObject();
        try {
            JSONArray items = new JSONArray();
            for (FavoriteItem item : this) {
                items.put(item.toJson());
            }

            content.put("Favorites", items);
            // Example: a list loaded with Update 4 writes 5. The field itself is not changed, so
            // writing twice without reloading writes 5 both times.
            content.put("Update", this.updateVersion + 1);
            content.put("UpdatedOn", dateFormat.format(new Date()));
        } catch (JSONException e) {
            ThrowableExtension.printStackTrace(e);

        }
        return content;
    }
}
