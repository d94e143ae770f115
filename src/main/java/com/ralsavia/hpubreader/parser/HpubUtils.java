package com.ralsavia.hpubreader.parser;

import android.text.TextUtils;
import android.util.Log;

import com.ralsavia.reader.model.favorites.FavoriteItem;
import com.ralsavia.reader.model.favorites.FavoritesList;

import java.util.Iterator;
import java.util.List;

/**
 * An utility class
 */
public class HpubUtils {

    public static final String TAG = HpubUtils.class.getSimpleName();

    /**
     * Builds the path to a page thumbnail; every "html" in the result becomes "jpg".
     * @param path: the base path
     * @param filename: the file name
     * @return the complete path to the thumbnail
     */
    public static String buildThumbnailPath(String path, String filename) {
        // replace swaps every occurrence, not just the extension. Path "/x/" with "p1.html" gives
        // "/x/assets/images/pagethumb_p1.jpg", but a directory named "html" would also become
        // "jpg". The path must end with a separator.
        return (path + "assets/images/pagethumb_" + filename).replace("html", "jpg");
    }
    
	/**
	 * Finds and returns the {@link com.ralsavia.reader.model.favorites.FavoriteItem}
     * which is bookmark for the given position
	 * @param favorites a {@link FavoritesList} containing favorite items
	 * @param position the position for whom it looks for a bookmark
	 * @return a {@link FavoriteItem} if the this position bookmark found in the list, otherwise null
	 */
	public static FavoriteItem findBookmark(List<FavoriteItem> favorites, String position) {
        // Returns the first item whose unique id matches; later duplicates are ignored.
        // TextUtils.equals treats two nulls as equal, so a null position matches an item with a
        // null id.
        FavoriteItem bookmark = null;
        Iterator<FavoriteItem> iterator = favorites.iterator();

        while (iterator.hasNext()) {
            FavoriteItem item = iterator.next();
            if (TextUtils.equals(item.getUniqueId(), position)) {
                bookmark = item;
                Log.d(TAG, "loadCurrentPageBookmark: bookmark FOUND!");
                break;
            }
        }
        return bookmark;
	}
}
