/*
 * Routes taps on page annotations in the reader. A click either shows an online-only notice, is
 * left to the supplied UrlOpenHandler, opens a local article viewer, or is broadcast as a web URL
 * to a browser receiver. Article addresses come from the configured article URL template, filled
 * with the annotation id and, when the context is a ReaderView, also with the publication and
 * issue. Local articles open in ArticleAnnotationsActivity together with the asset URLs of all the
 * issue's article annotations, and each launch is reported to the EventTracker. openArticleIndex
 * instead resolves a cached archive asynchronously and hands the result to ZipCheckCallback.
 */
package com.ralsavia.reader.pdf.annotations

import android.content.Context
import android.content.ContextWrapper
import android.content.Intent
import android.net.Uri
import android.support.v4.app.FragmentActivity
import android.support.v4.content.LocalBroadcastManager
import android.text.TextUtils
import android.util.Log
import com.ralsavia.reader.PPApplication
import com.ralsavia.reader.PageView
import com.ralsavia.reader.ReaderView
import com.ralsavia.reader.callbacks.UrlOpenHandler
import com.ralsavia.reader.model.PPConfiguration
import com.ralsavia.reader.model.issue.PPAnnotation
import com.ralsavia.reader.model.issue.PPIssue
import com.ralsavia.reader.pdf.R
import com.ralsavia.reader.pdf.annotations.article.ArticleAnnotationsActivity
import com.ralsavia.reader.support.DialogHelper
import com.ralsavia.reader.support.RalsaviaUtilities
import com.ralsavia.reader.download.cache.PageCache
import com.ralsavia.reader.tracking.EventTracker

class AnnotationUrlHandler(ppAnalytics: EventTracker) {
    private val analytics: EventTracker = ppAnalytics
    /**
     * The template is read once per handler instance, and resolveArticleTemplate fills its
     * placeholders on each call.
     */
    private val articleUrlTemplate: String? = PPConfiguration.getInstance().articleUrl

    fun openArticleIndex(context: Context, checkZipUrl: String, urlParameter: String?) {
        // The call returns at once; ZipCheckCallback receives the cached file later and opens its
        // index page with urlParameter as the query.
        PageCache.getInstance().getCachedUrlAsync(checkZipUrl, ZipCheckCallback(context, urlParameter))
    }

    fun handleAnnotationClick(activity: FragmentActivity, clickHandler: UrlOpenHandler, annotation: PPAnnotation, clickedUrl: String?, issue: PPIssue) {
        if (clickedUrl != null) {
            val host = PPApplication.getInstance()

            // The online-only notice appears only when all three conditions hold: the user is not
            // logged in, the URL is not a NITF URL resolved against a relative template, and the
            // annotation has no caption.
            if (!host.isLoggedIn() && !isRelativeArticleUrl(clickedUrl) && !annotation.hasCaption()) {
                val messageFeaturesOnlyOnline = activity.resources.getString(R.string.features_available_only_online)
                val okLabel = activity.resources.getString(R.string.sp_ok)
                val dialog = DialogHelper(activity, null, messageFeaturesOnlyOnline, true, okLabel, null, null)
                dialog.show()
            } else if (!clickHandler.shouldOpenUrl(activity, clickedUrl)) {
                if (RalsaviaUtilities.isNitfUrl(clickedUrl)) {
                    // The NITF URL itself serves as the article id that fills the {articleUrl}
                    // placeholder.
                    val nitfUrl = buildArticleUrl(clickedUrl, resolveArticleTemplate(activity))

                    if (!TextUtils.isEmpty(nitfUrl)) {
                        launchArticle(nitfUrl, activity, issue)
                    }
                } else {
                    PPApplication.openIssueUrl(activity, issue, clickedUrl)
                }
            }
        }
    }

    private fun launchArticle(url: String, h1: FragmentActivity, issue: PPIssue) {
        if (RalsaviaUtilities.isLocalFileUrl(url)) {
            startArticlesForUrl(h1, url, issue)
        } else {
            // Non-local article URLs go out through LocalBroadcastManager, so only receivers
            // registered in this process for NOTIFICATION_BROWSER_ACTION get them, with the URL
            // under "url" and "header" under "ppbt".
            sendBrowserBroadcast(h1, url, H1)
        }
    }
    private fun sendBrowserBroadcast(context: Context, url: String, header: String) {
        val mIntent = Intent(NOTIFICATION_BROWSER_ACTION)

        mIntent.putExtra("url", url)
        mIntent.putExtra("ppbt", header)

        val broadcaster = LocalBroadcastManager.getInstance(context)

        broadcaster.sendBroadcast(mIntent)
    }

