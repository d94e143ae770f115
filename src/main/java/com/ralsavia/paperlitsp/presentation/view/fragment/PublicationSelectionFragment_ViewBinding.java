/*
 * Connects PublicationSelectionFragment to the views of its inflated layout and clears that link
 * again. The constructor looks up each view by id and assigns it to the fragment's fields; the
 * list is required, while the background, dismiss button, background layout and title line may be
 * missing and then stay null. Click listeners forward taps to intercept and close, and unbind
 * removes them and nulls the fields.
 */
package com.ralsavia.paperlitsp.presentation.view.fragment;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ralsavia.paperlitsp.R;
import com.ralsavia.paperlitsp.presentation.view.component.BlurredCachedUrlImageView;
import com.ralsavia.reader.view.PPButton;

public class PublicationSelectionFragment_ViewBinding implements Unbinder {
  private PublicationSelectionFragment target;

  private View backgroundClickTarget;

  private View dismissClickTarget;

  public PublicationSelectionFragment_ViewBinding(final PublicationSelectionFragment target,
      View source) {
    this.target = target;

    View view;
    // A missing list view makes this throw, so every layout the fragment inflates must contain it.
    target.publicationListView = Utils.findRequiredViewAsType(source, R.id.fragment_multi_publication_selection_list, "field 'publicationListView'", RecyclerView.class);
    view = source.findViewById(R.id.fragment_multi_publication_selection_background);
    target.backgroundImageView = Utils.castView(view, R.id.fragment_multi_publication_selection_background, "field 'backgroundImageView'", BlurredCachedUrlImageView.class);
    // Listeners are attached only when the optional view exists, and the view is remembered so
    // unbind can detach it.
    if (view != null) {
      backgroundClickTarget = view;
      // Debounced so a quick double tap triggers only one call.
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          target.intercept();
        }
      });
    }
    target.backgroundView = Utils.findOptionalViewAsType(source, R.id.publications_list_background, "field 'backgroundView'", LinearLayout.class);
    view = source.findViewById(R.id.fragment_multi_publication_selection_dismiss_button);
    target.dismissButtonTextView = Utils.castView(view, R.id.fragment_multi_publication_selection_dismiss_button, "field 'dismissButtonTextView'", PPButton.class);
    if (view != null) {
      dismissClickTarget = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          target.close();
        }
      });
    }
    target.titleLineView = source.findViewById(R.id.fragment_multi_publication_selection_title_line);
  }

  @Override
  public void unbind() {
    PublicationSelectionFragment target = this.target;
    // A second unbind throws instead of doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.publicationListView = null;
    target.backgroundImageView = null;
    target.backgroundView = null;
    target.dismissButtonTextView = null;
    target.titleLineView = null;

    if (backgroundClickTarget != null) {
      backgroundClickTarget.setOnClickListener(null);
      backgroundClickTarget = null;
    }
    if (dismissClickTarget != null) {
      dismissClickTarget.setOnClickListener(null);
      dismissClickTarget = null;
    }
  }
}
