package com.ralsavia.paperlitsp.presentation.view.adapter;

import android.net.Uri;
import android.text.TextUtils;
import android.view.View;

import com.ralsavia.paperlitsp.model.PageLink;

/**
 * This class represents a binder, that will be used by the {@link TableOfContentsAdapter} to bind
 * the {@link PageLink} element and the {@link TableOfContentsAdapter.TOCElementViewHolder}
 */
public abstract class TocElementBinder {

    abstract void bindElement(TableOfContentsAdapter.TOCElementViewHolder tocElementViewHolder, int position, PageLink
            pageLink);

    /**
     * An empty or null thumbnail hides the image and makes the container INVISIBLE, which keeps
     * its space. A non-empty thumbnail makes both the image view and the container visible again,
     * so a recycled holder whose image was hidden shows it again.
     */
    void bindImage(TableOfContentsAdapter.TOCElementViewHolder tocElementViewHolder, PageLink
            pageLink) {
        String thumbnailUrl = pageLink.getThumbnailUrl();
        if (!TextUtils.isEmpty(thumbnailUrl)) {
            tocElementViewHolder.elementImage.setImageURI(Uri.parse(thumbnailUrl));
            tocElementViewHolder.elementImage.setVisibility(View.VISIBLE);
            tocElementViewHolder.imageViewContainer.setVisibility(View.VISIBLE);
        } else {
            tocElementViewHolder.elementImage.setVisibility(View.GONE);
            tocElementViewHolder.imageViewContainer.setVisibility(View.INVISIBLE);
        }
    }

    void bindClickListener(final TableOfContentsAdapter.TOCElementViewHolder toCElementViewHolder, final PageLink
            pageLink, final TableOfContentsAdapter.TocClickListener listener) {
        // The listener may be null, in which case clicks do nothing.
        toCElementViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onTocElementSelected(pageLink);
                }
            }
        });
    }
}
