/*
 * Shares content by e-mail for the reader. Only onShareUrl does any work: it records a tracking
 * event with the app package name, the URL and "mail", then opens the URL through PPApplication.
 * It never calls the result listener. The tracker field is package-visible so MailPlatformInjector
 * can set it, and it must be set before onShareUrl runs. All other lifecycle and share methods are
 * empty.
 */
package com.ralsavia.reader.k.mail;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;

import com.ralsavia.reader.PPApplication;
import com.ralsavia.reader.share.FacebookResponseListener;
import com.ralsavia.reader.share.ShareFinishedListener;
import com.ralsavia.reader.share.ShareLifecycleListener;
import com.ralsavia.reader.share.ShareResultListener;
import com.ralsavia.reader.share.TwitterResponseListener;
import com.ralsavia.reader.support.Dispatcher;
import com.ralsavia.reader.support.RalsaviaUtilities;
import com.ralsavia.reader.tracking.EventTracker;

/**
 * @file MailPlatform.java
 * 
 * Social Platform implementation allowing user to interact with e-mail applications
 * 
 */

public class MailPlatform implements ShareLifecycleListener {

	EventTracker tracker;

	public MailPlatform() {
		Dispatcher.dispatch(this);
	}

	@Override
	public void onTwitterShare(Context context, TwitterResponseListener callback) {
	}

	@Override
	public void onShareFinished(Context context, ShareFinishedListener callback) {
		
	}

	@Override
	public void onGooglePlusShare(Context context, TwitterResponseListener callback) {
	}

	@Override
	public void onShareUrl(Context context, String url, ShareResultListener callback) {
		final PackageInfo packageInfo = RalsaviaUtilities.getPackageInfo(context);
		// Tracking happens before the URL is opened.
		tracker.trackEvent(packageInfo.packageName, url, "mail");

		PPApplication.openUrl(context, url);
	}
	
	@Override
	public void onFacebookShare(Context context, FacebookResponseListener callback) {
	}
	
	@Override
	public void onActivityCreated(Activity activity) {}
	
	@Override
	public void onActivityDestroyed(Activity activity) {}
	
	@Override
	public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {}

}
