/*
 * Finds the action's target and, when it is a PageSource, asks it to render the neighbouring page
 * with the target's transition duration and the stop-at-end flag.
 */
package com.ralsavia.folioreader.action;

import com.ralsavia.folioreader.overlay.OverlayData;
import com.ralsavia.folioreader.view.PageSource;
import com.ralsavia.reader.logging.DebugChecks;
import com.ralsavia.reader.model.ResultCallback;

import org.w3c.dom.Element;

/**
 * Steps a PageSource target one page backward, or forward when reverseDirection is set.
 */
public class PrevStateAction extends DirectionalAction {

    /**
     * Package-private, so only code in this package creates it.
     */
    PrevStateAction(OverlayData context, Element element) {
        super(context, element);
    }

    @Override
    protected void doAction(final ResultCallback<Object> callback) {
        OverlayData target = findTarget();
        DebugChecks.assertNotNullWithMessage(target, "StateActionData.SetPreviousState - can't find action target");
        // A target that is null or not a PageSource is passed over here, and the debug assertion
        // only reports a missing one; isReverse is negated before it is passed to renderPage.
        if (target instanceof PageSource) {
            ((PageSource) target).renderPage(!isReverse(), isStopAtEnd(), target.getStateTransitionDuration(), callback);
        }
    }
}
