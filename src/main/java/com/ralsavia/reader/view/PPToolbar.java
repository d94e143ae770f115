/*
 * Tints icons in the toolbar's action menu. setIconTint stores the color and installs a listener
 * on each ActionMenuView child present at that moment. Every ImageView later added there gets a
 * SRC_IN filter and becomes icon, which applyIconTint can recolor again. Integer.MAX_VALUE means
 * no tint.
 */
package com.ralsavia.reader.view;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.ActionMenuView;
import android.support.v7.widget.Toolbar;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

public class PPToolbar extends Toolbar {

    private ImageView icon;
    private int tintColor;

    public PPToolbar(Context context) {
        super(context);
    }

    public PPToolbar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PPToolbar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setIconTint(int color) {
        tintColor = color;
        // Menu views attached after this call get no listener, and any hierarchy listener already
        // on a menu view is replaced.
        int len = getChildCount();
        View child;
        for (int i = 0; i < len; i++) {
            child = getChildAt(i);
            if (child instanceof ActionMenuView) {
                ((ActionMenuView) child).setOnHierarchyChangeListener(new TintHierarchyListener(color));
            }
        }
    }

    public void applyIconTint() {
        if (icon != null && tintColor != Integer.MAX_VALUE) {
            // SRC_IN keeps the drawable's shape and alpha and paints it in tintColor.
            icon.getDrawable().setColorFilter(tintColor, PorterDuff.Mode.SRC_IN);
        }
    }

    private class TintHierarchyListener implements ViewGroup.OnHierarchyChangeListener {

        private final int tintColor;

        public TintHierarchyListener(int color) {
            this.tintColor = color;
        }

        @Override
        public void onChildViewAdded(View parent, View child) {
            if (child instanceof ImageView) {
                // Each new ImageView replaces icon, so applyIconTint reaches only the most recent
                // one.
                icon = (ImageView) child;
                Drawable drawable = icon.getDrawable();
                if (tintColor != Integer.MAX_VALUE) {
                    drawable.setColorFilter(tintColor, PorterDuff.Mode.SRC_IN);
                }
            }
        }

        @Override
        public void onChildViewRemoved(View parent, View child) {
            // nothing to do
        }
    }

}
