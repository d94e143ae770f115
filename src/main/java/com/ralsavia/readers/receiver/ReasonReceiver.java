/*
 * Turns a broadcast's integer reason into a call on the reader activity: 0 asks for login, and 1
 * or 2 shows an issue notification.
 */
package com.ralsavia.readers.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.ralsavia.readers.BaseReaderActivity;

/**
 * Forwards broadcasts carrying a "reason" extra to the reader activity.
 */
public class ReasonReceiver extends BroadcastReceiver {

	BaseReaderActivity host;

	public ReasonReceiver(BaseReaderActivity host) {
		this.host = host;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		if (intent.hasExtra("reason")) {
			// Any value other than 0, 1 or 2, including the default -1, does nothing.
			int reason = intent.getIntExtra("reason", -1);
			if (reason == 0) {
				host.showLoginRequired();
			} else if (reason == 1 || reason == 2) {
				host.showIssueNotification(reason);
			}
		}
	}

}
