/*
 * Connects SearchNewsstandDialogFragment's annotated fields and its editor-action handler to the
 * views of an inflated layout, and disconnects them again. The constructor looks up each required
 * view by id and casts it, and fails with the quoted field description if one is missing. unbind
 * sets the same fields to null and removes the listener, and it may run only once for each
 * instance.
 */
package com.ralsavia.paperlitsp.presentation.view.fragment;

import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ralsavia.paperlitsp.R;
import com.ralsavia.reader.view.PPTextView;

public class SearchNewsstandDialogFragment_ViewBinding implements Unbinder {
  private SearchNewsstandDialogFragment target;

  /**
   * Kept so that unbind can remove the editor-action listener from the same view it was set on.
   */
  private View searchActionView;

  public SearchNewsstandDialogFragment_ViewBinding(final SearchNewsstandDialogFragment target,
      View source) {
    this.target = target;

    View view;
    target.resultsFound = Utils.findRequiredViewAsType(source, R.id.results_found, "field 'resultsFound'", PPTextView.class);
    // The search view is looked up once and serves as both the field and the listener's target,
    // which is why the description names both.
    view = Utils.findRequiredView(source, R.id.search, "field 'search' and method 'search'");
    target.search = Utils.castView(view, R.id.search, "field 'search'", EditText.class);
    searchActionView = view;
    ((TextView) view).setOnEditorActionListener(new TextView.OnEditorActionListener() {
      @Override
      public boolean onEditorAction(TextView p0, int p1, KeyEvent p2) {
        return target.search();
      }
    });
    target.listView = Utils.findRequiredViewAsType(source, R.id.issues_listview, "field 'listView'", RecyclerView.class);
    target.close = Utils.findRequiredViewAsType(source, R.id.close, "field 'close'", ImageView.class);
    target.loading_progress = Utils.findRequiredView(source, R.id.loading_progress, "field 'loading_progress'");
  }

  @Override
  public void unbind() {
    SearchNewsstandDialogFragment target = this.target;
    // A second call finds target already null and throws, so callers must unbind at most once.
    if (target == null) {
      throw new IllegalStateException("Bindings already cleared.");
    }
    this.target = null;

    target.resultsFound = null;
    target.search = null;
    target.listView = null;
    target.close = null;
    target.loading_progress = null;

    ((TextView) searchActionView).setOnEditorActionListener(null);
    searchActionView = null;
  }
}
