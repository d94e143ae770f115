/*
 * Subclasses the platform ScaleGestureDetector without adding behaviour; ContentSource builds one
 * per page.
 */
package com.ralsavia.folioreader.gesture;

import android.content.Context;
import android.view.ScaleGestureDetector;

/**
 * The pinch detector of a content stack.
 */
public class ScaleDetector extends ScaleGestureDetector {

	public ScaleDetector(Context context, OnScaleGestureListener listener) {
		super(context, listener);
	}
}
