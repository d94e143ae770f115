/*
 * Renders the next page of a PageSource target, in the direction and with the stop rule taken from
 * DirectionalAction.
 */
package com.ralsavia.folioreader.action;

import com.ralsavia.folioreader.overlay.OverlayData;
import com.ralsavia.folioreader.view.PageSource;
import com.ralsavia.reader.logging.DebugChecks;
import com.ralsavia.reader.model.ResultCallback;

import org.w3c.dom.Element;

public class NextStateAction extends DirectionalAction {

    NextStateAction(OverlayData context, Element element) {
        super(context, element);

    }

    @Override
    protected void doAction(final ResultCallback<Object> callback) {
        OverlayData target = findTarget();
        DebugChecks.assertNotNullWithMessage(target, "StateActionData.SetFollowingState - can't find action target");
        if (target != null && target instanceof PageSource) {
            PageSource pageSource = (PageSource) target;
            // Always uses the target's own state transition duration, since this action reads no
            // duration attribute; the callback passes straight to the page source.
            pageSource.renderPage(isReverse(), isStopAtEnd(), target.getStateTransitionDuration(), callback);
        }
    }
}
