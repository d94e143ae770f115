/*
 * Fills a table of contents row holder with an image and its container, plus a title and
 * description on each side. All lookups are required, so every one of these ids must exist in the
 * row layout even when one side or the image goes unused. The container is untyped, and the texts
 * must be PPTextView. unbind nulls all six fields and may run only once.
 */
package com.ralsavia.paperlitsp.presentation.view.adapter;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ralsavia.paperlitsp.R;
import com.ralsavia.paperlitsp.presentation.view.component.CachedUrlImageView;
import com.ralsavia.reader.view.PPTextView;

/**
 * Binds the views of TableOfContentsAdapter.TOCElementViewHolder that its @BindView and @OnClick annotations name; unbind clears them.
 */
public class TableOfContentsAdapter$TOCElementViewHolder_ViewBinding implements Unbinder {
  private TableOfContentsAdapter.TOCElementViewHolder target;

  public TableOfContentsAdapter$TOCElementViewHolder_ViewBinding(TableOfContentsAdapter.TOCElementViewHolder target, View source) {
    this.target = target;

    // Throws if the image id is absent or the view is not a CachedUrlImageView.
    target.elementImage = Utils.findRequiredViewAsType(source, R.id.toc_list_element_image, "field 'elementImage'", CachedUrlImageView.class);
    // An untyped required lookup, so the container may be any kind of view.
    target.imageViewContainer = Utils.findRequiredView(source, R.id.toc_list_element_image_container, "field 'imageViewContainer'");
    // Left and right texts are separate required views; a layout with only one side fails here.
    target.elementDescriptionTextViewLeft = Utils.findRequiredViewAsType(source, R.id.toc_list_element_description_left, "field 'elementDescriptionTextViewLeft'", PPTextView.class);
    target.elementDescriptionTextViewRight = Utils.findRequiredViewAsType(source, R.id.toc_list_element_description_right, "field 'elementDescriptionTextViewRight'", PPTextView.class);
    target.elementTitleTextViewLeft = Utils.findRequiredViewAsType(source, R.id.toc_list_element_title_left, "field 'elementTitleTextViewLeft'", PPTextView.class);
    target.elementTitleTextViewRight = Utils.findRequiredViewAsType(source, R.id.toc_list_element_title_right, "field 'elementTitleTextViewRight'", PPTextView.class);
  }

  @Override
  public void unbind() {
    TableOfContentsAdapter.TOCElementViewHolder target = this.target;
    // Guards against a second unbind; the first nulls target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.elementImage = null;
    target.imageViewContainer = null;
    target.elementDescriptionTextViewLeft = null;
    target.elementDescriptionTextViewRight = null;
    target.elementTitleTextViewLeft = null;
    target.elementTitleTextViewRight = null;
  }
}
