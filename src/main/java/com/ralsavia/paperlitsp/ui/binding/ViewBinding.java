package com.ralsavia.paperlitsp.ui.binding;

import android.view.View;

import com.ralsavia.paperlitcore.configuration.ConfigHolder;

/**
 * A holder bound to one view. Equality is by that view, so any two bindings of the same view are
 * equal.
 */
public abstract class ViewBinding implements ConfigHolder {

    private View view;

    public ViewBinding(View view) {
        this.view = view;
    }

    @Override
    public View getView() {
        return view;
    }

    /**
     * hashCode is not overridden, so this equality is suited to list lookups, not hashed
     * collections.
     */
    @Override
    public boolean equals(Object o) {
        if(o == this) {
            return true;
        } else if(o == null || !(o instanceof ViewBinding)) {
            return false;
        }
        // Get the view corresponding to the object to compare.
        View view = ((ViewBinding)o).getView();
        // If that view is not null compare it with this one.
        return view != null && view.equals(this.view);
    }
}
