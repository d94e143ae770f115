/*
 * When the app has no current activity, relaunches the home activity from a start request with a
 * boolean extra. A null start intent only stops the service.
 */
package com.ralsavia.reader.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.support.v4.app.FragmentActivity;

import com.ralsavia.reader.PPApplication;

public class PPResumeAppFromNotificationService extends Service {

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {

		FragmentActivity currActivity = PPApplication.getCurrentActivity();
		if(intent == null) {
			//startId non associato ad un intent, fermo il service
			stopSelf();
		}
		if(currActivity == null && intent != null) {
			Intent resInt = new Intent(getApplication(), PPApplication.getHomeActivityClass());
			resInt.setAction(Intent.ACTION_MAIN);
			resInt.putExtra("PPApplication.launchAppFromNotification", true);
			resInt.addCategory(Intent.CATEGORY_LAUNCHER);
			// A service has no task of its own, so starting an activity from it needs
			// FLAG_ACTIVITY_NEW_TASK.
			resInt.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

			startActivity(resInt);
		}
		return super.onStartCommand(intent, flags, startId);
	}
}
