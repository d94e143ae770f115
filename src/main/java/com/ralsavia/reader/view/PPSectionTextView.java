/*
 * Sidebar section label whose size and font come from the newsstand configuration. Each
 * constructor runs init, which enables subpixel text and applies
 * newsstand-sidebar-section-font-size when set. setTypeface ignores the passed typeface and uses
 * the custom font for the newsstand-sidebar-section-font-url key with the requested style.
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

public class PPSectionTextView extends TextView {

    private PPApplication app;

    public PPSectionTextView(Context context) {
        super(context);
        init(context);
    }

    public PPSectionTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public PPSectionTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        app = (PPApplication) context.getApplicationContext();
        setPaintFlags(getPaintFlags() | Paint.SUBPIXEL_TEXT_FLAG);

        String fontSize = PPConfiguration.getInstance().getConfiguration("newsstand-sidebar-section-font-size");
        if (!TextUtils.isEmpty(fontSize)) {
            // setTextSize takes the value as scaled pixels; a non-numeric value throws
            // NumberFormatException from the constructor.
            setTextSize(Float.parseFloat(fontSize));
        }
    }

    @Override
    public void setTypeface(Typeface tf, int style) {
        if (app == null) {
            init(getContext());
        }

        super.setTypeface(app.getCustomFont("newsstand-sidebar-section-font-url"), style);
    }
}
