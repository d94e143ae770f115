/*
 * Layout-change callback; the bounds arrive in the order left, right, top, bottom.
 */
package com.ralsavia.reader.support;

import android.view.View;

public interface ViewLayoutListener {

	public void onLayoutChanged(View widget, int left, int right, int top, int bottom);

}
