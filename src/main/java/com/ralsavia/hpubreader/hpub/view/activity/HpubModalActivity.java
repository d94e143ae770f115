/*
 * Shows a single URL in a full-screen WebView with a close button, as a modal on top of the
 * reader. Callers build the launch intent with createIntent, passing the URL and a screen
 * orientation. onCreate takes both values from a restored bundle or from that intent, applies the
 * orientation, then loads the URL. Links open inside the same web view, and Back steps through the
 * web view's history before it closes the activity.
 */
package com.ralsavia.hpubreader.hpub.view.activity;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.ralsavia.hpubreader.R;

public class HpubModalActivity extends FragmentActivity {

    public static final String TAG = HpubModalActivity.class.getSimpleName();
    private String url;
    private int orientation;
    private WebView webView;

    /**
     * The two extra keys written here are the same keys that onCreate reads and
     * onSaveInstanceState writes, so a URL and orientation survive both the launch and a
     * recreation.
     */
    public static Intent createIntent(Context context, String url, int orientation) {
        Intent intent = new Intent(context, HpubModalActivity.class);
        intent.putExtra("MODAL_INTENT_MODAL_URL", url);
        intent.putExtra("MODAL_INTENT_ORIENTATION", orientation);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hpub_modal);

        // A restored bundle is read first; onSaveInstanceState stores these keys, so url and
        // orientation come back as they were.
        if (savedInstanceState != null) {
            url = savedInstanceState.getString("MODAL_INTENT_MODAL_URL");
            orientation = savedInstanceState.getInt("MODAL_INTENT_ORIENTATION");
        } else {
            if (getIntent() != null) {
                url = getIntent().getStringExtra("MODAL_INTENT_MODAL_URL");
                // If the intent carries no orientation, it falls back to
                // SCREEN_ORIENTATION_SENSOR, which follows the device sensor. If there is no
                // intent at all, url stays null and orientation stays 0.
                orientation = getIntent().getIntExtra("MODAL_INTENT_ORIENTATION", ActivityInfo.SCREEN_ORIENTATION_SENSOR);
            }
        }
        // The orientation is requested before the page loads. Because of this, the modal opens in
        // the same orientation that its caller passed in.
        setRequestedOrientation(orientation);

        Log.d(TAG, "url: " + url);

        findViewById(R.id.modalCloseBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // The web view is kept in a field so that onBackPressed can check and move through its
        // page history.
        webView = (WebView) findViewById(R.id.modalWebView);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning false lets the WebView load the clicked URL itself instead of handing
                // it to another app.
                return false; // open links in webview
            }
        });
        webView.loadUrl(url);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("MODAL_INTENT_MODAL_URL", url);
        outState.putInt("MODAL_INTENT_ORIENTATION", orientation);
    }

    @Override
    public void onStop() {
        // The stored orientation is requested again each time the activity stops.
        setRequestedOrientation(orientation);
        super.onStop();
    }

    @Override
    public void onBackPressed() {
        // Back first moves to the previous page in the web view. Only when there is no history
        // left does the default handling finish the modal.
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }
}
