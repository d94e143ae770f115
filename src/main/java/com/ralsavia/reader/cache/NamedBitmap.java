/*
 * Immutable pair of a name and a Bitmap, both set at construction and only read afterwards.
 */
package com.ralsavia.reader.cache;

import android.graphics.Bitmap;

/**
 * Holds a bitmap together with its name
 */
public class NamedBitmap {
	private final String name;
	private final Bitmap bitmap;

	public NamedBitmap(String name, Bitmap bitmap) {
		this.name = name;
		this.bitmap = bitmap;
	}

	public String getName() {
		return name;
	}

	public Bitmap getBitmap() {
		return bitmap;
	}


}
