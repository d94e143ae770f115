/*
 * Owns a DebugOverlay that is created in onCreate and removed from its window in onDestroy; showAd
 * passes strings to it, so it needs onCreate to have run first. Clients bind through one
 * AdServiceBinder, created on the first bind.
 */
package com.ralsavia.reader.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.ralsavia.reader.view.overlay.DebugOverlay;

public class AdService extends Service{

	private AdServiceBinder myBinder;
	private DebugOverlay adView;
	
	@Override
	public IBinder onBind(Intent i) {
		if (myBinder ==null){
			myBinder = new AdServiceBinder(this);
		}
		return myBinder;
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		return START_STICKY;
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		adView = new DebugOverlay(this);
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		if (adView != null) {
			adView.removeFromWindow();
		}
	}
	
	public void showAd(String ad) {
		adView.addMessage(ad);
	}
}
