package com.ralsavia.paperlitsp.presentation.view.adapter;

import android.view.View;

import com.ralsavia.paperlitsp.model.PageLink;

public class TocAlternatingBinder extends TocElementBinder {

    public TocAlternatingBinder() {
    }

    @Override
    public void bindElement(TableOfContentsAdapter.TOCElementViewHolder tocElementViewHolder, int
            position, PageLink pageLink) {

        // All four views are hidden first, so a recycled holder never shows both sides.
        tocElementViewHolder.elementTitleTextViewRight.setVisibility(View.GONE);
        tocElementViewHolder.elementDescriptionTextViewRight.setVisibility(View.GONE);
        tocElementViewHolder.elementTitleTextViewLeft.setVisibility(View.GONE);
        tocElementViewHolder.elementDescriptionTextViewLeft.setVisibility(View.GONE);

        if (isLeftAligned(position)) {
            tocElementViewHolder.elementTitleTextViewLeft.setText(pageLink.getPublicationId()
                    .toUpperCase());
            tocElementViewHolder.elementTitleTextViewLeft.setVisibility(View.VISIBLE);
            tocElementViewHolder.elementDescriptionTextViewLeft.setText(pageLink.getIssueId());
            tocElementViewHolder.elementDescriptionTextViewLeft.setVisibility(View.VISIBLE);

        } else {
            tocElementViewHolder.elementTitleTextViewRight.setText(pageLink.getPublicationId()
                    .toUpperCase());
            tocElementViewHolder.elementTitleTextViewRight.setVisibility(View.VISIBLE);
            tocElementViewHolder.elementDescriptionTextViewRight.setText(pageLink.getIssueId());
            tocElementViewHolder.elementDescriptionTextViewRight.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Returns true if the element must be aligned to the left or false if must be aligned to the
     * right, taking in account the position in the list. We will alternate the position for each
     * item
     *
     * @param position the position to check
     * @return boolean that indicates if the position is for an element aligned to the left or not.
     * True if it must be aligned to the left and false if it must be aligned to the
     * right
     */
    private boolean isLeftAligned(int position) {
        // Even positions go left, for example 0 and 2 left and 1 right. A negative odd position
        // gives -1 and goes right.
        return position % 2 == 0;
    }
}
