/*
 * Binds three views of a SubscriptionFragment layout. The constructor finds close and the two
 * subscription layouts by id in source and assigns them to the target's fields; unbind clears
 * those fields along with its own reference.
 */
package com.ralsavia.paperlitsp.presentation.view.fragment;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ralsavia.paperlitsp.R;

public class SubscriptionFragment_ViewBinding implements Unbinder {
    private SubscriptionFragment target;

    public SubscriptionFragment_ViewBinding(SubscriptionFragment target, View source) {
        this.target = target;

        // findRequiredViewAsType throws IllegalStateException when an id is missing from source or
        // the view has another type; the quoted field name goes into that message.
        target.close = Utils.findRequiredViewAsType(source, R.id.close, "field 'close'", ImageView.class);
        target.subscriptionsLayoutActive = Utils.findRequiredViewAsType(source, R.id.fragment_issue_subscriptions_layout_active, "field 'subscriptionsLayoutActive'", LinearLayout.class);
        target.subscriptionsNotActiveLayout = Utils.findRequiredViewAsType(source, R.id.fragment_issue_subscriptions_layout_not_active, "field 'subscriptionsNotActiveLayout'", LinearLayout.class);
    }

    @Override
    public void unbind() {
        SubscriptionFragment target = this.target;
        // A second unbind throws, since the first one nulls target.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.close = null;
        target.subscriptionsLayoutActive = null;
        target.subscriptionsNotActiveLayout = null;
    }
}
