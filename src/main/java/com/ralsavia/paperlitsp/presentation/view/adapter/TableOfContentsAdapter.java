/*
 * Shows a table of contents as RecyclerView rows of PageLink entries while leaving their content
 * to a TocElementBinder. onBindViewHolder calls the binder three times per row, for text, image
 * and click handling, and hands it the TocClickListener set through setClickListener. Holders are
 * tracked as they are created and releaseHolders forgets them. The element list must be non-null,
 * since getItemCount reads its size directly.
 */
package com.ralsavia.paperlitsp.presentation.view.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.ralsavia.paperlitcore.configuration.ConfigItemsView;
import com.ralsavia.paperlitsp.R;
import com.ralsavia.paperlitsp.model.PageLink;
import com.ralsavia.paperlitsp.presentation.view.component.CachedUrlImageView;
import com.ralsavia.reader.view.PPTextView;

import java.util.ArrayList;
import java.util.List;

public class TableOfContentsAdapter extends RecyclerView.Adapter<TableOfContentsAdapter.TOCElementViewHolder> {
    private Context context;
    private final LayoutInflater inflater;

    private TocElementBinder presenter;
    private TocClickListener clickListener;

    /**
     * Every holder created so far; releaseHolders only empties this list and does not touch the
     * views.
     */
    private List<TOCElementViewHolder> holders;
    private List<PageLink> tocElements;
    private ConfigItemsView theme;

    public TableOfContentsAdapter(Context context,
                                  TocElementBinder presenter,
                                  List<PageLink> tocElements,
                                  ConfigItemsView theme) {
        this.context = context;
        holders = new ArrayList<>();

        this.presenter = presenter;
        this.tocElements = tocElements;
        this.theme = theme;

        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Handed to the binder on each bind, so a listener set later applies only to rows bound after
     * the change.
     */
    public void setClickListener(TocClickListener onTocBindCallback) {
        this.clickListener = onTocBindCallback;
    }

    @Override
    public TOCElementViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = inflater.inflate(R.layout.toc_list_element, parent, false);
        TOCElementViewHolder holder = new TOCElementViewHolder(itemView);
        holders.add(holder);
        return holder;
    }

    @Override
    public void onBindViewHolder(TOCElementViewHolder holder, int position) {
        final PageLink tocElement = tocElements.get(position);

        // The binder runs in this order: element text, then image, then the click handler with the
        // current listener, which may be null.
        presenter.bindElement(holder, position, tocElement);
        presenter.bindImage(holder, tocElement);
        presenter.bindClickListener(holder, tocElement, clickListener);
    }

    @Override
    public int getItemCount() {
        return tocElements.size();
    }

    /**
     * Replaces the list and redraws all rows; a null list would fail in getItemCount.
     */
    public void setTocElements(List<PageLink> toc) {
        this.tocElements = toc;
        notifyDataSetChanged();
    }

    public void releaseHolders() {
        holders.clear();
    }

    public interface TocClickListener {
        void onTocElementSelected(PageLink tocElement);
    }

    /**
     * Non-static with a private constructor, so only this adapter creates holders.
     */
    class TOCElementViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.toc_list_element_image)
        CachedUrlImageView elementImage;

        @BindView(R.id.toc_list_element_image_container)
        View imageViewContainer;

        @BindView(R.id.toc_list_element_description_left)
        PPTextView elementDescriptionTextViewLeft;

        @BindView(R.id.toc_list_element_description_right)
        PPTextView elementDescriptionTextViewRight;

        @BindView(R.id.toc_list_element_title_left)
        PPTextView elementTitleTextViewLeft;

        @BindView(R.id.toc_list_element_title_right)
        PPTextView elementTitleTextViewRight;

        private TOCElementViewHolder(View view) {
            super(view);
            ButterKnife.bind(this, view);
        }
    }

}
