/*
 * Posts one tweet in the background with the app's consumer credentials and the access token pair
 * saved in "PPTwitterPreferences", while a progress dialog blocks the screen. onPreExecute shows
 * the dialog, doInBackground posts the message, and onPostExecute hands the outcome to
 * onTweetFinished. onTweetFinished then dismisses the dialog, informs the listener and tracks a
 * success.
 */
package com.ralsavia.reader.social.twitter;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.os.AsyncTask;

import com.ralsavia.paperlitcore.R;
import com.ralsavia.reader.share.ShareResultListener;
import com.ralsavia.reader.support.Dispatcher;
import com.ralsavia.reader.support.RalsaviaUtilities;
import com.ralsavia.reader.tracking.EventTracker;

import twitter4j.Twitter;
import twitter4j.TwitterException;
import twitter4j.TwitterFactory;
import twitter4j.auth.AccessToken;
import twitter4j.conf.Configuration;
import twitter4j.conf.ConfigurationBuilder;

public class PostTweetTask extends AsyncTask<Void, Void, Boolean> {

    /**
     * Package-visible so PostTweetTaskAccessor can set it. It must be assigned before a successful
     * tweet reaches onTweetFinished.
     */
    EventTracker analytics;
    
    private final Context context;
    private final String message;
    private final ShareResultListener listener;
    /**
     * Not part of the tweet text; it is only passed to the listener and to the analytics event.
     */
    private final String url;
    private ProgressDialog progressDialog;
    
    public PostTweetTask(Context context, String message, String url, ShareResultListener listener) {
        this.context = context;
        this.message = message;
        this.listener = listener;
        this.url = url;
        
        Dispatcher.dispatch(this);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    
        // Created in onPreExecute, which runs on the main thread. Because it cannot be cancelled,
        // it stays up until onTweetFinished dismisses it.
        progressDialog = new ProgressDialog(context);
        progressDialog.setMessage("Tweet");
        progressDialog.setIndeterminate(false);
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        boolean result = false;
        
        try {
            ConfigurationBuilder builder = new ConfigurationBuilder()
                .setOAuthConsumerKey(context.getResources().getString(R.string.twitter_consumer_key))
                .setOAuthConsumerSecret(context.getResources().getString(R.string.twitter_consumer_secret));
        
            SharedPreferences sprefs = context.getSharedPreferences("PPTwitterPreferences", Context.MODE_PRIVATE);
            // A missing token or secret is read as an empty string rather than null.
            String t = sprefs.getString("TWITTER_OAUTH_TOKEN", "");
            String s = sprefs.getString("TWITTER_OAUTH_SECRET", "");
            
            AccessToken accessToken = new AccessToken(t, s);
            Configuration config = builder.build();
            Twitter twitter = new TwitterFactory(config).getInstance(accessToken);
        
            twitter.updateStatus(message);
            result = true;
        } catch (TwitterException e) {
            result = false;
        }
        return result;
    }
    
    @Override
    protected void onPostExecute(Boolean result) {
        onTweetFinished(result);
    }    

    /**
     * Runs on the main thread through onPostExecute. On success it reports url to the listener and
     * tracks the package name with url under "twitter"; on failure it reports the fixed text
     * "error".
     */
    protected void onTweetFinished(Boolean result) {
        progressDialog.dismiss();
        if (result) {
            listener.onSuccess(url);
            PackageInfo pi = RalsaviaUtilities.getPackageInfo(context);
            analytics.trackEvent(pi.packageName, url, "twitter");
        } else {
            listener.onError("error");
        }
    }
}
