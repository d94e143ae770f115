/*
 * Pauses the target overlay through pauseOverlay and passes the callback on; when no target is
 * found, nothing is paused.
 */
package com.ralsavia.folioreader.action;

import com.ralsavia.folioreader.overlay.OverlayData;
import com.ralsavia.reader.model.ResultCallback;

import org.w3c.dom.Element;

public class StopAction extends Action {

    public StopAction(OverlayData context, Element element) {
        super(context, element);
    }

    @Override
    protected void doAction(ResultCallback<Object> callback) {
        OverlayData target = findTarget();
        if (target != null) {
            target.pauseOverlay(callback);
        }
    }
}
