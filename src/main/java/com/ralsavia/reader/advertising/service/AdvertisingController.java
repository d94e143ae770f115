/*
 * Declares what an advertising backend offers the reader: attaching to the app and its
 * configuration, rebinding to activities, showing interstitials and banners, and reporting whether
 * loading has finished.
 */
package com.ralsavia.reader.advertising.service;

import android.app.Activity;

import com.ralsavia.reader.PPApplication;
import com.ralsavia.reader.advertising.InterstitialListener;
import com.ralsavia.reader.model.PPConfiguration;

public interface AdvertisingController {

	void attach(PPApplication host, Activity activity, PPConfiguration config);
	void resume();
	void bindActivity(Activity activity);
	void showInterstitial(InterstitialListener listener);
	void showBanner(Activity activity);
	boolean isLoaded();
	
}
