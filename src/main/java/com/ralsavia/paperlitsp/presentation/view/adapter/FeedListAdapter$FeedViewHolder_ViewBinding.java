/*
 * Fills a feed row holder with its title, description, date, author and thumbnail views, all
 * looked up in the row's view. Every lookup is required and typed, so a row layout missing any id
 * throws when the binding is made. unbind nulls all five fields and throws on a second call.
 */
package com.ralsavia.paperlitsp.presentation.view.adapter;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ralsavia.paperlitsp.R;
import com.ralsavia.paperlitsp.presentation.view.component.CachedUrlImageView;
import com.ralsavia.reader.view.PPTextView;

/**
 * Binds the views of FeedListAdapter.FeedViewHolder that its @BindView and @OnClick annotations name; unbind clears them.
 */
public class FeedListAdapter$FeedViewHolder_ViewBinding implements Unbinder {
  private FeedListAdapter.FeedViewHolder target;

  public FeedListAdapter$FeedViewHolder_ViewBinding(FeedListAdapter.FeedViewHolder target, View source) {
    this.target = target;

    // The four text fields are PPTextView and the thumbnail is CachedUrlImageView; a view of
    // another type throws here.
    target.feedTitle = Utils.findRequiredViewAsType(source, R.id.feed_title, "field 'feedTitle'", PPTextView.class);
    target.feedDescription = Utils.findRequiredViewAsType(source, R.id.feed_description, "field 'feedDescription'", PPTextView.class);
    target.feedDate = Utils.findRequiredViewAsType(source, R.id.feed_date, "field 'feedDate'", PPTextView.class);
    target.feedAuthor = Utils.findRequiredViewAsType(source, R.id.feed_author, "field 'feedAuthor'", PPTextView.class);
    target.feedThumb = Utils.findRequiredViewAsType(source, R.id.feed_thumb, "field 'feedThumb'", CachedUrlImageView.class);
  }

  @Override
  public void unbind() {
    FeedListAdapter.FeedViewHolder target = this.target;
    // The first unbind nulls target, so any later call ends here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.feedTitle = null;
    target.feedDescription = null;
    target.feedDate = null;
    target.feedAuthor = null;
    target.feedThumb = null;
  }
}
