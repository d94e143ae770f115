package com.ralsavia.reader.fragment.archive.selection;

/**
 * Receives selection broadcasts from SelectionManager for a single row.
 */
public interface ItemSelectionListener {

    void onActiveChanged(boolean active);
    void setChecked(boolean checked);
}