    private fun isRelativeArticleUrl(url: String): Boolean {
        // This returns true only for NITF URLs when the configured template does not start with
        // "http", and such URLs skip the online-only notice in handleAnnotationClick.
        if (!TextUtils.isEmpty(url) && RalsaviaUtilities.isNitfUrl(url)) {
            val articleUrl = PPConfiguration.getInstance().articleUrl
            return !articleUrl.startsWith("http")
        }

        return false
    }

    /**
     * Every id goes through the same resolved template and then toAssetUrl, so the result keeps
     * the order of the input ids.
     */
    private fun buildArticleUrls(annotations: Array<String>, context: Context): Array<String?> {
        val urls = ArrayList<String?>()
        val template = resolveArticleTemplate(context)

        for (annotationId in annotations) {
            val url = buildArticleUrl(annotationId, template)

            val assetUrl = toAssetUrl(url)

            if (!TextUtils.isEmpty(assetUrl)) {
                urls.add(assetUrl)
            }
        }

        return urls.toTypedArray()
    }

    private fun buildArticleUrl(annotationId: String, template: String?): String {
        return RalsaviaUtilities.replaceToken(template, "{articleUrl}", annotationId, true)
    }

    private fun resolveArticleTemplate(context: Context?): String? {
        var articleUrl = articleUrlTemplate

        // Placeholders are filled only when the context is a ReaderView; otherwise the raw
        // template is returned, or null when none is configured.
        if (articleUrl != null && context != null && context is ReaderView) {
            val issueName = context.issueName
            articleUrl = RalsaviaUtilities.replaceToken(articleUrl, "{publicationId}", context.currentTitle, true)
            articleUrl = RalsaviaUtilities.replaceToken(articleUrl, "{issueId}", issueName, true)

            articleUrl = RalsaviaUtilities.replaceParameters(articleUrl)

            Log.v("Ralsavia", "PPApplication.getArticleHtmlUrl - " + articleUrl!!)
        }

        return articleUrl
    }

    fun openAnnotations(activity: FragmentActivity, pageView: PageView, ppIssue: PPIssue) {
        val ids = ppIssue.annotationIds.toTypedArray()

        // When no article annotation on the page matches an issue id, the empty string becomes the
        // article id.
        val articleUrl = findAnnotationUrl(pageView, ids)
        val url = buildArticleUrl(articleUrl, resolveArticleTemplate(activity))

        startAnnotationsActivity(activity, ids, url)
    }

    private fun findAnnotationUrl(pageView: PageView, ids: Array<String>): String {
        val page = pageView.page
        val annotations = page.annotations

        for (annotation in annotations) {
            // The first matching annotation in page order wins.
            if (annotation.isArticle && ids.contains(annotation.url)) {
                return annotation.url
            }
        }

        return ""
    }

    private fun startArticlesForUrl(h1: FragmentActivity, url: String, issue: PPIssue) {
        val ids = issue.annotationIds.toTypedArray()

        startAnnotationsActivity(h1, ids, url)
    }

    private fun startAnnotationsActivity(h1: FragmentActivity, ids: Array<String>, url: String) {
        val intent = Intent(h1, ArticleAnnotationsActivity::class.java)
        intent.putExtra("article_urls", buildArticleUrls(ids, h1))

        val newUrl = toAssetUrl(url)

        // The intent data is the asset URL of the article to show first, while article_urls
        // carries the whole list.
        intent.data = Uri.parse(newUrl)
        intent.putExtra("SENDER", h1.javaClass.canonicalName)

        // Request code 1 identifies this launch when the result comes back to the activity.
        h1.startActivityForResult(intent, 1)

        val tag = TOUCH.replace("{url}", newUrl)
        val activity = findActivity(h1)

        analytics.trackFragment(tag, activity)
    }

    private fun findActivity(context: Context): FragmentActivity? {
        var activity: FragmentActivity? = null
        var c = context

        // The loop unwraps the ContextWrapper chain and keeps the last FragmentActivity it sees,
        // so the innermost one wins; it returns null if there is none.
        while (c is ContextWrapper) {
            if (c is FragmentActivity) {
                activity = c
            }

            c = c.getBaseContext()
        }

        return activity
    }

    private fun toAssetUrl(url: String): String {
        val assetUrl = url.replace("file://", "")

        return "file:///android_asset" + (if (!assetUrl.startsWith("/")) "/$assetUrl" else assetUrl)
    }

    companion object {
        private val H1 = "header"
        private val NOTIFICATION_BROWSER_ACTION = "com.ralsavia.reader.receiver.BrowserUrlBroadcastReceiver"
        private const val TOUCH = "web/{url}"
    }
}
