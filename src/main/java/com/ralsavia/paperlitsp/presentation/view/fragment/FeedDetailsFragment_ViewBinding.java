/*
 * Binds the feed article screen: the page web view, the title, date and author texts, a thumbnail,
 * the content web view, and an inner toolbar with its title. The share and open-external buttons
 * are not stored in the fragment. They are found only to attach debounced listeners that call
 * onShareButtonPressed and onOpenExternalButtonPressed. unbind clears all of this, once.
 */
package com.ralsavia.paperlitsp.presentation.view.fragment;

import android.view.View;
import android.webkit.WebView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ralsavia.paperlitsp.R;
import com.ralsavia.paperlitsp.presentation.view.component.CachedUrlImageView;
import com.ralsavia.reader.view.PPTextView;

/**
 * Binds the views of FeedDetailsFragment that its @BindView and @OnClick annotations name; unbind clears them.
 */
public class FeedDetailsFragment_ViewBinding implements Unbinder {
  private FeedDetailsFragment target;

  /**
   * This is the only reference the binding keeps to the share button; unbind needs it to detach
   * the listener.
   */
  private View viewOnShareButtonPressed;

  private View viewOnOpenExternalButtonPressed;

  public FeedDetailsFragment_ViewBinding(final FeedDetailsFragment target, View source) {
    this.target = target;

    // Two web views are bound, one under web_view and one under feed_content. Each lookup throws
    // if its id is missing or the view is not a WebView.
    target.webView = Utils.findRequiredViewAsType(source, R.id.web_view, "field 'webView'", WebView.class);
    target.titleView = Utils.findRequiredViewAsType(source, R.id.feed_title, "field 'titleView'", PPTextView.class);
    target.dateView = Utils.findRequiredViewAsType(source, R.id.feed_date, "field 'dateView'", PPTextView.class);
    target.authorView = Utils.findRequiredViewAsType(source, R.id.feed_author, "field 'authorView'", PPTextView.class);
    target.thumbView = Utils.findRequiredViewAsType(source, R.id.feed_thumb, "field 'thumbView'", CachedUrlImageView.class);
    target.contentWebView = Utils.findRequiredViewAsType(source, R.id.feed_content, "field 'contentWebView'", WebView.class);
    // innerToolbar is a plain View, so its type is not checked.
    target.innerToolbar = Utils.findRequiredView(source, R.id.inner_toolbar, "field 'innerToolbar'");
    target.innerToolbarTitle = Utils.findRequiredViewAsType(source, R.id.inner_toolbar_title, "field 'innerToolbarTitle'", PPTextView.class);
    viewOnShareButtonPressed = Utils.findRequiredView(source, R.id.share_button, "method 'onShareButtonPressed'");
    // A click that arrives before the debouncer's posted reset has run is ignored, so one tap
    // gives one share call.
    viewOnShareButtonPressed.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onShareButtonPressed();
      }
    });
    viewOnOpenExternalButtonPressed = Utils.findRequiredView(source, R.id.open_external_button, "method 'onOpenExternalButtonPressed'");
    viewOnOpenExternalButtonPressed.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onOpenExternalButtonPressed();
      }
    });
  }

  @Override
  public void unbind() {
    FeedDetailsFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.webView = null;
    target.titleView = null;
    target.dateView = null;
    target.authorView = null;
    target.thumbView = null;
    target.contentWebView = null;
    target.innerToolbar = null;
    target.innerToolbarTitle = null;
    // Detaching the listeners stops taps on views that are still alive from reaching the fragment
    // after unbind.
    viewOnShareButtonPressed.setOnClickListener(null);
    viewOnShareButtonPressed = null;
    viewOnOpenExternalButtonPressed.setOnClickListener(null);
    viewOnOpenExternalButtonPressed = null;
  }
}
