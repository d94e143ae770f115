/*
 * Shows one article in a fragment: newInstance stores the article as text and a channel title in
 * the arguments, onCreate parses the article back and tracks the open, and onCreateView fills the
 * title, date, author, thumbnail and an HTML WebView. The WebView's client injects a font style
 * once a page finishes loading and sends every tapped link either to RalsaviaUriParser or to
 * PPHeaderActivity. Share results come back through the host activity, which this fragment joins
 * as a listener in onActivityCreated and leaves in onDestroy. A theme binding keeps the inner
 * toolbar's background in step with the configured primary colour.
 */
package com.ralsavia.paperlitsp.presentation.view.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.ralsavia.paperlitcore.configuration.ConfigItemsView;
import com.ralsavia.paperlitcore.domain.Article;
import com.ralsavia.paperlitcore.util.FontManager;
import com.ralsavia.paperlitsp.R;
import com.ralsavia.paperlitsp.ui.binding.ViewBinding;
import com.ralsavia.paperlitsp.di.navigation.RalsaviaUriParser;
import com.ralsavia.paperlitsp.util.Injector;
import com.ralsavia.paperlitsp.util.RalsaviaUtils;
import com.ralsavia.paperlitsp.presentation.view.component.CachedUrlImageView;
import com.ralsavia.reader.ActivityResultListener;
import com.ralsavia.reader.ActivityResultSource;
import com.ralsavia.reader.activity.PPHeaderActivity;
import com.ralsavia.reader.support.RalsaviaUtilities;
import com.ralsavia.reader.view.PPTextView;

import java.net.URISyntaxException;
import java.util.Date;

public class FeedDetailsFragment extends BaseFragment implements ActivityResultListener {

  /**
   * Argument keys that newInstance writes and onCreate reads back.
   */
  private static final String BUNDLE_FEED_DETAILS = "FeedDetailsFragment.BundleDetails";
  private static final String BUNDLE_CHANNEL_TITLE = "FeedDetailsFragment.BundleChannelTitle";
  /**
   * The share intent is started with this code, and onActivityResult matches it to tell share
   * results apart from other results.
   */
  private static final int SHARE_REQUEST_CODE = 7071;

  @BindView(R.id.web_view) WebView webView;
  @BindView(R.id.feed_title) PPTextView titleView;
  @BindView(R.id.feed_date) PPTextView dateView;
  @BindView(R.id.feed_author) PPTextView authorView;
  @BindView(R.id.feed_thumb) CachedUrlImageView thumbView;
  @BindView(R.id.feed_content) WebView contentWebView;
  @BindView(R.id.inner_toolbar) View innerToolbar;
  @BindView(R.id.inner_toolbar_title) PPTextView innerToolbarTitle;

  FontManager fontProvider;
  ConfigItemsView themeManager;

  private Article feed;
  private String channelTitle;
  private ActivityResultSource resultForwarder;

  /**
   * The article is passed as its toString form, so parseFeed has to be able to read that same
   * format back.
   */
  public static Fragment newInstance(String channelTitle, Article article) {
    Bundle input = new Bundle();
    input.putString(BUNDLE_FEED_DETAILS, article.toString());
    input.putString(BUNDLE_CHANNEL_TITLE, channelTitle);
    Fragment fragment = new FeedDetailsFragment();
    fragment.setArguments(input);
    return fragment;
  }

