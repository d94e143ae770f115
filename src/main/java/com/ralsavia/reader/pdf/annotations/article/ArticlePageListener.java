/*
 * Reacts to pager page selection by resetting the text-to-speech player, logging an "article"
 * event with the decoded article URL and title, and telling the activity to refresh its menu and
 * result. Scroll callbacks are left empty.
 */
package com.ralsavia.reader.pdf.annotations.article;

import android.support.v4.view.ViewPager;

import com.ralsavia.reader.PPApplication;
import com.ralsavia.reader.model.IssueCatalog;
import com.ralsavia.reader.model.issue.PPIssue;
import com.ralsavia.reader.support.TextToSpeechPlayer;
import com.ralsavia.reader.tracking.EventTracker;

import java.net.URLDecoder;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ArticlePageListener implements ViewPager.OnPageChangeListener {

    private final ArticleAnnotationsActivity activity;
    private final TextToSpeechPlayer ttsController;

    private EventTracker analytics;

    public ArticlePageListener(ArticleAnnotationsActivity activity, EventTracker analytics, TextToSpeechPlayer ttsCtrl) {
        this.activity = activity;
        this.analytics = analytics;
        this.ttsController = ttsCtrl;
    }

    @Override
    public void onPageScrolled(int i, float v, int i2) {

    }

    @Override
    public void onPageSelected(int position) {
        if (ttsController != null) {
            ttsController.reset();
        }

        trackArticle(position);

        activity.onArticleChanged();
    }

    /**
     * Extracts the articleUrl query value the same way as ArticleFragment.loadArticle, and a URL
     * with no match is not tracked. The title is null when that page's fragment has not been
     * created yet. Any exception during decoding or tracking is printed and dropped.
     */
    private void trackArticle(int pos) {
        String url = activity.getArticleUrl(pos);

        Matcher matcher = Pattern.compile("articleUrl=(.+?)&").matcher(url);

        if (matcher.find()) {
            try {
                url = URLDecoder.decode(matcher.group(1), "UTF-8");
                IssueCatalog articleInfo = activity.getArticleAt(pos);
                PPIssue pi = PPApplication.getInstance().getCurrentIssue();

                String articleTitle = (articleInfo != null) ? articleInfo.getTitle() : null;
                analytics.trackIssueEventDetail(pi, "article", url, articleTitle);

            } catch (Exception e) {
                com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
            }
        }
    }

    @Override
    public void onPageScrollStateChanged(int i) {

    }
}
