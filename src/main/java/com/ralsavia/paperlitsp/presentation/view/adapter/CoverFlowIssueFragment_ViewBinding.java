/*
 * Binds the cover image of CoverFlowIssueFragment into its imageView field; the lookup is required
 * and typed, and unbind nulls it and may run only once.
 */
package com.ralsavia.paperlitsp.presentation.view.adapter;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ralsavia.paperlitsp.R;
import com.ralsavia.paperlitsp.presentation.view.component.CachedApiUrlImageView;

/**
 * Binds the views of CoverFlowIssueFragment that its @BindView and @OnClick annotations name; unbind clears them.
 */
public class CoverFlowIssueFragment_ViewBinding implements Unbinder {
  private CoverFlowIssueFragment target;

  public CoverFlowIssueFragment_ViewBinding(CoverFlowIssueFragment target, View source) {
    this.target = target;

    // Throws if the layout lacks the cover image id or the view is not a CachedApiUrlImageView.
    target.imageView = Utils.findRequiredViewAsType(source, R.id.issue_list_element_cover_image, "field 'imageView'", CachedApiUrlImageView.class);
  }

  @Override
  public void unbind() {
    CoverFlowIssueFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.imageView = null;
  }
}
