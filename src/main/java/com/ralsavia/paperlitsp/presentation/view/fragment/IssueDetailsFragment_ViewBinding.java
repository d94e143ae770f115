/*
 * Connects the fragment's nine view fields to an inflated layout and wires the clicks: the cover,
 * action and price views call startIssueButtonAction, and the table-of-contents view calls
 * openTableOfContents. unbind reverses all of it, and the fragment reaches it through the Unbinder
 * that ButterKnife.bind returns.
 */
package com.ralsavia.paperlitsp.presentation.view.fragment;

import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ralsavia.paperlitsp.R;
import com.ralsavia.paperlitsp.presentation.view.component.CachedApiUrlImageView;
import com.ralsavia.paperlitsp.presentation.view.component.IssuePreviewTextView;
import com.ralsavia.paperlitsp.presentation.view.component.ProductPriceTextView;
import com.ralsavia.reader.view.PPButton;
import com.ralsavia.reader.view.PPTextView;

public class IssueDetailsFragment_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind, which is how a second unbind call is detected.
   */
  private IssueDetailsFragment target;

  /**
   * The clickable views are kept here because unbind nulls the fragment's own fields before it
   * detaches the listeners.
   */
  private View coverImageClickView;

  private View actionButtonClickView;

  private View priceButtonClickView;

  private View tocButtonClickView;

  public IssueDetailsFragment_ViewBinding(final IssueDetailsFragment target, View source) {
    this.target = target;

    View view;
    // A listener is attached only when the view exists, so templates whose layout lacks it get no
    // click handling.
    view = source.findViewById(R.id.fragment_issue_details_cover_image);
    target.coverImageView = Utils.castView(view, R.id.fragment_issue_details_cover_image, "field 'coverImageView'", CachedApiUrlImageView.class);
    if (view != null) {
      coverImageClickView = view;
      // ButterKnife's DebouncingOnClickListener drops further clicks until the main thread
      // re-enables them, so a double tap triggers one action.
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View clickedView) {
          target.startIssueButtonAction();
        }
      });
    }
    // These views are optional and stay null when a template's layout omits them, which is why the
    // fragment checks them for null.
    target.issueDescriptionTextView = Utils.findOptionalViewAsType(source, R.id.fragment_issue_details_issue_description, "field 'issueDescriptionTextView'", PPTextView.class);
    target.issueNameTextView = Utils.findOptionalViewAsType(source, R.id.fragment_issue_details_issue_name, "field 'issueNameTextView'", PPTextView.class);
    target.publicationNameTextView = Utils.findOptionalViewAsType(source, R.id.fragment_issue_details_publication_name, "field 'publicationNameTextView'", PPTextView.class);
    view = source.findViewById(R.id.fragment_issue_details_issue_action_button);
    target.actionButtonView = Utils.castView(view, R.id.fragment_issue_details_issue_action_button, "field 'actionButtonView'", PPButton.class);
    if (view != null) {
      actionButtonClickView = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View clickedView) {
          target.startIssueButtonAction();
        }
      });
    }
    view = source.findViewById(R.id.fragment_issue_details_issue_price_button);
    target.actionPriceButtonView = Utils.castView(view, R.id.fragment_issue_details_issue_price_button, "field 'actionPriceButtonView'", ProductPriceTextView.class);
    if (view != null) {
      priceButtonClickView = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View clickedView) {
          target.startIssueButtonAction();
        }
      });
    }
    target.issuePriceView = Utils.findOptionalViewAsType(source, R.id.fragment_issue_details_issue_price, "field 'issuePriceView'", ProductPriceTextView.class);
    target.previewButtonView = Utils.findOptionalViewAsType(source, R.id.fragment_issue_details_issue_preview_button, "field 'previewButtonView'", IssuePreviewTextView.class);
    view = source.findViewById(R.id.fragment_issue_details_issue_toc_button);
    target.tocButtonView = Utils.castView(view, R.id.fragment_issue_details_issue_toc_button, "field 'tocButtonView'", ImageView.class);
    if (view != null) {
      tocButtonClickView = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View clickedView) {
          target.openTableOfContents();
        }
      });
    }
  }

  /**
   * Throws IllegalStateException if called twice, then clears the fields before removing the
   * listeners from the views it kept.
   */
  @Override
  public void unbind() {
    IssueDetailsFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.coverImageView = null;
    target.issueDescriptionTextView = null;
    target.issueNameTextView = null;
    target.publicationNameTextView = null;
    target.actionButtonView = null;
    target.actionPriceButtonView = null;
    target.issuePriceView = null;
    target.previewButtonView = null;
    target.tocButtonView = null;

    // Removing the listener keeps a view that outlives the fragment from calling back into it.
    if (coverImageClickView != null) {
      coverImageClickView.setOnClickListener(null);
      coverImageClickView = null;
    }
    if (actionButtonClickView != null) {
      actionButtonClickView.setOnClickListener(null);
      actionButtonClickView = null;
    }
    if (priceButtonClickView != null) {
      priceButtonClickView.setOnClickListener(null);
      priceButtonClickView = null;
    }
    if (tocButtonClickView != null) {
      tocButtonClickView.setOnClickListener(null);
      tocButtonClickView = null;
    }
  }
}
