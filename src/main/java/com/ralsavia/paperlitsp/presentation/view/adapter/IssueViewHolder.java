/*
 * Binds a reader Issue into a list cell by first turning it into an IssueModel through the
 * LibraryIssueFactory, then filling the cover, the name texts and the contents-button visibility
 * from that model. Position styling goes through the styler's alternate binding, and the details,
 * price, publication-name and action hooks leave the cell as it is.
 */
package com.ralsavia.paperlitsp.presentation.view.adapter;

import android.view.View;

import com.ralsavia.paperlitcore.configuration.ConfigItemsView;
import com.ralsavia.paperlitsp.model.IssueModel;
import com.ralsavia.paperlitsp.presentation.factory.LibraryIssueFactory;
import com.ralsavia.paperlitsp.presentation.view.ListLayoutProvider;
import com.ralsavia.reader.model.Issue;

public class IssueViewHolder extends SPViewHolder<Issue> {

    private IssueModel issueData;

    public IssueViewHolder(ConfigItemsView configItemsView, int displayMode, View view,
            LibraryIssueFactory displayOptions, ListLayoutProvider styler) {
        super(configItemsView, displayMode, view, displayOptions, styler);
    }

    @Override
    protected void bindItem(int position, boolean showElementInfo, android.support.v4.app.FragmentActivity activity) {
        // Rebuilds issueData from the current item before delegating, because bindPrimaryText,
        // bindSelection and bindPreview read issueData and would otherwise show the previously
        // bound issue.
        issueData = displayOptions.buildIssue(item.getPublicationId(), item, null);
        super.bindItem(position, showElementInfo, activity);
    }

    @Override
    protected void bindPosition(int position) {
        styler.bindViewHolderAlt(displayMode, context, theme, this, position);
    }

    @Override
    protected void bindPrimaryText() {
        // Clear the previous image before loading the cover
        coverImageView.setImageBitmap(null);
        // The cover comes from the converted model, not from the raw Issue.
        coverImageView.setImageURI(issueData.getCoverUri());
    }

    @Override
    protected void bindDetails() {
    }

    @Override
    protected void bindSelection(boolean showElementInfo) {
        String publicationName = issueData.getPublicationName();
        String issueName = issueData.getIssueName();

        // With both text views present, only the issue view always gets text, and the publication
        // name is written only when element info is off. With one view, both names share it, as in
        // "May\nDaily".
        if (issueNameTextView != null && publicationNameTextView != null) {
            issueNameTextView.setText(issueName);
            if (!showElementInfo) {
                publicationNameTextView.setText(publicationName);
            }
        } else {
            String description = issueName + "\n" + publicationName;
            if (issueNameTextView != null) {
                issueNameTextView.setText(description);
            } else if (publicationNameTextView != null) {
                publicationNameTextView.setText(description);
            }
        }
    }

    @Override
    protected void bindPrice() {
        // nothing to be done
    }

    @Override
    protected void bindPublicationName() {
        // nothing to be done
    }

    @Override
    protected void bindPreview() {
        if (tocButton != null) {
            // The contents button is shown only for issues with a gallery and is removed from
            // layout otherwise, so recycled cells never keep a stale button.
            if (issueData.hasGallery()) {
                tocButton.setVisibility(View.VISIBLE);
            } else {
                tocButton.setVisibility(View.GONE);
            }
        }
    }

    @Override
    protected void bindActionButton(android.support.v4.app.FragmentActivity activity) {
        // nothing to be done
    }
}
