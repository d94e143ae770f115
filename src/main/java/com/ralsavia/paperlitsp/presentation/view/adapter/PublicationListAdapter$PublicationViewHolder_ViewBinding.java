/*
 * Fills a publication row holder from the row's view. Cover image, selected-name block and
 * selected icon are optional and come back null when the layout lacks their ids. Border, container
 * and name text are required and throw if absent. Code that uses the holder must therefore
 * null-check the three optional fields. unbind nulls all six and may run only once.
 */
package com.ralsavia.paperlitsp.presentation.view.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ralsavia.paperlitsp.R;
import com.ralsavia.paperlitsp.presentation.view.component.CachedApiUrlImageView;
import com.ralsavia.reader.view.PPTextView;

/**
 * Binds the views of PublicationListAdapter.PublicationViewHolder that its @BindView and @OnClick annotations name; unbind clears them.
 */
public class PublicationListAdapter$PublicationViewHolder_ViewBinding implements Unbinder {
  private PublicationListAdapter.PublicationViewHolder target;

  public PublicationListAdapter$PublicationViewHolder_ViewBinding(PublicationListAdapter.PublicationViewHolder target, View source) {
    this.target = target;

    // Optional lookups return null instead of throwing, so one holder class can serve row layouts
    // that omit these views.
    target.coverImageView = Utils.findOptionalViewAsType(source, R.id.publication_cover_image, "field 'coverImageView'", CachedApiUrlImageView.class);
    target.publicationTextSelected = Utils.findOptionalViewAsType(source, R.id.row_publication_name_selected, "field 'publicationTextSelected'", RelativeLayout.class);
    target.rowPublicationSelectedIcon = Utils.findOptionalViewAsType(source, R.id.row_publication_name_selected_icon, "field 'rowPublicationSelectedIcon'", ImageView.class);
    // Untyped required lookups: these two fields are plain Views, so any view type under the id is
    // accepted.
    target.publicationSelectedBorder = Utils.findRequiredView(source, R.id.row_publication_name_selected_border, "field 'publicationSelectedBorder'");
    target.publicationView = Utils.findRequiredView(source, R.id.publication_view, "field 'publicationView'");
    // Required and typed, so the name text must exist and be a PPTextView.
    target.publicationTextView = Utils.findRequiredViewAsType(source, R.id.publication_name_text, "field 'publicationTextView'", PPTextView.class);
  }

  @Override
  public void unbind() {
    PublicationListAdapter.PublicationViewHolder target = this.target;
    // Guards against a second unbind, since target is nulled on the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.coverImageView = null;
    target.publicationTextSelected = null;
    target.rowPublicationSelectedIcon = null;
    target.publicationSelectedBorder = null;
    target.publicationView = null;
    target.publicationTextView = null;
  }
}
