/*
 * Text view that gets its font from the application's ReaderHost by style and passes its text
 * through GreekAccentStripper, telling it whether textAllCaps is on. init runs from each
 * constructor except in layout previews. setTypeface also runs init early when the superclass
 * constructor calls setTypeface first.
 */
package com.ralsavia.reader.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

import com.ralsavia.reader.PPApplication;
import com.ralsavia.reader.ReaderHost;
import com.ralsavia.reader.support.GreekAccentStripper;

public class PPTextView extends AppCompatTextView {

    private ReaderHost fontHelper;

    private boolean allCaps;

    public PPTextView(Context context) {
        super(context);
        init(context, null);
    }

    public PPTextView(Context context, AttributeSet attrs) {
        super(context, attrs);

        init(context, attrs);
    }

    public PPTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {

        if (isInEditMode()) {
            return;
        }

        fontHelper = PPApplication.getInstance();

        readAllCapsAttribute(context, attrs);

        // enables font smoothing
        setPaintFlags(getPaintFlags() | Paint.SUBPIXEL_TEXT_FLAG);

        // Re-applies the current style so the overridden setTypeface swaps in the host font; a
        // bold style asks getTypefaceById for Typeface.BOLD.
        setTypeface(getTypeface(), getTypeface() != null ? getTypeface().getStyle() : Typeface.NORMAL);
    }

    private void readAllCapsAttribute(Context context, AttributeSet attrs) {
        TypedArray a;
        if (attrs != null) {
            a = context.obtainStyledAttributes(attrs, new int[]{android.R.attr.textAllCaps});
        } else {
            // Without attrs the value comes from the theme; index 0 below is the one attribute
            // requested.
            a = context.obtainStyledAttributes(new int[]{android.R.attr.textAllCaps});
        }
        allCaps = a.getBoolean(0, false);
        a.recycle();
    }

    @Override
    public void setTypeface(Typeface tf, int style) {
        if (fontHelper == null) {
            init(getContext(), null);
        }
        // The passed typeface is ignored, and only the style chooses the font.
        super.setTypeface(fontHelper.getTypefaceById(style), style);
    }

    @Override
    public void setText(CharSequence text, BufferType type) {

        if (text != null) {
            // Converting to String drops any spans, so styled text reaches the screen plain.
            CharSequence textToDraw = new GreekAccentStripper().strip(text.toString(), allCaps);
            super.setText(textToDraw, type);
        } else {
            super.setText(text, type);
        }
    }

}
