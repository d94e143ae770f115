/*
 * Connects one row's selection model to its holder. Every change of checked state writes the item,
 * shows or hides the overlay and tells the selection callback. Clicks toggle selection only while
 * the callback reports selection as enabled. Turning selection off unchecks the row.
 */
package com.ralsavia.reader.fragment.archive.selection;

import android.view.View;

import com.ralsavia.reader.fragment.archive.SelectableItem;
import com.ralsavia.reader.fragment.archive.adapter.ArchiveItem;
import com.ralsavia.reader.fragment.archive.adapter.SelectionManager;

public class ItemSelectionController implements ItemSelectionListener {

    private ArchiveItem holder;
    private SelectionManager.SelectionListener selectionCallback;
    private SelectableItem item;

    public ItemSelectionController(ArchiveItem holder, SelectionManager.SelectionListener selectionCallback, SelectableItem item)
    {
        this.holder = holder;
        this.selectionCallback = selectionCallback;
        this.item = item;
    }

    public boolean toggleOnClick(View target)
    {
        boolean notifyParent = false;
        // When selection is off the click does nothing, and the false return tells the caller it
        // was not handled.
        if (selectionCallback.isSelectionEnabled()) {
            notifyParent = true;
            setChecked(!item.getSelected());
        }
        return notifyParent;
    }

    @Override
    public void onActiveChanged(boolean active) {
        // Activating selection changes nothing here. Only deactivation clears the row.
        if (!active) {
            this.holder.setSelectionVisible(false);
            setChecked(false);
        }
    }

    @Override
    public void setChecked(boolean checked) {
        item.setSelected(checked);
        this.holder.setSelectionVisible(checked);
        // This is called on every change, so setAllChecked over n listeners triggers n updates.
        this.selectionCallback.onSelectionUpdated();
    };
}
