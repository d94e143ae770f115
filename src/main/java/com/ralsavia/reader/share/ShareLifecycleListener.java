package com.ralsavia.reader.share;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

/**
 * Share provider hooks for URL, social shares, share completion and the host activity lifecycle.
 */
public interface ShareLifecycleListener {


    void onShareUrl(Context context, String sharingUrl, ShareResultListener resultListener);

    void onFacebookShare(Context context, FacebookResponseListener responseListener);

    void onTwitterShare(Context context, TwitterResponseListener responseListener);

    /**
     * Google Plus shares reuse the Twitter response listener type.
     */
    void onGooglePlusShare(Context context, TwitterResponseListener responseListener);

    /**
     * Invoked when the share action has been completed with any result.
     *
     * @param finishedListener the listener to be notified
     */
    void onShareFinished(Context context, ShareFinishedListener finishedListener);

    /**
     * Forwards the activity result so a provider can complete its share flow.
     */
    void onActivityResult(Activity context, int requestCode, int resultCode, Intent data);

    void onActivityCreated(Activity context);

    void onActivityDestroyed(Activity context);
}
