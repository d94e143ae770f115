/*
 * Shows archive items in a RecyclerView and tracks which of them the user has selected. Each bind
 * does three things: it wraps the holder and its ItemArchiveSource in an ItemSelectionController
 * registered with the SelectionManager by position, it asks the UriArchiveFactory for the item's
 * ItemActions, and it tags the item view with a slash-joined key. Selection flags live on the
 * ItemArchiveSource objects, so countSelected, toggleSelectAll and getSelectedItems all read and
 * write the shared items list. resetSelection and toggleSelectAll also push changes through the
 * SelectionManager.
 */
package com.ralsavia.paperlitsp.presentation.view.adapter;

import android.graphics.drawable.Drawable;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ralsavia.paperlitsp.R;
import com.ralsavia.paperlitsp.presentation.view.fragment.ArchiveIssueSelectionFragment;
import com.ralsavia.paperlitsp.presentation.view.fragment.ItemArchiveSource;
import com.ralsavia.paperlitsp.presentation.view.fragment.UriArchiveFactory;
import com.ralsavia.reader.fragment.archive.ArchiveLayout;
import com.ralsavia.reader.fragment.archive.adapter.ArchiveAdapterHost;
import com.ralsavia.reader.fragment.archive.adapter.ArchiveItem;
import com.ralsavia.reader.fragment.archive.adapter.ItemActions;
import com.ralsavia.reader.fragment.archive.adapter.SelectionManager;
import com.ralsavia.reader.fragment.archive.selection.ItemSelectionController;
import com.ralsavia.reader.support.CompatUtils;
import com.ralsavia.reader.support.RalsaviaUtilities;
import com.ralsavia.reader.n.drawable.BitmapDrawableLoader;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Implements ArchiveAdapterHost so each holder can read the shared check icon, dim color and image
 * width from the adapter.
 */
public class ArchiveIssueAdapter extends RecyclerView.Adapter implements ArchiveAdapterHost {

    /**
     * Every holder made by onCreateViewHolder, in creation order; it is only added to, so
     * selectIssue reaches recycled and visible holders alike.
     */
    private List<LocalIssueViewHolder> holders;
    private UriArchiveFactory holderFactory;
    /**
     * Backing list shared with the caller; selection flags are read and written on these objects
     * directly.
     */
    private CopyOnWriteArrayList<ItemArchiveSource> items;
    private Drawable checkIcon;
    private ArchiveIssueSelectionFragment fragment;
    private ArchiveLayout archiveFragment;
    private boolean checkable;
    private SelectionManager selectionManager;
    private int grayColor;
    private FragmentActivity host;

    public ArchiveIssueAdapter(ArchiveIssueSelectionFragment fragment, ArchiveLayout archiveFragment,
                               CopyOnWriteArrayList<ItemArchiveSource> items, UriArchiveFactory factory, boolean checkable, FragmentActivity host) {
        this.fragment = fragment;
        this.archiveFragment = archiveFragment;
        this.items = items;
        this.holderFactory = factory;
        this.checkable = checkable;
        String filename = RalsaviaUtilities.getHomeFolderPath() + "/assets/check.png";
        // The icon is loaded once per adapter from a file under the home folder and shared by all
        // holders through getCheckIcon.
        this.checkIcon = new BitmapDrawableLoader(fragment.getResources(), fragment.getActivity().getAssets()).loadFromPath(filename, 24);
        selectionManager = new SelectionManager(this.fragment);
        holders = new ArrayList<>();
        grayColor = CompatUtils.getColor(this.fragment.getContext(), R.color.dkgray);
        this.host = host;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(holderFactory.getColumnCount(), parent, false);
        RecyclerView.ViewHolder holder = holderFactory.createViewHolder(v, this);
        // The factory's holder is cast to LocalIssueViewHolder, so the factory must produce that
        // type or this throws ClassCastException.
        holders.add((LocalIssueViewHolder) holder);
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        LocalIssueViewHolder localHolder = (LocalIssueViewHolder) holder;
        ItemArchiveSource item = items.get(position);
        // A fresh controller is made on every bind and registered under the bound position, so the
        // SelectionManager can reach whichever holder now shows that position.
        ItemSelectionController controller = new ItemSelectionController(localHolder, fragment, item);
        selectionManager.addListener(controller, position);
        ItemActions actions = holderFactory.buildIssueItem(holder, item.getItem());
        localHolder.bind(item, position, checkable, controller, actions, host);
        // publication/source key, matched by selectIssue()
        holder.itemView.setTag(item.getItem().getPublicationId() + "/" + item.getItem().getIssueId());
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public void resetSelection() {
        selectionManager.refreshAll();
    }

    /**
     * Null entries are skipped, so for items [selected, null, unselected] the result is 1.
     */
    public int countSelected() {
        int count = 0;
        for (ItemArchiveSource item : items) {
            if (item != null && item.getSelected()) count++;
        }
        return count;
    }

    public int toggleSelectAll() {
        // Selects all unless every item is already selected: with 5 items and 3 selected,
        // selectAll is true; with 5 of 5 selected, it is false and all flags are cleared.
        boolean selectAll = countSelected() != items.size();
        for (ItemArchiveSource item : items) {
            item.setSelected(selectAll);
        }
        // The item flags are changed first, then the SelectionManager updates the registered
        // controllers; its return value is passed back unchanged.
        return selectionManager.setAllChecked(selectAll);
    }

    public CopyOnWriteArrayList<ItemArchiveSource> getSelectedItems() {
        // Builds a new list on each call, keeping the original order, so later selection changes
        // do not alter a list already returned.
        CopyOnWriteArrayList<ItemArchiveSource> issues = new CopyOnWriteArrayList<>();
        for (ItemArchiveSource item : items) {
            if (item.getSelected()) issues.add(item);
        }
        return issues;
    }

    public void setItems(CopyOnWriteArrayList<ItemArchiveSource> list) {
        // Only swaps the reference; nothing is notified here, so the caller has to refresh the
        // view.
        items = list;
    }

    @Override
    public Drawable getCheckIcon() {
        return checkIcon;
    }

    @Override
    public int getDimColor() {
        return grayColor;
    }

    @Override
    public int getImageWidth() {
        return archiveFragment.getIssueWidth();
    }

    public void selectIssue(String publicationId, String sourceId) {
        // Builds the same slash-joined key format that onBindViewHolder stores as the view tag.
        String tag = publicationId + "/" + sourceId;
        for (ArchiveItem holder : holders) {
            // Each holder whose tag differs is unchecked, so an earlier selection is cleared in
            // the same pass that checks the match.
            boolean selected = TextUtils.equals(holder.getView().getTag().toString(), tag);
            holder.setChecked(selected);
        }
    }
}
