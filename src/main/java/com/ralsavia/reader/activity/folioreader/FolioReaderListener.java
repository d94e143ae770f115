/*
 * Single callback that carries the new orientation value to the registered listener.
 */
package com.ralsavia.reader.activity.folioreader;

/**
 * One-shot listener told by the host about the next orientation change of the folio reader.
 */
public interface FolioReaderListener {

    void onOrientationChanged(int orientation);
}
