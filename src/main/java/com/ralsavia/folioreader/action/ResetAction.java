/*
 * Resets the target overlay through resetOverlay, passing the callback on, then logs the target. A
 * missing target is reported through assertCondition, and then nothing is reset.
 */
package com.ralsavia.folioreader.action;

import com.ralsavia.folioreader.overlay.OverlayData;
import com.ralsavia.reader.logging.Logger;
import com.ralsavia.reader.model.ResultCallback;

import org.w3c.dom.Element;

public class ResetAction extends Action {

    public ResetAction(OverlayData context, Element element) {
        super(context, element);
    }

    @Override
    protected void doAction(ResultCallback<Object> callback) {
        OverlayData target = findTarget();
        assertCondition(target != null, String.format("ResetActionData.DoAction - can't find target '%s'", getTargetName()));
        if (target != null) {
            target.resetOverlay(callback);
            Logger.debug(String.format("ResetActionData.DoAction - target: %s %s", target, target.toString()));
        }
    }
}
