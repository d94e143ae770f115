/*
 * Fills a search result row holder with its cover, price/action view, issue name and description,
 * looked up in the row's view. All four lookups are required and typed, so a row layout missing
 * one of these ids, or holding a view of the wrong type, fails when the binding is made. unbind
 * nulls every field and throws on a second call.
 */
package com.ralsavia.paperlitsp.presentation.view.adapter;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ralsavia.paperlitsp.R;
import com.ralsavia.paperlitsp.presentation.view.component.CachedApiUrlImageView;
import com.ralsavia.paperlitsp.presentation.view.component.ProductPriceTextView;
import com.ralsavia.reader.view.PPTextView;

/**
 * Binds the views of SearchIssueListAdapter.SearchIssueViewHolder that its @BindView and @OnClick annotations name; unbind clears them.
 */
public class SearchIssueListAdapter$SearchIssueViewHolder_ViewBinding implements Unbinder {
  private SearchIssueListAdapter.SearchIssueViewHolder target;

  public SearchIssueListAdapter$SearchIssueViewHolder_ViewBinding(SearchIssueListAdapter.SearchIssueViewHolder target, View source) {
    this.target = target;

    // The cover id is the same one the cover flow binding uses, with the same
    // CachedApiUrlImageView type.
    target.coverImageView = Utils.findRequiredViewAsType(source, R.id.issue_list_element_cover_image, "field 'coverImageView'", CachedApiUrlImageView.class);
    // The field called actionButtonView is bound to the price id and must be a
    // ProductPriceTextView.
    target.actionButtonView = Utils.findRequiredViewAsType(source, R.id.issue_list_element_price, "field 'actionButtonView'", ProductPriceTextView.class);
    target.issueNameTextView = Utils.findRequiredViewAsType(source, R.id.issue_list_element_issue_name, "field 'issueNameTextView'", PPTextView.class);
    target.elementDescriptionTextView = Utils.findRequiredViewAsType(source, R.id.issue_list_element_description, "field 'elementDescriptionTextView'", PPTextView.class);
  }

  @Override
  public void unbind() {
    SearchIssueListAdapter.SearchIssueViewHolder target = this.target;
    // target is nulled right after this check, so unbind works once.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.coverImageView = null;
    target.actionButtonView = null;
    target.issueNameTextView = null;
    target.elementDescriptionTextView = null;
  }
}
