/*
 * Turns each broadcast it receives into the app-local "PPNativeHomeActivity.appwentonline"
 * broadcast, but only when RalsaviaUtilities reports a network connection; while offline it sends
 * nothing.
 */
package com.ralsavia.paperlitsp.presentation.view.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import android.support.v4.content.LocalBroadcastManager;

import com.ralsavia.reader.support.RalsaviaUtilities;

public class NetworkReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if(RalsaviaUtilities.isNetworkConnected(context)) {
            LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("PPNativeHomeActivity.appwentonline"));
        }
    }
}
