package com.ralsavia.paperlitcore.ui.web;

import android.view.View;

/**
 * An expected wrapping view bridge between a valid WebView and the rest of the application.
 * It is supposed to handle URL loading and the content view feeding.
 */
public interface ArticleView {

    /**
     * Registers a URL for the article view.
     *
     * @param url An absolute URL for the article.
     */
    void handleUrl(String url);

    /**
     * Retrieves the inner view used for the article.
     *
     * @return An instance of a {@link android.view.View} to display the article.
     */
    View getView();

}
