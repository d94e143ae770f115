/*
 * Checks a Twitter client's credentials off the main thread and reports the outcome to a
 * VerificationListener on the main thread.
 */
package com.ralsavia.reader.social.twitter;

import android.os.AsyncTask;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import twitter4j.Twitter;
import twitter4j.TwitterException;

class VerifyCredentialsTask extends AsyncTask<Void, Void, Boolean> {
        
    private final Twitter twitter;
    private final VerificationListener callback;
    
    public VerifyCredentialsTask(Twitter twitter, VerificationListener callback) {
        this.twitter = twitter;
        this.callback = callback;
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        // Starts as failed, so either caught exception leaves it true; it is cleared only when
        // verifyCredentials returns normally.
        boolean failed = true;
        
        try {            
            twitter.verifyCredentials();
            failed = false;
            
        } catch (TwitterException e) {
            ThrowableExtension.printStackTrace(e);
        } catch (IllegalStateException e) {
            ThrowableExtension.printStackTrace(e);
        }
        
        return failed;
    }
    
    @Override
    protected void onPostExecute(Boolean failed) {       
        notifyResult(failed);
    }
    
    /**
     * true (failed) calls onLoggedIn and false calls onLoggedOut. Callers rely on this mapping and
     * treat onLoggedIn as the cue to clear stored tokens.
     */
    protected void notifyResult(Boolean failed) {
        if (failed) {
            callback.onLoggedIn();
        } else {
            callback.onLoggedOut();
        }
    }       
}
