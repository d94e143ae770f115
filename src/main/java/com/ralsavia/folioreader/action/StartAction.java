/*
 * Plays the target overlay through playIfVisible, passing the callback and a stopAtEnd flag that
 * defaults to true, unlike the false default in DirectionalAction. A missing target is reported
 * through assertCondition, and then nothing plays.
 */
package com.ralsavia.folioreader.action;

import com.ralsavia.folioreader.helper.XmlUtils;
import com.ralsavia.folioreader.overlay.OverlayData;
import com.ralsavia.reader.model.ResultCallback;

import org.w3c.dom.Element;

public class StartAction extends Action {
    private final boolean stopAtEnd;

    public StartAction(OverlayData context, Element element) {
        super(context, element);
        stopAtEnd = XmlUtils.getBooleanAttribute(element, "stopAtEnd", true);
    }

    @Override
    protected void doAction(ResultCallback<Object> callback) {
        OverlayData target = findTarget();
        assertCondition(target != null, String.format("StartActionData.DoAction - can't find target '%s'", getTargetName()));
        if (target != null) {
            target.playIfVisible(callback, stopAtEnd);
        }
    }
}
