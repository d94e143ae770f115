/*
 * Sends the attr and value attributes as an event to the target overlay, with the action's
 * callback, and reports a missing target through assertCondition.
 */
package com.ralsavia.folioreader.action;

import android.text.TextUtils;

import com.ralsavia.folioreader.overlay.OverlayData;
import com.ralsavia.reader.model.ResultCallback;

import org.w3c.dom.Element;

public class SetAction extends Action {

    String attribute;
    String value;

    public SetAction(OverlayData context, Element element) {
        super(context, element);
        attribute = element.getAttribute("attr");
        value = element.getAttribute("value");
    }

    @Override
    protected void doAction(ResultCallback<Object> callback) {
        // When either attribute is missing, getAttribute gives an empty string, so an absent or
        // empty attr or value dispatches no event.
        if (!TextUtils.isEmpty(attribute) && !TextUtils.isEmpty(value)) {
            OverlayData target = findTarget();
            assertCondition(target != null, String.format("SetActionData.DoAction - can't find target '%s'", getTargetName()));
            if (target != null) {
                target.dispatchEvent(attribute, value, callback);
            }
        }
    }
}
