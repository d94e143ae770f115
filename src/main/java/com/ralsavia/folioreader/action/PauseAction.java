/*
 * Hides the target overlay through hideOverlay, passing the callback through, and reports a
 * missing target through assertCondition.
 */
package com.ralsavia.folioreader.action;

import com.ralsavia.folioreader.overlay.OverlayData;
import com.ralsavia.reader.model.ResultCallback;

import org.w3c.dom.Element;

public class PauseAction extends Action {

    public PauseAction(OverlayData context, Element element) {
        super(context, element);
    }

    @Override
    protected void doAction(ResultCallback<Object> callback) {
        OverlayData target = findTarget();
        assertCondition(target != null, String.format("PauseActionData.DoAction - can't find target '%s'", getTargetName()));
        // When no target is found, nothing is hidden.
        if (target != null) {
            target.hideOverlay(callback);
        }
    }
}
