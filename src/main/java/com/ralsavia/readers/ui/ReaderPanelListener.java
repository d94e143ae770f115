/*
 * Callbacks for page position changes, a touch listener to install, and panels opening or closing.
 */
package com.ralsavia.readers.ui;

public interface ReaderPanelListener {

    void onPositionChanged(int currentPosition, boolean immediate);

    void setTouchListener(TocFragment listener);

    void onPanelOpened();

    void onPanelClosed();

}
