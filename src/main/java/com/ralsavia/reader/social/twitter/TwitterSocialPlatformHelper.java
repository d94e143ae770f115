/*
 * Runs the Twitter OAuth login, credential check, profile lookup and link sharing, keeping the
 * access token pair in the "PPTwitterPreferences" store. Login has two phases: onTwitterShare
 * fetches a request token and opens the authentication page, and completeLogin later exchanges it
 * with the verifier. Both phases must run on the same instance, because requestToken and twitter
 * are shared fields. Share and profile calls first look for a stored token and verify it with
 * VerifyCredentialsTask; a failed check clears the tokens and restarts login. Results reach
 * callers through JSON or string listener callbacks on the main thread.
 */
package com.ralsavia.reader.social.twitter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.util.Log;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.ralsavia.paperlitcore.R;
import com.ralsavia.reader.PPApplication;
import com.ralsavia.reader.activity.PPMiniWebViewActivity;
import com.ralsavia.reader.activity.PanelWebActivity;
import com.ralsavia.reader.activity.PPBrowserActivity;
import com.ralsavia.reader.activity.PPHeaderActivity;
import com.ralsavia.reader.model.PPConfiguration;
import com.ralsavia.reader.share.FacebookResponseListener;
import com.ralsavia.reader.share.NoOpShareFinished;
import com.ralsavia.reader.share.ShareFinishedListener;
import com.ralsavia.reader.share.ShareLifecycleListener;
import com.ralsavia.reader.share.ShareResultListener;
import com.ralsavia.reader.share.TwitterResponseListener;
import com.ralsavia.reader.support.Dispatcher;
import com.ralsavia.reader.tracking.EventTracker;
import com.ralsavia.reader.view.dialog.TwitterDialog;

import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

import twitter4j.Twitter;
import twitter4j.TwitterException;
import twitter4j.TwitterFactory;
import twitter4j.User;
import twitter4j.auth.AccessToken;
import twitter4j.auth.RequestToken;
import twitter4j.conf.Configuration;
import twitter4j.conf.ConfigurationBuilder;

public class TwitterSocialPlatformHelper implements ShareLifecycleListener {
    
    /**
     * Opened lazily by whichever entry method runs first. isLoggedIn and createTwitter read it, so
     * it must be set before either is called.
     */
    private SharedPreferences preferences;   
    /**
     * Set by the background step of onTwitterShare and consumed by completeLogin; it stays null if
     * fetching it failed.
     */
    private RequestToken requestToken;
    /**
     * completeLogin must use the same instance that obtained requestToken, so replacing this
     * between the two login phases breaks the exchange.
     */
    private Twitter twitter;
    /**
     * Listener from the latest onTwitterShare call; completeLogin delivers the logged-in user's
     * JSON to it.
     */
    private TwitterResponseListener callback;
    
    /**
     * Package-visible so TwitterSocialPlatformHelperAccessor can assign it; completeLogin reads it
     * when recording a login.
     */
    EventTracker analytics;
    
    public TwitterSocialPlatformHelper() {
           Dispatcher.dispatch(this);
    }

