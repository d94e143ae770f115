/*
 * Contract for an object that takes a bound value and exposes the view that shows it.
 */
package com.ralsavia.paperlitcore.configuration;

import android.view.View;

public interface ConfigHolder {

    void bind(Object obj);

    View getView();

}
