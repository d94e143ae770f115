package ralsavia.com.analytics.caldalin;

import android.app.Activity;

import com.facebook.AppEventsLogger;

/**
 * Tracks session (activity start and stop) to Facebook
 */
public class FacebookTracker extends AnalyticsListener{
	
	@Override
	public void resumeActivityTracking(Activity activity) {
		// The super implementations are empty, so the App Events call is the only effect.
		super.resumeActivityTracking(activity);
		
		// Logs 'install' and 'app activate' App Events.
		AppEventsLogger.activateApp(activity);
	}
	
	@Override
	public void pauseActivityTracking(Activity activity) {
		super.pauseActivityTracking(activity);
		
		// Logs 'app deactivate' App Event.
		AppEventsLogger.deactivateApp(activity);
	}
	
	@Override
	public void trackBanner(String partnerId, String bannerId) {
		
	}
	
	@Override
	public void trackAd(String adId, String operation) {
		
	}
	
	@Override
	public void trackErrorDetail(String errorName, String errorMessage, String source) {
		
	}
	
	@Override
	public void trackExceptionDetail(String exceptionName, String exceptionMessage, String source) {
		
	}
	
}
