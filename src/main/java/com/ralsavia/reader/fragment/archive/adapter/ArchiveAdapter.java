/*
 * Feeds a list of issue entries into a RecyclerView and keeps selection state in step with it.
 * Each created holder is kept in boundHolders. Each bind makes a fresh ItemSelectionController,
 * registers it with the SelectionManager at the row's position and tags the row view as
 * "publicationId/issueId". selectAll and refreshSelectionState reach the rows through those
 * registered controllers, while selectByTag and recycleHolders walk the kept holders. The check
 * icon, dim color and cover width reach holders through the ArchiveAdapterHost methods.
 */
package com.ralsavia.reader.fragment.archive.adapter;

import android.graphics.drawable.Drawable;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ralsavia.paperlitcore.R;
import com.ralsavia.reader.fragment.archive.ArchiveFragment;
import com.ralsavia.reader.fragment.archive.ArchiveLayout;
import com.ralsavia.reader.fragment.archive.ArchiveViewFactory;
import com.ralsavia.reader.fragment.archive.IssueEntry;
import com.ralsavia.reader.fragment.archive.selection.ItemSelectionController;
import com.ralsavia.reader.model.Issue;
import com.ralsavia.reader.n.drawable.BitmapDrawableLoader;
import com.ralsavia.reader.support.CompatUtils;
import com.ralsavia.reader.support.RalsaviaUtilities;

import java.util.ArrayList;
import java.util.List;

public class ArchiveAdapter extends RecyclerView.Adapter implements ArchiveAdapterHost {

    private ArchiveLayout host;
    private ArchiveViewFactory itemFactory;
    private ArchiveFragment fragment;
    private boolean selectable;
    private List<IssueEntry> items;
    private Drawable checkIcon;
    private int dimColor;
    private SelectionManager selectionManager;
    /**
     * Every holder ever created by this adapter, not just those on screen. Only recycleHolders
     * empties it.
     */
    private List<ArchiveItem> boundHolders;
    private final FragmentActivity fragmentManager;

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflator = LayoutInflater.from(parent.getContext());
        View view = inflator.inflate(itemFactory.getColumnCount(), parent, false);
        RecyclerView.ViewHolder holder = itemFactory.createHolder(view, this);
        // Kept so that recycleHolders and selectByTag can reach holders later. Every holder the
        // factory returns must implement ArchiveItem, or this cast throws.
        boundHolders.add((ArchiveItem) holder);
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        IssueEntry item = this.items.get(position);
        // A new controller is made on every bind, so a holder that is rebound gets a different
        // controller from the one it had before.
        ItemSelectionController controller = new ItemSelectionController((ArchiveItem) holder, this.fragment, item);
        selectionManager.addListener(controller, position);
        ItemActions callbacks = itemFactory.bindIssueItem(holder, item);
        ((ArchiveItem) holder).bind(item, position, this.selectable, controller, callbacks, this.fragmentManager);
        // This tag has the same "publicationId/issueId" form that selectByTag builds, for example
        // "p1/i9".
        holder.itemView.setTag(item.getItem().getPublicationId() + "/" +  item.getItem().getIssueId());
    }

    public ArchiveAdapter(ArchiveFragment fragment, ArchiveLayout host, List<IssueEntry> items, ArchiveViewFactory factory,
                          boolean selectable, FragmentActivity fragmentManager) {
        this.fragment = fragment;
        this.host = host;
        this.items = items;
        this.itemFactory = factory;
        this.selectable = selectable;
        // Loaded once here and handed to every holder through getCheckIcon, so all rows share one
        // drawable.
        this.checkIcon = loadCheckIcon(fragment);
        // The fragment acts as the selection callback, and each controller made in
        // onBindViewHolder uses it as well.
        this.selectionManager = new SelectionManager(fragment);
        this.boundHolders = new ArrayList<>();
        this.dimColor = CompatUtils.getColor(fragment.getContext(), R.color.dkgray);
        this.fragmentManager = fragmentManager;
    }

    private Drawable loadCheckIcon(ArchiveFragment fragment) {
        String checkIconPath = String.format("%s/assets/check.png", RalsaviaUtilities.getHomeFolderPath());
        // Passed to the loader along with the path.
        int checkIconSize = 24;
        BitmapDrawableLoader bitmapLoader = new BitmapDrawableLoader(fragment.getResources(), fragment.getActivity().getAssets());
        return bitmapLoader.loadFromPath(checkIconPath, checkIconSize);
    }

    @Override
    public int getImageWidth() {
        return this.host.getIssueWidth();
    }

    @Override
    public int getDimColor() {
        return this.dimColor;
    }

    @Override
    public Drawable getCheckIcon() {
        return this.checkIcon;
    }

    public void refreshItem(int index) {
         notifyItemChanged(index);
    }

    /**
     * notifyDataSetChanged only schedules the rebind. The listeners are cleared now, so the
     * controllers made by the coming binds start a fresh list.
     */
    public void resetSelection() {
        notifyDataSetChanged();
        this.selectionManager.clearListeners();
    }

    public void refreshSelectionState() {
        this.selectionManager.refreshAll();
    }

    public int getSelectedCount() {
        int count = 0;
        for (IssueEntry item : items) {
            // Null entries are skipped here, but getSelectedIssues and selectAll do not check for
            // null.
            if (item != null && item.getSelected())
                count++;
        }
        return count;
    }

    public int selectAll() {
        int notification = 0;
        // Works as a toggle. With 5 items and 3 selected, check is true and all 5 become selected.
        // With all 5 already selected, check is false and all are cleared.
        boolean check = getSelectedCount() != this.items.size();
        for (IssueEntry item: items)
            item.setSelected(check);
        // Registered listeners also update their holders' overlays. Each one calls
        // onSelectionUpdated once, and the return value is how many listeners were reached.
        notification += selectionManager.setAllChecked(check);
        return notification;
    }

    public ArrayList<Issue> getSelectedIssues() {
        ArrayList<Issue> selectedIssues = new ArrayList<>();
        for (IssueEntry item : items) {
            if (item.getSelected()) {
                Issue issue = item.getItem();
                selectedIssues.add(issue);
            }
        }
        return selectedIssues;
    }

    public void setItems(List<IssueEntry> items) {
        // No notify call is made here, so rows on screen change only after a later notify.
        this.items = items;
    }

    public void recycleHolders() {
        // Holders are recycled and forgotten. The ones RecyclerView creates afterwards are tracked
        // again.
        for (ArchiveItem holder : boundHolders)
            holder.recycle();

        this.boundHolders.clear();
    }

    public void selectByTag(String publicationId, String issueId) {

        String tag = publicationId + "/" + issueId;

        for (ArchiveItem holder : boundHolders) {
            String holderTag = holder.getView().getTag().toString();
            // Each kept holder is set to checked when its tag matches and to unchecked otherwise.
            holder.setChecked(TextUtils.equals(holderTag, tag));
        }
    }
}
