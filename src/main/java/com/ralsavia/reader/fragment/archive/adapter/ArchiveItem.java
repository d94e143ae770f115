/*
 * Defines what the adapter needs from a row holder: its view, recycling, binding to a selectable
 * item with its controller and callbacks, and showing the checked or selection state.
 * ArchiveAdapter casts every holder to this type.
 */
package com.ralsavia.reader.fragment.archive.adapter;

import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.ralsavia.reader.fragment.archive.SelectableItem;
import com.ralsavia.reader.fragment.archive.selection.ItemSelectionController;

public interface ArchiveItem<T> {

    View getView();

    void recycle();

    void bind(SelectableItem<T> item, int position, boolean selectable, ItemSelectionController controller,
              ItemActions callbacks, FragmentActivity fragmentManager);

    void setChecked(boolean checked);

    void setSelectionVisible(boolean visible);
}