	/**
	 * Ensures a working Twitter login and reports the user profile to listener. With no stored
	 * token it starts the browser login; with one it verifies the token, delivering the profile on
	 * success or clearing the token and starting over on failure.
	 */
	@Override
	public void onTwitterShare(final Context context, final TwitterResponseListener listener) {
		this.callback = listener;
        
        if (this.preferences == null) {
            this.preferences = context.getSharedPreferences("PPTwitterPreferences", Context.MODE_PRIVATE);
        }
        
        ConfigurationBuilder builder = new ConfigurationBuilder();
        builder.setOAuthConsumerKey(context.getResources().getString(R.string.twitter_consumer_key));
        builder.setOAuthConsumerSecret(context.getResources().getString(R.string.twitter_consumer_secret));
        Configuration configuration = builder.build();
        
        // Carries the consumer credentials only, which is what requesting a fresh request token
        // needs.
        twitter = new TwitterFactory(configuration).getInstance();
        
        if (!isLoggedIn()) {
            AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {
                @Override
				protected void onPostExecute(Void result) {
					openAuthPage(result);
				}
                
				@Override
				protected Void doInBackground(Void... params) {
					try {
                        // A network call, so it runs off the main thread; the string is the OAuth
                        // callback address the login page returns to.
                        requestToken = twitter.getOAuthRequestToken("ralsavia://androidOAuth");
                    } catch (TwitterException e) {
                        Log.e("Ralsavia", "PPTwitterSocialPlatformHelper.login - Exception during authentication:", e);
                    }
					return null;
				}
				
				protected void openAuthPage(Void result) {
					// Runs on the main thread and wraps the URL-encoded authentication page in the
					// app's own scheme, so PPApplication.openUrl handles it.
					if (requestToken != null) {
                        String authorizationURL = "ralsavia://androidOAuthLogin/" + URLEncoder.encode(requestToken.getAuthenticationURL());
                        PPApplication.openUrl(context, authorizationURL);
                    }
					
					super.onPostExecute(result);
				}
            };
            task.execute();
        } else {
            // Rebuilt with the stored access token, so verifyCredentials checks that account.
            twitter = createTwitter(context);
            
            // VerifyCredentialsTask calls onLoggedOut when verification succeeds and onLoggedIn
            // when it fails. The first delivers the profile; the second clears the token pair and
            // re-enters this method, which then takes the no-token branch and opens the login
            // page.
            VerificationListener verificationListener = new VerificationListener() {
                @Override
                public void onLoggedOut() {
                    onGooglePlusShare(context, listener);
                }
                
				@Override
				public void onLoggedIn() {
					onShareFinished(context, new NoOpShareFinished());
					onTwitterShare(context, listener);
				}
            };               
            
            VerifyCredentialsTask task = new VerifyCredentialsTask(twitter, verificationListener);
            task.execute();
        }
	}
	
	/**
	 * Builds a client with both the consumer credentials and the stored access token pair. A
	 * missing entry becomes an empty string, and preferences must already be loaded.
	 */
	private Twitter createTwitter(Context context) {
        ConfigurationBuilder builder = new ConfigurationBuilder();
        builder.setOAuthConsumerKey(context.getResources().getString(R.string.twitter_consumer_key));
        builder.setOAuthConsumerSecret(context.getResources().getString(R.string.twitter_consumer_secret));
        builder.setOAuthAccessToken(preferences.getString("TWITTER_OAUTH_TOKEN", ""));
        builder.setOAuthAccessTokenSecret(preferences.getString("TWITTER_OAUTH_SECRET", ""));
        Configuration configuration = builder.build();
        return new TwitterFactory(configuration).getInstance();
	}
	
	
    /**
     * Removing TWITTER OAUTH tokens from preferences
     */
	@Override
	public void onShareFinished(Context context, ShareFinishedListener listener) {
        if (preferences == null) {
            preferences = context.getSharedPreferences("PPTwitterPreferences", Context.MODE_PRIVATE);
        }
        SharedPreferences.Editor editor = preferences.edit();
        editor.remove("TWITTER_OAUTH_TOKEN");
        editor.remove("TWITTER_OAUTH_SECRET");
        // commit writes synchronously, so isLoggedIn sees the tokens gone before the listener
        // runs. The onLoggedIn paths depend on this when they immediately start a new login.
        editor.commit();
        
        listener.onFinished();
	}

