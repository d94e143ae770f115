/*
 * Binds the fragment's progress bar and web view by id; each lookup throws if its view is missing
 * or of the wrong type. unbind nulls both fields and may run only once.
 */
package com.ralsavia.paperlitsp.presentation.view.fragment;

import android.view.View;
import android.webkit.WebView;
import android.widget.ProgressBar;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ralsavia.paperlitsp.R;

/**
 * Binds the views of WebContentLiveFragment that its @BindView and @OnClick annotations name; unbind clears them.
 */
public class WebContentLiveFragment_ViewBinding implements Unbinder {
  private WebContentLiveFragment target;

  public WebContentLiveFragment_ViewBinding(WebContentLiveFragment target, View source) {
    this.target = target;

    target.mProgressBar = Utils.findRequiredViewAsType(source, R.id.progress, "field 'mProgressBar'", ProgressBar.class);
    target.mWebView = Utils.findRequiredViewAsType(source, R.id.webview, "field 'mWebView'", WebView.class);
  }

  @Override
  public void unbind() {
    WebContentLiveFragment target = this.target;
    // This check makes a second unbind fail rather than pass silently.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mProgressBar = null;
    target.mWebView = null;
  }
}
