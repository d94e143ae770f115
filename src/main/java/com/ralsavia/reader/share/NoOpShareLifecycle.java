/*
 * ShareLifecycleListener whose methods all have empty bodies, so sharing, result and lifecycle
 * calls are accepted and ignored.
 */
package com.ralsavia.reader.share;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

/**
 * Noop ShareLifecycleListener that ignores every call.
 */
public class NoOpShareLifecycle implements ShareLifecycleListener {

    /**
     * The result listener is never called, so a caller waiting on onSuccess or onError gets no
     * answer.
     */
    @Override
    public void onShareUrl(Context context, String url, ShareResultListener resultListener) {

    }

    @Override
    public void onFacebookShare(Context context, FacebookResponseListener responseListener) {

    }

    @Override
    public void onTwitterShare(Context context, TwitterResponseListener responseListener) {

    }

    @Override
    public void onGooglePlusShare(Context context, TwitterResponseListener responseListener) {

    }

    /**
     * The finished listener is not notified either, so any follow-up tied to onFinished does not
     * run.
     */
    @Override
    public void onShareFinished(Context context, ShareFinishedListener finishedListener) {

    }

    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {

    }

    @Override
    public void onActivityCreated(Activity activity) {

    }

    @Override
    public void onActivityDestroyed(Activity activity) {

    }
}
