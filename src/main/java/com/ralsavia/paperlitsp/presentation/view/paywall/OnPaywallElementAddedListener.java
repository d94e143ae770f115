/*
 * Callback receiving a CollapsibleElementView through its single method, for paywall element
 * additions.
 */
package com.ralsavia.paperlitsp.presentation.view.paywall;

import com.ralsavia.paperlitsp.presentation.view.CollapsibleElementView;

public interface OnPaywallElementAddedListener {
    void onElementAdded(CollapsibleElementView view);
}