    /**
     * Looks up the stored account's Twitter user and passes buildUserJson's object to
     * listener.onSuccess. When no token is stored or the lookup fails, it passes
     * {"result":"error"} to onError instead.
     */
    @Override
    public void onGooglePlusShare(final Context context, final TwitterResponseListener listener) {
        if (preferences == null) {
            preferences = context.getSharedPreferences("PPTwitterPreferences", Context.MODE_PRIVATE);
        }
        if (isLoggedIn()) {
            // Keeps any existing client, so after completeLogin the instance that exchanged the
            // verifier is the one used for showUser.
            if (twitter == null) {
                twitter = createTwitter(context);
            }
            AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {
                public User user;
                @Override
                protected void onPostExecute(Void result) {
                    deliverUserInfo();
                }
                @Override
                protected Void doInBackground(Void... params) {
                    try {
                        String token = preferences.getString("TWITTER_OAUTH_TOKEN", "");
                        String secret = preferences.getString("TWITTER_OAUTH_SECRET", "");
                        AccessToken tokenTw = new AccessToken(token, secret);
                        // The user id is read from the stored access token itself, so no extra
                        // request is needed before showUser.
                        long userId = tokenTw.getUserId();

                        user = twitter.showUser(userId);
                    } catch (TwitterException e) {
                        ThrowableExtension.printStackTrace(e);
                    }
                    return null;
                }
                protected void deliverUserInfo() {
                    // user stays null when showUser threw, and that is reported with the same
                    // error object as a missing login.
                    if (user == null) {
                        JSONObject error = new JSONObject();
                        try {
                            error.put("result", "error");
                        } catch (JSONException e) {
                        }
                        listener.onError(error);
                        return;
                    }
                    JSONObject userJson = buildUserJson(user);
                    listener.onSuccess(userJson);
                }
            };
            task.execute(new Void[0]);
        } else {
            // No stored token means it fails at once, without a task, so onError runs before this
            // method returns.
            JSONObject result = new JSONObject();
            try {
                result.put("result", "error");
            } catch (JSONException e) {
            }
            listener.onError(result);
        }
    }
	
	/**
	 * Shares url through TwitterDialog once a working login exists. A stored token is verified
	 * first; with no token, or after a failed check clears it, loginAndShare logs in and then
	 * calls this method again.
	 */
	@Override
	public void onShareUrl(final Context context, final String url, final ShareResultListener resultListener) {
		
	    if (preferences == null) {
            preferences = context.getSharedPreferences("PPTwitterPreferences", Context.MODE_PRIVATE);
        }
	    
		if (isLoggedIn()) {
			
			VerificationListener verificationListener = new VerificationListener() {
                @Override
                public void onLoggedOut() {
                	// The template comes from configuration with a default, and each {url} is
                	// replaced. With the default and url U, the text is "Good read: U".
                	String message = PPConfiguration.getInstance().getConfigurationWithDefault("social-sharing-twitter-message", "Good read: {url}");
                	message = message.replace("{url}", url);
                	// context must be an Activity on this path, since it is cast for the dialog.
                	TwitterDialog dialog = new TwitterDialog((Activity) context, message, url, resultListener);
                    dialog.setTitle("Twitter");
                    dialog.show();
                }
                
				@Override
				public void onLoggedIn() {
					// Verification failed, so the stored pair is dropped; the following
					// onTwitterShare then runs the browser login instead of the token check.
					onShareFinished(context, new NoOpShareFinished());
					loginAndShare(context, url, resultListener);
				}
            };
            
            if (twitter == null) {
            	twitter = createTwitter(context);
            }
            
            VerifyCredentialsTask task = new VerifyCredentialsTask(twitter, verificationListener);
            task.execute();
            
		} else {
			loginAndShare(context, url, resultListener);
		}
	}
	
	/**
	 * Logs in, and on success calls onShareUrl again, which then finds a token; a login error is
	 * reported to resultListener.
	 */
	private void loginAndShare(final Context context, final String url, final ShareResultListener resultListener) {
		// onSuccess is reached through completeLogin, which hands the profile to the callback
		// stored by onTwitterShare. onError forwards the error JSON as text, such as
		// {"result":"error"}.
		TwitterResponseListener listener = new TwitterResponseListener() {                	
        	@Override
        	public void onSuccess(JSONObject result) {
       			onShareUrl(context, url, resultListener);
        	}
        	
        	@Override
        	public void onError(JSONObject error) {
        		resultListener.onError(error.toString());
        	}
        };
        onTwitterShare(context, listener);
	}
	
