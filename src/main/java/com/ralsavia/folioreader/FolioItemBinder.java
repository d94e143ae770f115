/*
 * Lets code outside the item set the tracker that items use as binding.
 */
package com.ralsavia.folioreader;

import com.ralsavia.reader.tracking.EventTracker;

public final class FolioItemBinder {
    public static void setFolioBinding(FolioItem item, EventTracker binding) {
        item.binding = binding;
    }
}
