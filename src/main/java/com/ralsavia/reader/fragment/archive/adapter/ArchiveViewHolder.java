/*
 * Shows one issue as a cover thumbnail, an upper-case title and a selection overlay, which is a
 * translucent layer plus a check badge. bind resets the cover and cancels any unfinished thumbnail
 * task stored in the cover's tag. It then starts a new ThumbnailLoadTask that fills in the cover
 * and restores the overlay. The check icon, dim color and width come from the ArchiveAdapterHost.
 * pathResolver must be set, for example through ViewHolderInjector, before bind runs.
 */
package com.ralsavia.reader.fragment.archive.adapter;

import android.os.AsyncTask;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralsavia.paperlitcore.R;
import com.ralsavia.reader.fragment.archive.SelectableItem;
import com.ralsavia.reader.fragment.archive.loader.ThumbnailLoadTask;
import com.ralsavia.reader.fragment.archive.selection.ItemSelectionController;
import com.ralsavia.reader.model.Issue;
import com.ralsavia.reader.support.Dispatcher;
import com.ralsavia.reader.support.UrlResolver;

public class ArchiveViewHolder extends RecyclerView.ViewHolder  implements ArchiveItem<Issue> {
    private ArchiveAdapterHost adapterHost;
    private ImageView cover;
    private ImageView translucent;
    private ImageView selectedBadge;
    private TextView title;
    /**
     * Package-visible so that ViewHolderInjector can set it. bind dereferences it with no null
     * check.
     */
    UrlResolver pathResolver;

    public ArchiveViewHolder(View view, ArchiveAdapterHost adapterHost) {
        super(view);
        Dispatcher.dispatch(this);
        this.adapterHost = adapterHost;
        this.cover = (ImageView) view.findViewById(R.id.iv_issue_item_cover);
        this.translucent = (ImageView) view.findViewById(R.id.iv_issue_item_translucent);
        this.selectedBadge = (ImageView) view.findViewById(R.id.iv_issue_item_selected);
        // Each holder gets the single drawable loaded by the adapter.
        this.selectedBadge.setImageDrawable(adapterHost.getCheckIcon());
        this.title = (TextView) view.findViewById(R.id.tv_issue_item_name);
    }

    public ImageView getCover() {
        return this.cover;
    }

    public TextView getTitle() {
        return this.title;
    }

    @Override
    public void setSelectionVisible(boolean visible) {
        // The overlay and the badge are always shown or hidden together.
        if (visible) {
            this.translucent.setVisibility(View.VISIBLE);
            this.selectedBadge.setVisibility(View.VISIBLE);
        } else {
            this.translucent.setVisibility(View.GONE);
            this.selectedBadge.setVisibility(View.GONE);
        }
    }

    @Override
    public void recycle() {

    }

    @Override
    public void setChecked(boolean checked) {

    }

    @Override
    public View getView() {
        return itemView;
    }

    @Override
    public void bind(SelectableItem<Issue> item, int position, boolean selectable, ItemSelectionController controller,
                     ItemActions callbacks, FragmentActivity fragmentManager) {
        ImageView cover = this.getCover();
        // The dim background and the cleared image stop a reused holder from showing the previous
        // issue's cover while the new one loads.
        cover.setBackgroundColor(adapterHost.getDimColor());
        cover.setImageDrawable(null);

        int width = adapterHost.getImageWidth();
        Issue issue = item.getItem();
        String url = pathResolver.buildUrl(null, -1, issue.getPublicationId(), issue.getIssueId(), width);
        // The cover's tag holds the thumbnail task started for it.
        ThumbnailLoadTask existingTask = (ThumbnailLoadTask) cover.getTag();
        if (existingTask != null) {
            AsyncTask.Status status = existingTask.getStatus();
            // Cancelling an unfinished load stops its late result from being drawn over this
            // rebound item; showBitmap checks isCancelled before drawing.
            if (status != AsyncTask.Status.FINISHED)
                existingTask.cancel(true);
        }
        // The item's current selection is handed to the task, which restores the overlay to match
        // it once loading ends.
        ThumbnailLoadTask task = new ThumbnailLoadTask(url, this, width, item.getSelected());
        cover.setTag(task);
        task.execute();

        String text = item.getItem().getIssueName().toUpperCase();
        this.getTitle().setText(text);
    }
}
