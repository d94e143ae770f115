/*
 * Bound service that maps a share target name to a ShareLifecycleListener. Each platform handler
 * is created on its first request and then reused for as long as the service lives.
 */
package com.ralsavia.reader.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.ralsavia.reader.share.NoOpShareLifecycle;
import com.ralsavia.reader.share.ShareLifecycleListener;
import com.ralsavia.reader.k.facebook.FacebookPlatform;
import com.ralsavia.reader.k.google.GooglePlatform;
import com.ralsavia.reader.k.mail.MailPlatform;
import com.ralsavia.reader.social.system.SystemShareHandler;
import com.ralsavia.reader.social.twitter.TwitterSocialPlatformHelper;

public class SocialService extends Service {

	private SocialBinder binder;
	
	//Social Handlers
	private ShareLifecycleListener mailHandler;
	private ShareLifecycleListener facebookHandler;
	private ShareLifecycleListener twitterHandler;
	private ShareLifecycleListener systemHandler;
	private ShareLifecycleListener gplusHandler;

	@Override
	public IBinder onBind(Intent intent) {

		if (binder == null) {
			binder = new SocialBinder(this);
		}
		return binder;
	}
	
	/**
	 * Matching ignores case, so "Twitter" and "TWITTER" both return the Twitter helper. An unknown
	 * name gets a new NoOpShareLifecycle instead of null. A null postTarget throws
	 * NullPointerException at the first equalsIgnoreCase call.
	 */
	public ShareLifecycleListener getHandler(String postTarget){
		
		// This default stays when no name matches. The checks are separate ifs, but the names
		// differ, so at most one of them can match.
		ShareLifecycleListener handler = new NoOpShareLifecycle();

		if (postTarget.equalsIgnoreCase("facebook")){
			if (facebookHandler ==null){
				facebookHandler = new FacebookPlatform();
			}
			
			handler = facebookHandler;
			
		} 
		if (postTarget.equalsIgnoreCase("twitter")) {
			if (twitterHandler ==null){
				twitterHandler = new TwitterSocialPlatformHelper();
			}

			handler = twitterHandler;

		}
		if (postTarget.equalsIgnoreCase("mail")){
			if (mailHandler ==null){
				mailHandler = new MailPlatform();
			}

			handler = mailHandler;
		}
		if (postTarget.equalsIgnoreCase("gplus")){
			if (gplusHandler ==null){
				gplusHandler = new GooglePlatform();
			}

			handler = gplusHandler;
		}
		if (postTarget.equalsIgnoreCase("system")){
			if (systemHandler ==null){
				systemHandler = new SystemShareHandler();
			}
			
			handler = systemHandler;
		}
		return handler;
	}

}
