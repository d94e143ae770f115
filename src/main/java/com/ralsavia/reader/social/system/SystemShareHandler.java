package com.ralsavia.reader.social.system;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.ralsavia.reader.share.FacebookResponseListener;
import com.ralsavia.reader.share.ShareFinishedListener;
import com.ralsavia.reader.share.ShareLifecycleListener;
import com.ralsavia.reader.share.ShareResultListener;
import com.ralsavia.reader.share.TwitterResponseListener;

/**
 * The "system" sharing target: hands the shared URL to the Android share chooser. It has no
 * account, so the login, logout, status and invite calls do nothing, as for mail.
 */
public class SystemShareHandler implements ShareLifecycleListener {

    @Override
    public void onShareUrl(Context context, String sharingUrl, ShareResultListener resultListener) {
        Intent send = new Intent(Intent.ACTION_SEND);
        send.setType("text/plain");
        send.putExtra(Intent.EXTRA_TEXT, sharingUrl);
        Intent chooser = Intent.createChooser(send, null);
        if (!(context instanceof Activity)) {
            chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(chooser);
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

    @Override
    public void onShareFinished(Context context, ShareFinishedListener finishedListener) {
    }

    @Override
    public void onActivityResult(Activity context, int requestCode, int resultCode, Intent data) {
    }

    @Override
    public void onActivityCreated(Activity context) {
    }

    @Override
    public void onActivityDestroyed(Activity context) {
    }
}
