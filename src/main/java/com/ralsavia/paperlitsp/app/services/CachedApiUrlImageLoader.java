/*
 * Shows images whose real address comes from resolving an API URL, and keeps each resolution in
 * memory. load tags the view with its URL and either shows a cached answer at once, or clears the
 * view, records it as pending and starts an ApiUrlFetcher. onUrlResolved takes the pending view
 * back and shows the answer; the tag check drops answers for a view that has since been given
 * another URL.
 */
package com.ralsavia.paperlitsp.app.services;

import android.net.Uri;
import android.widget.ImageView;

import com.ralsavia.paperlitsp.presentation.view.component.CachedApiUrlImageView;

import java.util.HashMap;

public class CachedApiUrlImageLoader implements ApiUrlFetcher.Callback {

    /**
     * Maps each requested URL to its resolved URL, which may be null; entries are added on every
     * result and never removed here.
     */
    private HashMap<String, String> resolvedUrls = new HashMap<>();
    /**
     * Holds one view per unresolved URL; registering the same URL again replaces the earlier view.
     */
    private HashMap<String, CachedApiUrlImageView> pendingViews = new HashMap<>();

    public void load(final String url, final CachedApiUrlImageView view) {
        tagView(url, view);
        if (resolvedUrls.containsKey(url)) {
            showResolvedUrl(view, url, resolvedUrls.get(url));
        } else {
            showPlaceholder(view);
            registerPendingView(url, view);
            new ApiUrlFetcher(url, this).fetch();
        }
    }

    private void tagView(String url, CachedApiUrlImageView view) {
        view.setTag(url);
    }

    @Override
    public void onUrlResolved(String requestedUrl, String resolvedUrl) {
        showResolvedUrl(takePendingView(requestedUrl), requestedUrl, resolvedUrl);
    }

    private CachedApiUrlImageView registerPendingView(String requestedUrl, CachedApiUrlImageView view) {
        return pendingViews.put(requestedUrl, view);
    }

    private CachedApiUrlImageView takePendingView(String requestedUrl) {
        return pendingViews.remove(requestedUrl);
    }

    private void showPlaceholder(CachedApiUrlImageView view) {
        view.reset();
    }

    private void showResolvedUrl(final CachedApiUrlImageView view, String requestedUrl, String resolvedUrl) {
        resolvedUrls.put(requestedUrl, resolvedUrl);
        // Skips the view when it is null or its tag now names another URL, so a reused view is not
        // given an outdated image.
        if (isViewTagged(view, requestedUrl)) {
            view.post(new Runnable() {
                @Override
                public void run() {
                    // A null resolution is still cached, but the view keeps its reset placeholder.
                    if (resolvedUrl != null) {
                        view.setImageURI(Uri.parse(resolvedUrl));
                    }
                }
            });
        }
    }

    private boolean isViewTagged(ImageView view, String url) {
        return view != null && view.getTag().equals(url);
    }
}
