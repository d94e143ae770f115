/*
 * Shows a web page in a WebView inside a fragment. onCreateView binds the views, decides link
 * handling from the URL, configures the WebView and loads the URL after
 * RalsaviaUtilities.replaceParameters. Every later loadUrl, including one triggered by
 * onJsonReceived, installs a fresh LinkWebViewClient tied to the new current URL. Links reported
 * by that client reach UrlOverrideListener, which either broadcasts them for an outside browser or
 * loads them in the same WebView.
 */
package com.ralsavia.paperlitsp.presentation.view.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ProgressBar;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.ralsavia.paperlitcore.ui.web.LinkWebViewClient;
import com.ralsavia.paperlitsp.R;
import com.ralsavia.paperlitsp.util.Injector;
import com.ralsavia.paperlitsp.util.JsonCallback;
import com.ralsavia.reader.logging.Logger;
import com.ralsavia.reader.support.RalsaviaUtilities;

import org.json.JSONObject;

public class WebContentLiveFragment extends BaseFragment implements JsonCallback {
  @BindView(R.id.progress)
  ProgressBar mProgressBar;
  @BindView(R.id.webview)
  WebView mWebView;
  private String currentUrl;
  /**
   * True by default, which sends links out as broadcasts. checkNavigationMode sets it false for
   * URLs containing ppnavigation=self, after which links load in this WebView.
   */
  private boolean openLinksInternally = true;
  private Unbinder unbinder;

  public static WebContentLiveFragment newInstance(String url) {
    Bundle args = new Bundle();
    args.putString("arg_key_url", url);
    WebContentLiveFragment fragment = new WebContentLiveFragment();
    fragment.setArguments(args);
    return fragment;
  }

  @Override
  public View onCreateView(
      LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

    // The url argument must be present, because checkNavigationMode calls contains on it.
    String url = getArguments().getString("arg_key_url");

    View view = inflater.inflate(R.layout.fragment_webcontent, container, false);
    // ButterKnife must bind before configureWebView and loadUrl, which use mWebView and
    // mProgressBar.
    unbinder = ButterKnife.bind(this, view);

    Injector.inject(this);
    checkNavigationMode(url);
    configureWebView();
    loadUrl(url);
    setSoftInputAdjust();

    return view;
  }

  private void checkNavigationMode(String url) {
    if (url.contains("ppnavigation=self")) {
      openLinksInternally = false;
    }
  }

  private void setSoftInputAdjust() {
    // Sets the resize mode on the host activity's window, not on a window owned by this fragment.
    getActivity()
        .getWindow()
        .setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
  }

  @SuppressLint("SetJavaScriptEnabled")
  private void configureWebView() {
    mWebView.getSettings().setJavaScriptEnabled(true);
    mWebView.getSettings().setDomStorageEnabled(true);
    mWebView.getSettings().setUseWideViewPort(true);
    mWebView.getSettings().setLoadWithOverviewMode(true);
    mWebView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
    // Replaces the WebView's default user agent with a fixed string.
    mWebView.getSettings().setUserAgentString("Mozilla/5.0 (Linux; Android 6.0.1; Nexus 7 Build/MOB30J) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/56.0.2924.87 Safari/537.36");
  }

  public void loadUrl(String url) {
    // currentUrl holds the substituted URL, which UrlOverrideListener compares against to skip the
    // page already loaded.
    currentUrl = RalsaviaUtilities.replaceParameters(url);
    mWebView.setWebViewClient(
        new LinkWebViewClient(getContext(), mProgressBar, mWebView, currentUrl, new UrlOverrideListener(getContext()), "WebContentLiveFragment"));

    mWebView.loadUrl(currentUrl);
  }

  @Override
  public void onPause() {
    super.onPause();
    mWebView.onPause();
    // pauseTimers acts on all WebViews in the process, so it must be paired with resumeTimers in
    // onResume.
    mWebView.pauseTimers();
  }

  @Override
  public void onResume() {
    super.onResume();
    mWebView.onResume();
    mWebView.resumeTimers();
  }

  @Override
  public void onDestroy() {
    unbinder.unbind();
    super.onDestroy();
  }

  @Override
  public void onJsonReceived(JSONObject jsonObject) {
    // Loads the command_url value of the received JSON through loadUrl, so substitution and a new
    // client apply just as they do for the first page.
    loadUrl(jsonObject.optString("command_url"));
  }

  private class UrlOverrideListener implements LinkWebViewClient.UrlCallback {
    private final Context context;

    private UrlOverrideListener(Context context){
      this.context = context;
    }

    @Override
    public void onUrl(String url) {
      if (openLinksInternally) {
        // skip the page already loaded and about:blank
        if (!url.equals(currentUrl) && !url.equals("about:blank")) {
          openInBrowser(url, "browser");

          Logger.debug("WebContentLiveFragment - shouldOverrideUrlLoading()"
              + " called ppbt_browser for url " + url);
        }
      } else {
        mWebView.loadUrl(url);

        Logger.debug("WebContentLiveFragment - shouldOverrideUrlLoading()"
            + " open internal url " + url);
      }
    }

    private void openInBrowser(String url, String ppbt) {
      // Sent through LocalBroadcastManager, so only receivers registered in this process for this
      // action get the url and the ppbt extra, which is always "browser" here.
      Intent intent = new Intent("com.ralsavia.reader.receiver.BrowserUrlBroadcastReceiver");
      intent.putExtra("url", url);
      intent.putExtra("ppbt", ppbt);
      LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }
  }
}
