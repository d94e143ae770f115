/*
 * Routes each supported object type to the matching inject method of one static ComponentInjector.
 * Java overload resolution picks the method from the argument's declared type at compile time. An
 * object held through a supertype that is not listed here therefore does not compile, rather than
 * falling back to another overload. setDelegate must run before any dispatch, because every
 * overload dereferences the delegate field directly. The delegate is shared by the whole process,
 * and replacing it redirects every later dispatch.
 */
package com.ralsavia.reader.support;

import com.ralsavia.reader.activity.HomeWebActivity;
import com.ralsavia.reader.activity.MainReaderActivity;
import com.ralsavia.reader.activity.PPGalleryActivity;
import com.ralsavia.reader.activity.PPImageGalleryActivity;
import com.ralsavia.reader.activity.PPInterstitialAdActivity;
import com.ralsavia.reader.activity.folioreader.PPFolioVideoPlayerActivity;
import com.ralsavia.reader.cache.IssueDownloader;
import com.ralsavia.reader.di.ComponentInjector;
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
import com.ralsavia.paperlitcore.ui.web.LinkWebViewClient;

/**
 * Entry points for the client objects that want to perform DI. The object delegates the actual
 * injection to its inner delegate.
 */
public class Dispatcher {

	/**
	 * Null until setDelegate is called; any dispatch made before then throws a
	 * NullPointerException.
	 */
	private static ComponentInjector delegate;
	
	/**
	 * Replaces the injector for all callers at once; passing null returns to the state in which
	 * every dispatch fails.
	 */
	public static void setDelegate(ComponentInjector Delegate) {
		delegate = Delegate;
	}

	/**
	 * Each overload forwards to exactly one injector method with no checks and no return value, so
	 * any exception thrown during injection reaches the caller unchanged.
	 */
	public static void dispatch(MainReaderActivity activity) {
		delegate.injectMainReaderActivity(activity);
	}

	public static void dispatch(PPConfiguration configuration) {
		delegate.injectPPConfiguration(configuration);
	}

	public static void dispatch(PPInterstitialAdActivity activity) {
		delegate.injectInterstitialAdActivity(activity);
	}

	public static void dispatch(IssueArchive issueArchive) {
		delegate.injectIssueArchive(issueArchive);		
	}

	public static void dispatch(ArchiveViewHolder holder) {
		delegate.injectArchiveViewHolder(holder);
	}

	public static void dispatch(IssueDownloader issueDownloader) {
		delegate.injectIssueDownloader(issueDownloader);		
	}

	public static void dispatch(PPFolioVideoPlayerActivity playerActivity) {
		delegate.injectFolioVideoPlayerActivity(playerActivity);
	}

	public static void dispatch(PPGalleryActivity galleryActivity) {
		delegate.injectGalleryActivity(galleryActivity);		
	}

	public static void dispatch(PPImageGalleryActivity imageGalleryActivity) {
		delegate.injectImageGalleryActivity(imageGalleryActivity);		
	}
	
	public static void dispatch(FacebookFeedListener facebookFeedListener) {
		delegate.injectFacebookFeedListener(facebookFeedListener);
	}

	public static void dispatch(FacebookPlatform facebookPlatform) {
		delegate.injectFacebookPlatform(facebookPlatform);
	}

	public static void dispatch(MailPlatform mailPlatform) {
		delegate.injectMailPlatform(mailPlatform);
	}

	public static void dispatch(ShareResultForwarder shareResultForwarder) {
		delegate.injectShareResultForwarder(shareResultForwarder);
	}

	public static void dispatch(TwitterSocialPlatformHelper twitterSocialPlatformHelper) {
		delegate.injectTwitterSocialPlatformHelper(twitterSocialPlatformHelper);
	}

	public static void dispatch(PostTweetTask postTweetTask) {
		delegate.injectPostTweetTask(postTweetTask);
	}

	public static void dispatch(PPAdView adView) {
		delegate.injectAdView(adView);
	}

	public static void dispatch(PPAdViewClient client) {
		delegate.injectAdViewClient(client);
	}

	public static void dispatch(ViewComponent view) {
		delegate.injectViewComponent(view);
	}

	public static void dispatch(UrlReceiver broadcastReceiver) {
		delegate.injectUrlReceiver(broadcastReceiver);
	}

	public static void dispatch(HomeWebActivity activity) {
		delegate.injectHomeWebActivity(activity);
	}

	public static void dispatch(FragmentWebViewClient fragmentWebViewClient) {
		delegate.injectFragmentWebViewClient(fragmentWebViewClient);
	}

	public static void dispatch(GapViewClient gapViewClient) {
		delegate.injectGapViewClient(gapViewClient);
	}

	public static void dispatch(IssueLoadTask issueLoadTask) {
		delegate.injectIssueLoadTask(issueLoadTask);
	}

	/**
	 * LinkWebViewClient comes from a different package tree, yet it goes through the same single
	 * delegate as the reader types.
	 */
	public static void dispatch(LinkWebViewClient client) {
		delegate.injectLinkWebViewClient(client);
	}
}
