/*
 * Handles a connectivity broadcast by clearing the reader cache, possibly showing an offline
 * toast, and re-broadcasting locally. The outgoing action depends only on login state. Logged-in
 * users get the online action plus a background refresh of the issue; everyone else gets the
 * offline action.
 */
package com.ralsavia.reader.support;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import android.support.v4.content.LocalBroadcastManager;

import com.ralsavia.paperlitcore.R;
import com.ralsavia.reader.PPApplication;
import com.ralsavia.reader.ReaderHost;
import com.ralsavia.reader.cache.PdfPageCache;
import com.ralsavia.reader.model.PPConfiguration;

public class OfflineReceiver extends BroadcastReceiver
{
	
	@Override
	public void onReceive(Context context, Intent intent)
	{
		String offlineNotification = PPConfiguration.getInstance().getConfiguration("notifications-offline");
		// Letting the home controller clear the cache if necessary
		final ReaderHost frontController = PPApplication.getInstance();
		frontController.clearCache();
		// The toast needs both the notifications-offline setting equal to "true", ignoring case,
		// and a logged-out user.
		if ("true".equalsIgnoreCase(offlineNotification) && !frontController.isLoggedIn())
		{
		    showOfflineError();
		}
		String action = "com.ralsavia.reader.PPConnectionChangeReceiver.applicationWentOffline";
		if (frontController.isLoggedIn())
		{
			startOfflineSync(context);
			action = "com.ralsavia.reader.PPConnectionChangeReceiver.applicationWentOnline";
		}
		Intent i = new Intent(action);
		LocalBroadcastManager.getInstance(context).sendBroadcast(i);
	}

	public static void showOfflineError() {
		RalsaviaUtilities.showToast(R.string.reader_loadingErrorWhileOffline, Toast.LENGTH_LONG);
	}

	private static void startOfflineSync(final Context context) {
		final Runnable runnable = new Runnable() {
			@Override
			public void run() {
				PdfPageCache.getInstance().refreshIssue(); 
			}
		};

		Thread t = new Thread(runnable);
		// Minimum priority keeps the refresh from competing with the app's foreground work.
		t.setPriority(Thread.MIN_PRIORITY);
		t.start();
	}
	
}
