/*
 * Button with a rounded-rectangle background built from fill and stroke colours, plus a text
 * colour. initialize rebuilds all of them whenever setColors changes them. The typeface always
 * comes from the application's font for the given style.
 */
package com.ralsavia.reader.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.shapes.RoundRectShape;
import android.util.AttributeSet;
import android.widget.Button;

import com.ralsavia.reader.PPApplication;
import com.ralsavia.reader.support.BorderedShapeDrawable;

public class PPButtonFilled extends Button {
	private int strokeColor = Color.LTGRAY;
	private int fillColor = Color.GRAY;
	private int textColor = Color.LTGRAY;

	public PPButtonFilled(Context context) {
		super(context);
		
		initialize();
	}

	public PPButtonFilled(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		initialize();
	}

	public PPButtonFilled(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		
		initialize();
	}
	
	public void setColors(int fillColor, int strokeColor, int textColor) {
		this.strokeColor = strokeColor;
		this.fillColor = fillColor;
		this.textColor = textColor;
		
		initialize();
	}
	
	private void initialize() {
		setPaintFlags(getPaintFlags() | 
					  Paint.SUBPIXEL_TEXT_FLAG);
		
		// The array holds x and y radii for each of the four corners, so every corner is rounded
		// by 5 pixels. setColors creates a new drawable here rather than recolouring the old one.
		BorderedShapeDrawable d = new BorderedShapeDrawable(
				new RoundRectShape(new float[]{5,5,5,5,5,5,5,5}, null, null), fillColor, strokeColor, 1);
		
		setBackgroundDrawable(d);
		setTextColor(textColor);
	}
	
	@Override
	public void setTypeface(Typeface tf, int style) {
		// The requested typeface is ignored; only the style chooses the font.
		super.setTypeface(PPApplication.getInstance().getTypefaceById(style), style);
	}
}
