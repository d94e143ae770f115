package com.ralsavia.reader.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.WindowManager;
import android.webkit.WebView;

import com.ralsavia.reader.PPApplication;
import com.ralsavia.reader.support.FileHelper;
import com.ralsavia.reader.support.Dispatcher;
import com.ralsavia.reader.support.RalsaviaUtilities;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.ralsavia.reader.model.PPConfiguration;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public class HomeWebActivity extends AbstractWebActivity {

    private final RefreshReceiver refreshReceiver;

    public HomeWebActivity() {
        super();

        headerVisible = false;
        showNavigation = false;
        showLogo = false;
        showClose = false;
        
        // Background fallback taken from configuration, black by default; set before the base
        // onCreate parses it.
        defaultBackgroundColor = PPConfiguration.getInstance().getColor("ui-application-background-color", Color.BLACK);
        localContent = false;
        refreshReceiver = new RefreshReceiver();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onCreate(Bundle bundle) {

        Dispatcher.dispatch(this);
        Intent intent = getIntent();
        //Define the Data object to be loaded by AbstractWebActivity
        if (bundle == null) {
            String data = "";
            File jsonInfo = new FileHelper((Context) PPApplication.getInstance()).getDirectory("Home", "infoHome.json");
            if (jsonInfo.exists()) {
                String jsonInfoHomeString = RalsaviaUtilities.readFileUtf8(jsonInfo.getAbsolutePath());
                try {
                    JSONObject jsonInfoHome = new JSONObject(jsonInfoHomeString);
                    data = jsonInfoHome.getString("PPWebActivity.data");
                } catch (JSONException e) {
                    ThrowableExtension.printStackTrace(e);
                }
            }
            bundle = new Bundle();
            // Same key as AbstractWebActivity's DATA constant.
            bundle.putString("PPWebActivity.data", data);
        }

        super.onCreate(bundle);

        File file = new FileHelper((Context) PPApplication.getInstance()).getDirectory("Reader", "infoReader.json");
        String publicationId = "";
        String issueId = "";
        int pageNumber = -1;
        // A missing key throws and stops reading, so values read before it are kept and later ones
        // keep their defaults. For example, a missing issue id leaves issueId empty, and no issue
        // is reopened.
        if (file.exists()) {
            String jsonString = RalsaviaUtilities.readFileUtf8(file.getAbsolutePath());
            try {
                JSONObject json = new JSONObject(jsonString);
                publicationId = json.getString("READER_INTENT_PUBLICATION_ID");
                issueId = json.getString("READER_INTENT_ISSUE_ID");
                pageNumber = json.getInt("READER_INTENT_PAGE_NUMBER");
            } catch (JSONException e) {
                ThrowableExtension.printStackTrace(e);
            }
        }

        // Reopen the issue that was last open in the reader
        if (!publicationId.isEmpty() && !issueId.isEmpty() && pageNumber != -1) {
            // All three values are required, but pageNumber only gates the reopen and is not part
            // of the URL.
            PPApplication.openUrl(this, "ralsavia://read/" + publicationId + "/" + issueId);
        }
    }  
    
    @Override
    protected WindowManager.LayoutParams configureWindow(WindowManager.LayoutParams p) {
        // The window is full size and centred whenever the base class configures it.
        p.height = WindowManager.LayoutParams.MATCH_PARENT;
        p.width = WindowManager.LayoutParams.MATCH_PARENT;
        p.gravity = Gravity.CENTER;
        return p;
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    public void onDestroy() {
        Log.d("Ralsavia", "onDestroy PPHomeWebViewActivity");
        super.onDestroy();
    }

    /**
     * Catches the NullPointerException raised when no WebView is attached yet.
     */
    private void refresh() {
        try {
            WebView webView = getWebView();
            webView.loadUrl("javascript:try { Ralsavia.resumeActivity(); } catch(e) {};");
        } catch (NullPointerException e) {
            Log.e("Ralsavia", "PPHomeWebViewActivity.refresh", e);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

    }

    public class RefreshReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            refresh();
        }
    }
}
