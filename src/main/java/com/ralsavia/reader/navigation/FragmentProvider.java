/*
 * Contract for supplying a fragment for each position, together with the total count.
 */
package com.ralsavia.reader.navigation;

import android.support.v4.app.Fragment;

/**
 * A pager adapter that serves one fragment per position.
 */
public interface FragmentProvider {

    Fragment getItem(int position);

    int getCount();
}
