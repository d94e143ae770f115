/*
 * Sidebar item label whose size and font come from the newsstand configuration. Each constructor
 * runs init, which enables subpixel text and applies newsstand-sidebar-item-font-size when set.
 * setTypeface discards the passed typeface and uses the custom font for the
 * newsstand-sidebar-item-font-url key, keeping only the style.
 */
package com.ralsavia.reader.view;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

import com.ralsavia.reader.PPApplication;
import com.ralsavia.reader.model.PPConfiguration;

public class PPItemTextView extends TextView {

    private PPApplication app;

    public PPItemTextView(Context context) {
        super(context);
        init(context);
    }

    public PPItemTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public PPItemTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        app = (PPApplication) context.getApplicationContext();
        setPaintFlags(getPaintFlags() | Paint.SUBPIXEL_TEXT_FLAG);

        String fontSize = PPConfiguration.getInstance().getConfiguration("newsstand-sidebar-item-font-size");

        if (!TextUtils.isEmpty(fontSize)) {
            setTextSize(Float.parseFloat(fontSize));
        }
    }

    @Override
    public void setTypeface(Typeface tf, int style) {
        // TextView's constructor may call setTypeface before this class's init has run, so app can
        // still be null here.
        if (app == null) {
            init(getContext());
        }

        super.setTypeface(app.getCustomFont("newsstand-sidebar-item-font-url"), style);
    }
}
