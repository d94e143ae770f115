/*
 * Button that takes its typeface from the application's ReaderHost, chosen by style. Every text it
 * is given passes through GreekAccentStripper, together with whether textAllCaps was set.
 */
package com.ralsavia.reader.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;

import com.ralsavia.reader.PPApplication;
import com.ralsavia.reader.ReaderHost;
import com.ralsavia.reader.support.GreekAccentStripper;

public class PPButton extends android.support.v7.widget.AppCompatButton {

	private ReaderHost appSettings;
	private boolean allCaps;

	public PPButton(Context context) {
		super(context);
		initialize(context, null);
	}

	public PPButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		initialize(context, attrs);
	}

	public PPButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initialize(context, attrs);
	}
	
	private void initialize(Context context, AttributeSet attrs) {
		if(!isInEditMode()) {
			appSettings = PPApplication.getInstance();

			readAllCapsAttribute(context, attrs);

			setPaintFlags(getPaintFlags() |
					Paint.SUBPIXEL_TEXT_FLAG);

		}

			// Applying the typeface again makes the override below swap in the host font for the
			// normal style.
			setTypeface(getTypeface(), Typeface.NORMAL);

	}
	
	/**
	 * The superclass constructor can call this before appSettings is set, so initialization
	 * happens on demand, reading textAllCaps only from the theme. The constructor's own initialize
	 * call then reads it again with the real attributes. The passed typeface is replaced by the
	 * host's font for the style.
	 */
	@Override
	public void setTypeface(Typeface tf, int style) {
		if (appSettings == null) {
			initialize(getContext(), null);
		}

		super.setTypeface(appSettings.getTypefaceById(style), style);
	}

	private void readAllCapsAttribute(Context context, AttributeSet attrs) {

		// Without an attribute set, textAllCaps comes from the theme, and a missing value reads as
		// false.
		TypedArray a = (attrs!=null) ? context.obtainStyledAttributes(attrs, new int[] {android.R.attr.textAllCaps}) : context.obtainStyledAttributes(new int[] {android.R.attr.textAllCaps});
		allCaps = a.getBoolean(0, false);
		a.recycle();
	}

	/**
	 * Returns if this button should be drawn in all caps.
	 * @return true if {@code textAllCaps} is supported and set, otherwise false
	 */
	@Override
	public boolean isAllCaps() {
		return getTransformationMethod() instanceof android.support.v7.text.AllCapsTransformationMethod;
	}

	/**
	 * Sets the text displayed in this button as an all caps text
	 * if the allCaps attribute is set.
	 */
	@Override
	public void setText(CharSequence text, BufferType type) {
		if (text != null) {
			GreekAccentStripper greekFilter = new GreekAccentStripper();
			text = greekFilter.strip(text.toString(), allCaps);
		}

		super.setText(text, type);
	}
}
