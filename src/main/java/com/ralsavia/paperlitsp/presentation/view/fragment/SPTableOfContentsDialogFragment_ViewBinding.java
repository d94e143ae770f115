/*
 * Connects SPTableOfContentsDialogFragment's layout to its fields: the constructor finds each
 * required view by id and type and routes clicks on the action button to startIssueAction, and
 * unbind clears every field and that button's listener. A view missing from the layout or of a
 * different type fails when the binding is constructed. Only the action button gets a click
 * listener here; the close icon is bound as a field only, and its click is set up by the fragment
 * itself.
 */
package com.ralsavia.paperlitsp.presentation.view.fragment;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ralsavia.paperlitsp.R;
import com.ralsavia.paperlitsp.presentation.view.component.ProductPriceTextView;
import com.ralsavia.reader.view.PPTextView;

public class SPTableOfContentsDialogFragment_ViewBinding implements Unbinder {
  private SPTableOfContentsDialogFragment target;

  private View viewActionButton;

  public SPTableOfContentsDialogFragment_ViewBinding(
      final SPTableOfContentsDialogFragment target, View source) {
    this.target = target;

    View view;
    target.issueCoverImage = Utils.findRequiredViewAsType(source, R.id.fragment_issue_table_of_contents_issue_cover, "field 'issueCoverImage'", ImageView.class);
    target.publicationNameTextView = Utils.findRequiredViewAsType(source, R.id.fragment_issue_table_of_contents_publication_name, "field 'publicationNameTextView'", PPTextView.class);
    target.issueNameTextView = Utils.findRequiredViewAsType(source, R.id.fragment_issue_table_of_contents_issue_name, "field 'issueNameTextView'", PPTextView.class);
    target.issueDescriptionTextView = Utils.findRequiredViewAsType(source, R.id.fragment_issue_table_of_contents_issue_description, "field 'issueDescriptionTextView'", PPTextView.class);
    // The action button is looked up once and used both as the field and as the click target, and
    // it is kept so unbind can remove the listener.
    view = Utils.findRequiredView(source, R.id.fragment_issue_table_of_contents_action_button, "field 'actionButton' and method 'startIssueAction'");
    target.actionButton = Utils.castView(view, R.id.fragment_issue_table_of_contents_action_button, "field 'actionButton'", ProductPriceTextView.class);
    viewActionButton = view;
    // Debounced so that a quick second tap is ignored instead of opening the page or starting a
    // purchase twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.startIssueAction();
      }
    });
    // The remaining views are fields only; none of them gets a listener here.
    target.tocElementsListRecycleView = Utils.findRequiredViewAsType(source, R.id.fragment_issue_table_of_contents_list, "field 'tocElementsListRecycleView'", RecyclerView.class);
    target.loadingSpinner = Utils.findRequiredViewAsType(source, R.id.fragment_issue_table_of_contents_spinner, "field 'loadingSpinner'", ProgressBar.class);
    target.tocInfoNotAvailable = Utils.findRequiredViewAsType(source, R.id.fragment_issue_message_toc_not_available, "field 'tocInfoNotAvailable'", FrameLayout.class);
    target.close = Utils.findRequiredViewAsType(source, R.id.close, "field 'close'", ImageView.class);
  }

  @Override
  public void unbind() {
    SPTableOfContentsDialogFragment target = this.target;
    // Unbinding twice throws, because the first call clears target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Every bound field is set to null, so the fragment must not read these views after
    // onDestroyView.
    target.issueCoverImage = null;
    target.publicationNameTextView = null;
    target.issueNameTextView = null;
    target.issueDescriptionTextView = null;
    target.actionButton = null;
    target.tocElementsListRecycleView = null;
    target.loadingSpinner = null;
    target.tocInfoNotAvailable = null;
    target.close = null;

    // Removing the listener leaves the button without a reference back to the fragment.
    viewActionButton.setOnClickListener(null);
    viewActionButton = null;
  }
}
