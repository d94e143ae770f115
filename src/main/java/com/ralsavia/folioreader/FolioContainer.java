/*
 * Exposes an item's children so FolioItem tree walks can descend.
 */
package com.ralsavia.folioreader;

import java.util.List;

public interface FolioContainer {
	List<? extends FolioItem> getChildren();
}
