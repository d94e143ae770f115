/*
 * Moves a PageSource target to the page named by the required state attribute, using the optional
 * transition duration or else the target's own.
 */
package com.ralsavia.folioreader.action;

import com.ralsavia.folioreader.helper.XmlUtils;
import com.ralsavia.folioreader.overlay.OverlayData;
import com.ralsavia.folioreader.view.PageSource;
import com.ralsavia.reader.model.ResultCallback;

import org.w3c.dom.Element;

public class ChangeStateAction extends Action {
    private final String state;
    private final String transitionDuration;

    ChangeStateAction(OverlayData context, Element element) {
        super(context, element);
        state = element.getAttribute("state");
        assertTrue(!XmlUtils.isBlank(state));
        // Upper-casing leaves plain decimals unchanged, and an empty attribute makes parseDuration
        // use the target's duration.
        transitionDuration = element.getAttribute(durationAttribute).toUpperCase();
    }

    @Override
    protected void doAction(ResultCallback<Object> callback) {
        OverlayData target = findTarget();
        // Only a target that is a PageSource is acted on.
        if (target != null && target instanceof PageSource) {
            PageSource pageSource = (PageSource) target;
            pageSource.loadPage(state, parseDuration(transitionDuration), callback);
        }
    }
}
