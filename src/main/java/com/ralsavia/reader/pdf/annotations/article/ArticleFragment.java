/*
 * Shows one annotation article in a WebView. The page URL comes from the "URL" argument, and the
 * article metadata is looked up in the current issue by the decoded articleUrl query value.
 * onCreate resolves the article, and onCreateView loads the page with a client that knows the
 * article title. 600 ms after onActivityCreated, the article fields are passed to the page's
 * processJson script function and the loading view is hidden. getArticle exposes the resolved
 * article, which the pager adapter reads.
 */
package com.ralsavia.reader.pdf.annotations.article;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.ralsavia.reader.ReaderHost;
import com.ralsavia.reader.model.IssueCatalog;
import com.ralsavia.reader.pdf.GestureRegistry;
import com.ralsavia.reader.pdf.R;
import com.ralsavia.reader.tracking.EventTracker;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class ArticleFragment extends android.support.v4.app.Fragment {

    private WebView webView;
    private IssueCatalog article;
    private String url;
    private View loadingView;

    EventTracker analytics;

    /**
     * Stores url under "URL", which onCreate reads back.
     */
    public static ArticleFragment newInstance(String url) {
        Bundle args = new Bundle();
        args.putString("URL", url);
        ArticleFragment fragment = new ArticleFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        GestureRegistry.register(this);
        Bundle b = getArguments();
        if (b != null) {
            url = b.getString("URL");
        }

        // Must run before onCreateView so the web view client receives the article title.
        loadArticle();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View result = inflater.inflate(R.layout.article_fragment, container, false);

        loadingView = result.findViewById(R.id.native_home_activity_loading_progressbar);

        webView = (WebView) result.findViewById(R.id.web_view);
        webView.setWebViewClient(new ArticleWebViewClient(getContext(), analytics, getArticleTitle()));

        loadPage();

        return result;
    }

    private String getArticleTitle() {
        String result = "";

        if (article != null) {
            result = article.getTitle();
        }

        return result;
    }

    /**
     * resumeTimers affects every WebView in the process, undoing any earlier pauseTimers.
     */
    private void loadPage() {
        webView.loadUrl(url);
        webView.resumeTimers();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        sendArticleJson();
    }

    /**
     * Maps title to getTitle, overtitle to getCoverName, subtitle to getSubtitle, byline to
     * getLanguage and content to getDescription. A null article gives an empty object.
     */
    private JSONObject buildArticleJson(IssueCatalog article) {
        JSONObject json = new JSONObject();
        if (article == null) {
            return json;
        }

        try {
            json.put("title", article.getTitle());
            json.put("overtitle", article.getCoverName());
            json.put("subtitle", article.getSubtitle());
            json.put("byline", article.getLanguage());
            json.put("content", article.getDescription());
        } catch (JSONException e) {
            com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
        }

        return json;
    }

    private void sendArticleJson() {
        final JSONObject json = buildArticleJson(article);

        // The Handler is bound to the calling main thread's looper. The 600 ms delay runs before
        // the script call, and the loading view is hidden only after that call.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            public void run() {
                // The JSON's toString is spliced in as a JavaScript object literal argument.
                webView.loadUrl("javascript:processJson(" + json + ");");

                hideLoading();
            }
        }, 600);
    }

    public void loadArticle() {
        Matcher matcher = Pattern.compile("articleUrl=(.+?)&").matcher(url);

        if (matcher.find()) {
            String articleUrl = matcher.group(1);
            try {
                String decodedUrl = URLDecoder.decode(articleUrl, "UTF-8");

                Context context = getContext();
                if (context != null) {
                    ReaderHost host = (ReaderHost) context.getApplicationContext();
                    article = host.getCurrentIssue().getAnnotations(decodedUrl);
                }
            } catch (UnsupportedEncodingException e) {
                com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
            }
        }
    }

    public IssueCatalog getArticle() {
        return article;
    }

    private void hideLoading() {
        loadingView.setVisibility(View.GONE);
    }
}
