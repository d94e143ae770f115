/*
 * Callback surface for a view that lays out indexed configuration items: each setItem method hands
 * over one kind of widget for the item at an index, and FirebaseCallback events arrive through the
 * inherited interface.
 */
package com.ralsavia.paperlitcore.configuration;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralsavia.paperlitcore.ui.web.ArticleView;
import com.ralsavia.reader.service.firebase.FirebaseCallback;

public interface ConfigItemsView extends FirebaseCallback {

    void setItemView(int index, View v);

    void setItemImage(int index, ImageView v);

    void setItemText(int index, TextView tv);

    void setItemLabel(int index, TextView tv);

    void setItemHolder(int index, ConfigHolder holder);

    void setItemDisplay(int index, ArticleView display);

    void unregisterView(View v);

    void clear();

    void unregisterChildViews(View v);

    void showMessage(String msg);

}
