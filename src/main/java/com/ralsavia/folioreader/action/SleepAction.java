/*
 * Reads the time attribute, default 0.0, and for a positive time passes it with the callback to
 * the target's setOpacity; a missing target is reported through assertCondition.
 */
package com.ralsavia.folioreader.action;

import com.ralsavia.folioreader.helper.XmlUtils;
import com.ralsavia.folioreader.overlay.OverlayData;
import com.ralsavia.reader.model.ResultCallback;

import org.w3c.dom.Element;

public class SleepAction extends Action {
    private final float time;

    public SleepAction(OverlayData context, Element element) {
        super(context, element);
        time = (float) XmlUtils.getDoubleAttribute(element, "time", 0.0);
    }

    @Override
    protected void doAction(ResultCallback<Object> callback) {
        // A time of zero or below does nothing.
        if (time > 0) {
            OverlayData target = findTarget();
            assertCondition(target != null, String.format("SleepActionData.DoAction - can't find target '%s'", getTargetName()));
            if (target != null) {
                target.setOpacity(time, callback);
            }
        }
    }
}
