/*
 * Builds a plain-text ACTION_SEND intent that holds only the url, wraps it in a chooser and starts
 * that chooser from the given context. Every other share call is inherited from
 * NoOpShareLifecycle.
 */
package com.ralsavia.reader.social.system;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.ralsavia.reader.share.NoOpShareLifecycle;
import com.ralsavia.reader.share.ShareResultListener;

/**
 * The "system" sharing target: hands the shared URL to the Android share chooser. It has no
 * account, so the login, logout, status and invite calls do nothing, as for mail.
 */
public class SystemShareHandler extends NoOpShareLifecycle {

    @Override
    public void onShareUrl(Context context, String sharingUrl, ShareResultListener resultListener) {
        Intent send = new Intent(Intent.ACTION_SEND);
        send.setType("text/plain");
        send.putExtra(Intent.EXTRA_TEXT, sharingUrl);
        // A null title leaves the chooser with its default heading.
        Intent chooser = Intent.createChooser(send, null);
        if (!(context instanceof Activity)) {
            // Android requires FLAG_ACTIVITY_NEW_TASK when an activity is started from a context
            // that is not an Activity.
            chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(chooser);
    }
}
