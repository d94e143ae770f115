/*
 * Turns the result of a Facebook feed dialog into a ShareResultListener call for one shared URL.
 * That URL serves as the content id, both for tracking and for onSuccess. The tracker field is
 * package-visible so FacebookFeedListenerInjector can set it. It must be set before a posted story
 * reaches onComplete.
 */
package com.ralsavia.reader.k.facebook;

import android.content.pm.PackageInfo;
import android.os.Bundle;

import com.facebook.FacebookException;
import com.facebook.FacebookOperationCanceledException;
import com.facebook.widget.WebDialog;
import com.ralsavia.reader.PPApplication;
import com.ralsavia.reader.share.ShareResultListener;
import com.ralsavia.reader.support.Dispatcher;
import com.ralsavia.reader.support.RalsaviaUtilities;
import com.ralsavia.reader.tracking.EventTracker;

public class FacebookFeedListener implements WebDialog.OnCompleteListener {

	EventTracker tracker;

	private final String contentId;
	private final ShareResultListener callback;

	public FacebookFeedListener(ShareResultListener callback, String url) {
		Dispatcher.dispatch(this);

		this.callback = callback;
		this.contentId = url;
	}

	@Override
	public void onComplete(Bundle values, FacebookException error) {
		if (error == null) {
			// A post_id is only returned when the story was posted
			final String postId = values.getString("post_id");
			if (postId != null) {
				// The package name of the running application is the first tracking argument, and
				// the URL is the second.
				final PackageInfo packageInfo = RalsaviaUtilities.getPackageInfo((android.content.Context) PPApplication.getInstance());
				tracker.trackEvent(packageInfo.packageName, contentId, "facebook");

				callback.onSuccess(contentId);
			} else {
				// A dialog closed without posting still completes with no error, so a missing
				// post_id counts as a cancel.
				callback.onError("User canceled");
			}
		} else if (error instanceof FacebookOperationCanceledException) {
			callback.onError("User canceled");
		} else {
			// Any failure other than a cancel is reported with one fixed message.
			callback.onError("Generic error");
		}
	}

}
