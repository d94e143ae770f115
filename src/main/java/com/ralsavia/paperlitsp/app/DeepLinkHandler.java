/*
 * Converts the data URI of an incoming intent into a ralsavia-scheme URL and hands it to the
 * injected UrlOpenHandler 3000 ms later. handleIntent extracts the URI, records it in handledUris,
 * resolves it through resolveUrl and schedules openDelayed. The delayed task removes the URI
 * again. `new Handler()` binds to the calling thread's Looper, so the delayed task runs on the
 * same thread that called handleIntent and shares handledUris with it.
 */
package com.ralsavia.paperlitsp.app;

import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;

import com.ralsavia.paperlitcore.manager.StringUtils;
import com.ralsavia.reader.callbacks.UrlOpenHandler;

import java.util.HashSet;
import java.util.Set;

/**
 * Turns incoming intents into ralsavia URLs and opens them after a delay. The same URI is ignored
 * while its open is still pending.
 */
public class DeepLinkHandler {

    private UrlOpenHandler navigator;
    /**
     * URIs whose open is scheduled but not yet run; the delayed task in openDelayed removes each
     * entry.
     */
    private final Set<String> handledUris;

    public DeepLinkHandler(UrlOpenHandler navigator) {
        this.navigator = navigator;
        this.handledUris = new HashSet<>();
    }

    public void handleIntent(FragmentActivity context, Intent intent) {
        String scheme = intent.getScheme();
        if (scheme != null) {
            String intentUri = extractUri(intent);
            if (isHandled(intentUri)) {
                return;
            }
            handledUris.add(intentUri);

            final String action = resolveUrl(scheme, intentUri);
            if (action != null) {
                if (action.toUpperCase().contains("REDEEMCOUPON")) {
                    // open the news stand before the coupon action
                    openDelayed(context, "ralsavia://opennewsstand", null);
                }
                openDelayed(context, action, intentUri);
            }
        }
    }

    private String extractUri(Intent intent) {
        return intent.getDataString();
    }

    private void openDelayed(final FragmentActivity context, final String action, final String intentUri) {
        // The lambda keeps the activity and the URI until the delay elapses. It opens the URL
        // first and then removes the URI.
        new Handler().postDelayed(() -> {
            navigator.shouldOpenUrl(context, action);
            handledUris.remove(intentUri);
        }, 3000);
    }

    private String resolveUrl(String scheme, String url) {
        // http and https links are rebuilt from their query; any other scheme keeps its path and
        // only has the scheme text swapped.
        return (scheme.equals("http") || scheme.equals("https")) ? buildRalsaviaUrl(url) : replaceScheme(scheme, url);
    }

    private String buildRalsaviaUrl(String url) {
        String action = null;
        if (!StringUtils.isEmpty(url)) {
            Uri uri = Uri.parse(url);
            if (!StringUtils.isEmpty(uri.getQuery())) {
                if (!StringUtils.isEmpty(uri.getQueryParameter("action"))) {
                    StringBuilder actionBuilder = new StringBuilder("ralsavia:/");
                    for (String name : uri.getQueryParameterNames()) {
                        actionBuilder.append("/").append(uri.getQueryParameter(name));
                    }
                    action = actionBuilder.toString();
                }
            }
        }
        return action;
    }

    private String replaceScheme(String scheme, String url) {
        return url.replace(scheme, "ralsavia");
    }

    private boolean isHandled(String uri) {
        return handledUris.contains(uri);
    }
}
