/*
 * Supplies one shared Typeface for the app: a custom font when the assets hold
 * fonts/custom-font.ttf, otherwise the platform default. The choice is made once, on the first
 * call to getInstance, and kept for the life of the process.
 */
package com.ralsavia.paperlitcore.util;

import android.content.Context;
import android.graphics.Typeface;

import java.io.IOException;
import java.util.Arrays;

public class FontManager {

	private Typeface typeface;
	private boolean customFontLoaded = false;

	private static FontManager instance;

	public static FontManager getInstance(Context context) {
		if (instance == null) {
			// The context passed on the first call decides the font; later contexts are ignored.
			instance = new FontManager().loadTypeface(context);
		}
		return instance;
	}

	private FontManager loadTypeface(Context context) {
		if (typeface == null) {
			Typeface tempTypeface = Typeface.DEFAULT;
			if (hasCustomFontFile(context)) {
				customFontLoaded = true;
				tempTypeface = createCustomTypeface(context);
			}
			this.typeface = tempTypeface;
		}
		return this;
	}

	public Typeface getTypeface() {
		return typeface;
	}

	public boolean isCustomFontLoaded() {
		return customFontLoaded;
	}

	private boolean hasCustomFontFile(Context context) {
		boolean hasCustomFont = false;

		try {
			String[] fileList = context.getResources().getAssets().list("fonts");
			// Only the exact file name custom-font.ttf in the fonts asset folder counts.
			if (Arrays.asList(fileList).contains("custom-font.ttf"))
				hasCustomFont = true;
		} catch (IOException e) {
			com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
		}

		return hasCustomFont;
	}

	private Typeface createCustomTypeface(Context context) {
		return Typeface.createFromAsset(context.getAssets(), "fonts/custom-font.ttf");
	}
}
