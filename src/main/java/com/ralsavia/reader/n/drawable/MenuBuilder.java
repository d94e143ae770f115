/*
 * Contract for filling an Android Menu from a configuration, theme and media sizes, returning
 * StringPair entries in an int-keyed SparseArray.
 */
package com.ralsavia.reader.n.drawable;

import android.app.Activity;
import android.util.SparseArray;
import android.view.Menu;

import com.ralsavia.reader.model.PPConfiguration;
import com.ralsavia.reader.support.StringPair;

public interface MenuBuilder {

	public SparseArray<StringPair> build(Menu menu, PPConfiguration configuration, Activity activity,
									  String theme, int mediaWidth, int mediaHeight, int imageDensity, boolean isPdf);
}
