/*
 * Selectable archive entry whose constructor wraps the five given strings in a new FavoriteItem
 * stored in the inherited item field.
 */
package com.ralsavia.paperlitsp.presentation.view.fragment;

import com.ralsavia.reader.fragment.archive.SelectableItem;
import com.ralsavia.reader.model.favorites.FavoriteItem;

/**
 * POJO-like to map {@link FavoriteItem} to the archive.
 */

public class ItemArchiveSource extends SelectableItem<FavoriteItem> {

    public ItemArchiveSource(String id, String label, String previewUrl, String url, String header) {
        item = new FavoriteItem(id, label, previewUrl, url, header);
    }
}