  @Override
  public void onAttach(Context context) {
    super.onAttach(context);
    try {
      if (context instanceof ActivityResultSource) {
        resultForwarder = (ActivityResultSource) context;
      }
    } catch (ClassCastException ex) {
      throw new ClassCastException("Activity must implement ForwardActivityResult.");
    }
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    Injector.inject(this);

    String feedString = getArguments().getString(BUNDLE_FEED_DETAILS);
    feed = parseFeed(feedString);
    channelTitle = getArguments().getString(BUNDLE_CHANNEL_TITLE);

    // The article URL is read here without a null check, so an article that reaches this fragment
    // needs a URL.
    eventTracker.trackEventDetail("feed", "articleOpened", feed.getTitle(), feed.getUrl().toString());
  }

  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
    // Uses the forwarder captured in onAttach, so the host must implement ActivityResultSource for
    // share results to arrive here.
    resultForwarder.addActivityResultListener(this);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.fragment_feed_detail, container, false);
    ButterKnife.bind(this, view);
    // The colour binding is set up before the views are filled, once ButterKnife has bound
    // innerToolbar.
    observeBackgroundColor();

    setToolbarTitle();
    populateViews();
    refreshContent();

    return view;
  }

  private void setToolbarTitle() {
    innerToolbarTitle.setText(channelTitle);
  }

  private void observeBackgroundColor() {
    themeManager.setItemHolder(R.string.key_primary_background_color_1, new ViewBinding(innerToolbar) {
      @Override
      public void bind(Object value) {
        // The configured value is read as a colour string, and black is used when it can't be
        // read; the toolbar then gets that colour at 0.85 alpha.
        int color = RalsaviaUtilities.getColorOrDefault(value.toString(), Color.BLACK);
        RalsaviaUtilities.setBackgroundAlpha(color, 0.85f, innerToolbar);
      }
    });
  }

  private void refreshContent() {
    populateViews();
  }

  private void populateViews() {
    titleView.setText(feed.getTitle());
    bindDate();
    bindAuthor();
    bindThumbnail();
    setupWebView();
  }

  private void bindDate() {
    final Date date = RalsaviaUtilities.parseDateTime(feed.getDate());
    // When the date string can't be parsed, the date view is hidden rather than left blank.
    if (date != null) {
      dateView.setText(RalsaviaUtils.formatDate(getContext(), date));
    } else {
      dateView.setVisibility(View.GONE);
    }
  }

  private void bindAuthor() {
    String authorText = buildAuthorText(feed);
    if (authorText != null) {
      authorView.setText(authorText);
    } else {
      authorView.setVisibility(View.GONE);
    }
  }

  private void bindThumbnail() {
    // Nothing is done without an image URI, and the view itself is also checked because the layout
    // may not contain it.
    if (feed.getImageUri() != null && thumbView != null) {
      thumbView.setScaleType(ImageView.ScaleType.MATRIX);
      thumbView.setImageURI(feed.getImageUri());
    }
  }

  private void setupWebView() {
    contentWebView.setWebViewClient(new PageWebViewClient());
    // JavaScript is on so that injectFontStyle can run its javascript: URL; file and content
    // access stay off, and the HTML loads with an empty base URL as UTF-8.
    contentWebView.getSettings().setJavaScriptEnabled(true);
    contentWebView.getSettings().setAllowFileAccess(false);
    contentWebView.getSettings().setAllowContentAccess(false);
    contentWebView.getSettings().setAllowFileAccessFromFileURLs(false);
    contentWebView.getSettings().setAllowUniversalAccessFromFileURLs(false);
    contentWebView.getSettings().setDomStorageEnabled(true);
    contentWebView.loadDataWithBaseURL("", feed.getContent(), "text/html; charset=utf-8", "utf-8", "");
  }

  /**
   * Returns null when there is no author, and bindAuthor then hides the view. With author "Ann"
   * and no source, feed_author is used; with source "Daily", sp_feed_author_channel is filled with
   * both "Ann" and "Daily".
   */
  private String buildAuthorText(Article item) {
    String authorFormatted = null;
    if (item.getAuthor() != null) {
      authorFormatted = String.format(getString(R.string.feed_author), item.getAuthor());
      if (item.getSourceName() != null) {
        authorFormatted = String.format(getString(R.string.sp_feed_author_channel), item.getAuthor(), item.getSourceName());
      }
    }

    return authorFormatted;
  }

  private Article parseFeed(String input) {
    Article feedItem = new Article();
    return feedItem.parse(input);
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    // Only a share that finished with RESULT_OK is tracked, so cancelled shares and other request
    // codes are ignored.
    if (requestCode == SHARE_REQUEST_CODE && resultCode == Activity.RESULT_OK) {
      eventTracker.trackEventDetail("feed", "articleShared", feed.getTitle(), feed.getUrl().toString());
    }
  }

  @OnClick(R.id.share_button)
  public void onShareButtonPressed() {
    // Shares headline and display text only when the article has a URL; otherwise a toast explains
    // why nothing happens.
    if (feed.hasUrl()) {
      RalsaviaUtilities.shareText(getActivity(), feed.getHeadline(), feed.getDisplayText(), SHARE_REQUEST_CODE);
    } else {
      Toast.makeText(getContext(), "There is no url to share!", Toast.LENGTH_LONG).show();
    }
  }

  @OnClick(R.id.open_external_button)
  public void onOpenExternalButtonPressed() {
    Intent in = new Intent(getActivity(), PPHeaderActivity.class);
    // The URL gets hwacceleration=true as a query parameter, so a query of x=1 becomes
    // x=1&hwacceleration=true, and it then opens in PPHeaderActivity.
    Uri webpage = withHardwareAcceleration(feed.getUrl());
    if (webpage != null) {
      in.setData(webpage);
      startActivity(in);
    }
  }

  private Uri withHardwareAcceleration(Uri webpage) {
    return webpage.buildUpon().appendQueryParameter("hwacceleration", "true").build();
  }

  private void onWebPageLoaded() {
  }

  private class PageWebViewClient extends WebViewClient {
    @Override
    public void onPageFinished(WebView view, String url) {
      // The style is injected after every finished load, including pages that links open inside
      // this WebView.
      injectFontStyle();
      super.onPageFinished(view, url);
      onWebPageLoaded();
    }

    private void injectFontStyle() {
      // Runs only when a custom font is loaded; it adds a style element to the head that declares
      // the PPCustomFont family from the app's bundled font asset.
      if (fontProvider.isCustomFontLoaded()) {
        //CHECKSTYLE:OFF
        contentWebView.loadUrl("javascript:(function() { " +
            "var parent = document.getElementsByTagName('head').item(0); " +
            "var style = document.createElement('style'); " +
            "style.type = 'text/css'; " +
            "style.innerHTML = \"@font-face {font-family: PPCustomFont; src: url(\\\"file:///android_asset/fonts/custom-font.ttf\\\");}\"; " +
            "parent.appendChild(style)" +
            "})()");
        //CHECKSTYLE:ON
      }
    }

    /**
     * Always returns true, so the WebView never follows a link itself. If the parser throws
     * URISyntaxException, the link opens in PPHeaderActivity with the hardware-acceleration
     * parameter instead.
     */
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
      // we let RalsaviaUriParser to open the proper handler, and if is not present, then we open the
      // webpage in a webview.
      try {
        RalsaviaUriParser.parse(getActivity(), url);
      } catch (URISyntaxException  e) {
        Intent in = new Intent(getActivity(), PPHeaderActivity.class);
        Uri webpage = withHardwareAcceleration(Uri.parse(url));
        if (webpage != null) {
          in.setData(webpage);
        }
        startActivity(in);
      }

      return true;
    }
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    // Undoes the theme binding and the result-listener registration, so neither keeps a reference
    // to this fragment after it is destroyed.
    if (themeManager != null) {
      themeManager.unregisterView(innerToolbar);
    }
    if (resultForwarder != null) {
      resultForwarder.removeActivityResultListener(this);
    }
  }
}