	/**
	 * Facebook sharing and these activity lifecycle hooks have no Twitter work and do nothing.
	 */
	@Override
	public void onFacebookShare(Context context, FacebookResponseListener listener) {
		
	}
	
	@Override
	public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {}
	
	@Override
	public void onActivityCreated(Activity activity) {}
	
	@Override
	public void onActivityDestroyed(Activity activity) {}
	
	/**
	 * Only checks that a token is stored, not that Twitter still accepts it; VerifyCredentialsTask
	 * makes that check.
	 */
	private boolean isLoggedIn() {
	    String token = preferences.getString("TWITTER_OAUTH_TOKEN", null);
        return !(token == null);
	}
	
	
	/**
	 * Complete the login process.
	 *
	 */
	public void completeLogin(final Context context, final String oauthVerifier) {
		// Must follow onTwitterShare on this same instance: it exchanges the requestToken saved
		// there for an access token, using the same twitter client.
		AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {
            public AccessToken accessToken;
            public User user;
            public long userId;

            @Override
            protected void onPostExecute(Void result) {
                finishLogin();
            }

            @Override
            protected Void doInBackground(Void... params) {
                try {
                    // Both calls use the network. Any exception is only logged and leaves
                    // accessToken, user or both null.
                    accessToken = twitter.getOAuthAccessToken(requestToken, oauthVerifier);

                    userId = accessToken.getUserId();
                    user = twitter.showUser(userId);

                } catch (Exception e) {
                    Log.e("Ralsavia", e.getMessage());
                }
                return null;
            }

            protected void finishLogin() {
                // Without an access token nothing is stored and no callback runs, but the activity
                // check below still runs.
                if (accessToken != null) {
                    SharedPreferences.Editor editor = context.getSharedPreferences("PPTwitterPreferences", Context.MODE_PRIVATE).edit();
                    editor.putString("TWITTER_OAUTH_TOKEN", accessToken.getToken());
                    editor.putString("TWITTER_OAUTH_SECRET", accessToken.getTokenSecret());
                    editor.commit();

                    JSONObject userDetails = user != null ? buildUserJson(user) : null;

                    // Profile delivery goes through onGooglePlusShare, which now finds the token
                    // just committed. The callback from onTwitterShare therefore receives the user
                    // JSON or an error.
                    onGooglePlusShare(context, callback);

                    if (userDetails != null) {
                        // Recorded only when showUser also succeeded; a token that was saved but
                        // whose profile lookup failed is not tracked.
                        analytics.trackTimingDetail("twitter", String.valueOf(userId), userDetails.toString());
                    }
                 }
                 // Closes the hosting screen whether or not login succeeded, but only for these
                 // four activity types; other contexts stay open.
                 if (context instanceof PPHeaderActivity || context instanceof PPBrowserActivity || context instanceof PanelWebActivity || context instanceof PPMiniWebViewActivity) {
                     ((Activity) context).finish();
                 }
            }
        };

        task.execute();
	}
	
	/**
	 * Fills result, platform, name, userId and profileImageUrl. On JSONException it returns the
	 * partial object built so far, not null.
	 */
	private JSONObject buildUserJson(User user) {
        JSONObject jsonObjInfo = new JSONObject();
        try {
            jsonObjInfo.put("result", "success");
            jsonObjInfo.put("platform", "twitter");
            jsonObjInfo.put("name", user.getName());
            jsonObjInfo.put("userId", user.getId());
            jsonObjInfo.put("profileImageUrl", user.getProfileImageURL());
        
        } catch (JSONException e) {
            Log.d("Ralsavia", "PPFacebookSocialPlatformHelper.getJsonInfoForUserAndImageProfile - Exception during user info creation: ",e);
        }
        return jsonObjInfo;
    }

}
