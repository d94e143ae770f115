/*
 * Adds the stopAtEnd and reverseDirection flags, both false by default, to actions that step
 * through a target's pages, and pauses the target when cancelled.
 */
package com.ralsavia.folioreader.action;

import com.ralsavia.folioreader.FolioItem;
import com.ralsavia.folioreader.helper.XmlUtils;

import org.w3c.dom.Element;

public abstract class DirectionalAction extends Action {
    private final boolean stopAtEnd;
    private boolean reverse;

    public DirectionalAction(FolioItem parent, Element element) {
        super(parent, element);

        stopAtEnd = XmlUtils.getBooleanAttribute(element, "stopAtEnd", false);
        reverse = XmlUtils.getBooleanAttribute(element, "reverseDirection", false);
    }

    public boolean isStopAtEnd() {
        return stopAtEnd;
    }

    public boolean isReverse() {
        return reverse;
    }

    /**
     * reverse stays mutable so subclasses can flip the direction after parsing.
     */
    protected void setReverse(boolean reverse) {
        this.reverse = reverse;
    }

    @Override
    public void cancel() {
        super.cancel();
        // Pauses with a null callback, so nothing is notified when the pause finishes.
        findTarget().pauseOverlay(null);
    }
}
