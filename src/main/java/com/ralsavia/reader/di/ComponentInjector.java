/*
 * Declares members-injection entry points: one void method per target type, each taking an object
 * that already exists. Targets include activities, web view clients, social and mail platform
 * helpers, tasks, model objects, ad views and an archive view holder, all reached through this one
 * interface.
 */
package com.ralsavia.reader.di;

import com.ralsavia.paperlitcore.ui.web.LinkWebViewClient;
import com.ralsavia.reader.activity.HomeWebActivity;
import com.ralsavia.reader.activity.MainReaderActivity;
import com.ralsavia.reader.activity.PPGalleryActivity;
import com.ralsavia.reader.activity.PPImageGalleryActivity;
import com.ralsavia.reader.activity.PPInterstitialAdActivity;
import com.ralsavia.reader.activity.folioreader.PPFolioVideoPlayerActivity;
import com.ralsavia.reader.cache.IssueDownloader;
import com.ralsavia.reader.fragment.archive.adapter.ArchiveViewHolder;
import com.ralsavia.reader.receiver.UrlReceiver;
import com.ralsavia.reader.share.ShareResultForwarder;
import com.ralsavia.reader.k.facebook.FacebookFeedListener;
import com.ralsavia.reader.k.facebook.FacebookPlatform;
import com.ralsavia.reader.k.mail.MailPlatform;
import com.ralsavia.reader.model.PPConfiguration;
import com.ralsavia.reader.model.remotearchive.IssueArchive;
import com.ralsavia.reader.model.task.IssueLoadTask;
import com.ralsavia.reader.social.twitter.PostTweetTask;
import com.ralsavia.reader.social.twitter.TwitterSocialPlatformHelper;
import com.ralsavia.reader.view.PPAdView;
import com.ralsavia.reader.view.PPAdViewClient;
import com.ralsavia.reader.view.ViewComponent;
import com.ralsavia.reader.webview.FragmentWebViewClient;
import com.ralsavia.reader.webview.GapViewClient;

/**
 * Every method returns void, so an implementation can only act on the object passed in. Nothing is
 * handed back to the caller, and a type with no method here cannot be passed to this interface.
 */
public interface ComponentInjector {

    void injectMainReaderActivity(MainReaderActivity mainReaderActivity);

    void injectFragmentWebViewClient(FragmentWebViewClient fragmentWebViewClient);

    void injectGapViewClient(GapViewClient gapViewClient);

    void injectUrlReceiver(UrlReceiver mUrlReceiver);

    void injectFacebookPlatform(FacebookPlatform facebookPlatform);

    void injectTwitterSocialPlatformHelper(TwitterSocialPlatformHelper twitterSocialPlatformHelper);

    void injectShareResultForwarder(ShareResultForwarder shareResultForwarder);

    void injectFacebookFeedListener(FacebookFeedListener facebookFeedListener);

    void injectMailPlatform(MailPlatform mailPlatform);

    void injectIssueLoadTask(IssueLoadTask issueLoadTask);

    void injectIssueArchive(IssueArchive issueArchive);

    /**
     * Model classes such as this configuration, the issue archive and the issue load task are
     * targets alongside Android components. For them, the code that creates the object decides
     * when this gets called.
     */
    void injectPPConfiguration(PPConfiguration configuration);

    void injectArchiveViewHolder(ArchiveViewHolder archiveViewHolder);

    void injectFolioVideoPlayerActivity(PPFolioVideoPlayerActivity ppFolioVideoPlayerActivity);

    void injectPostTweetTask(PostTweetTask postTweetTask);

    void injectIssueDownloader(IssueDownloader issueDownloader);

    void injectHomeWebActivity(HomeWebActivity homeWebActivity);

    void injectGalleryActivity(PPGalleryActivity ppGalleryActivity);

    void injectImageGalleryActivity(PPImageGalleryActivity ppImageGalleryActivity);

    void injectInterstitialAdActivity(PPInterstitialAdActivity ppInterstitialAdActivity);

    void injectAdView(PPAdView ppAdView);

    void injectAdViewClient(PPAdViewClient ppAdViewClient);

    /**
     * LinkWebViewClient comes from the paperlitcore package and is the only target here from
     * outside the reader package, so this interface also ties the reader to that module's class.
     */
    void injectLinkWebViewClient(LinkWebViewClient linkWebViewClient);

    void injectViewComponent(ViewComponent viewComponent);
}
