/*
 * Holds one ItemSelectionListener per bound row and broadcasts activation changes and check-all
 * requests to them. The list is copy-on-write, so listeners may be added or cleared while a
 * broadcast is iterating. A broadcast then works on the snapshot taken when it began.
 */
package com.ralsavia.reader.fragment.archive.adapter;

import com.ralsavia.reader.fragment.archive.selection.ItemSelectionListener;

import java.util.concurrent.CopyOnWriteArrayList;

public class SelectionManager {

    private SelectionListener adapter;
    private volatile CopyOnWriteArrayList<ItemSelectionListener> listeners;

    public SelectionManager(SelectionListener adapter) {
        this.adapter = adapter;
        this.listeners = new CopyOnWriteArrayList<>();
    }

    public void addListener(ItemSelectionListener listener, int position) {
        // Duplicates are found with equals. Controllers are new objects on every bind, so in
        // practice each bind adds an entry.
        if (!listeners.contains(listener)) {
            int maxlen = listeners.size();
            // Positions past the end are clamped so add cannot throw. With 3 listeners and
            // position 7, the listener goes in at index 3.
            int index = position > maxlen ? maxlen : position;
            listeners.add(index, listener);
        }
    }

    void clearListeners() {
        this.listeners.clear();
    }

    public void refreshAll()
    {
        for (ItemSelectionListener listener : this.listeners) {
            if (listener != null)
                listener.onActiveChanged(adapter.isSelectionEnabled());
        }
    }

    public int setAllChecked(boolean selected) {
        int notifications = 0;
        for (ItemSelectionListener listener : this.listeners) {
            if (listener != null) {
                listener.setChecked(selected);
                notifications++;
           }
        }
        // Counts only the non-null listeners that were reached.
        return notifications;
    }

    public interface SelectionListener {
        boolean isSelectionEnabled();
        void onSelectionUpdated();
    }
}
