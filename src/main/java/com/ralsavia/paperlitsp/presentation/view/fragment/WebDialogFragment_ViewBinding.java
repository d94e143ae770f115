/*
 * Wires a WebDialogFragment to its layout: the constructor finds the close button, progress bar
 * and web view in the inflated source view and stores them in the fragment's fields, and unbind
 * sets them back to null. Each lookup is required, so a missing id or a view of the wrong type
 * throws in the constructor rather than failing later.
 */
package com.ralsavia.paperlitsp.presentation.view.fragment;

import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ralsavia.paperlitsp.R;
import com.ralsavia.reader.view.PPWebView;

/**
 * Binds the views of WebDialogFragment that its @BindView and @OnClick annotations name; unbind clears them.
 */
public class WebDialogFragment_ViewBinding implements Unbinder {
  private WebDialogFragment target;

  public WebDialogFragment_ViewBinding(WebDialogFragment target, View source) {
    this.target = target;

    target.closeButton = Utils.findRequiredViewAsType(source, R.id.close, "field 'closeButton'", ImageView.class);
    target.progressBar = Utils.findRequiredViewAsType(source, R.id.progressBar, "field 'progressBar'", ProgressBar.class);
    target.webView = Utils.findRequiredViewAsType(source, R.id.webview, "field 'webView'", PPWebView.class);
  }

  @Override
  public void unbind() {
    WebDialogFragment target = this.target;
    // This check fails because target was cleared on the first call, so a second unbind throws
    // instead of doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.closeButton = null;
    target.progressBar = null;
    target.webView = null;
  }
}
