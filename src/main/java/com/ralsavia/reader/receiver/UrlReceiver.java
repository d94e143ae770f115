/*
 * Base receiver that reads the "ppbt" and "url" extras from the intent, logs them and hands them
 * to the subclass's openUrl with the identifier lower-cased; the constructor passes itself to
 * Dispatcher.dispatch.
 */
package com.ralsavia.reader.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.ralsavia.reader.support.Dispatcher;
import com.ralsavia.reader.tracking.EventTracker;

import javax.inject.Inject;

public abstract class UrlReceiver extends BroadcastReceiver {

    @Inject
    public EventTracker actionLogger;

    public UrlReceiver(){
        Dispatcher.dispatch(this);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String article = intent.getStringExtra("ppbt");
        String url = intent.getStringExtra("url");
        Log.d("Ralsavia", "UrlPPBTBroadcastReceiver open ppbt: " + article + ", url: " + url);
        // toLowerCase uses the default locale, and a missing "ppbt" extra leaves article null so
        // this call throws.
        openUrl(context, article.toLowerCase(), url);
    }


    protected abstract void openUrl(Context context, String openId, String url);
}
