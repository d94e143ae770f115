/*
 * Binds each table-of-contents entry only to the right-hand views, ignoring position. The title is
 * the upper-cased publication id and the description is the issue id. No visibility is changed.
 */
package com.ralsavia.paperlitsp.presentation.view.adapter;

import com.ralsavia.paperlitsp.model.PageLink;

public class TocRightAlignedBinder extends TocElementBinder {

    public TocRightAlignedBinder() {
    }

    @Override
    public void bindElement(TableOfContentsAdapter.TOCElementViewHolder tocElementViewHolder, int
            position, PageLink pageLink) {
        tocElementViewHolder.elementTitleTextViewRight.setText(pageLink.getPublicationId()
                .toUpperCase());
        tocElementViewHolder.elementDescriptionTextViewRight.setText(pageLink.getIssueId());
    }
}
