/*
 * Root layout that asks its AbstractWebActivity to resize the window after every layout pass;
 * inflating it with any other context makes onLayout throw ClassCastException.
 */
package com.ralsavia.reader.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.ralsavia.reader.activity.AbstractWebActivity;

public class PPWebViewActivityRelativeLayout extends RelativeLayout {

    public PPWebViewActivityRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);

        ((AbstractWebActivity) getContext()).resizeWindow();
    }
}
