package ralsavia.com.analytics.caldalin;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.ad4screen.sdk.A4S;
import com.ralsavia.reader.PPApplication;
import com.ralsavia.reader.ReaderHost;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Class that implements some custom methods
 */
public class CustomTracker extends AnalyticsListener {
	private final ReaderHost analytics = PPApplication.getInstance();
	private final Context context;
	
	public CustomTracker(Context context) {
		this.context = context;
		
		// Enabling Ad4Push
		A4S.enableTracking(context);
		
		Bundle bundle = new Bundle();
		
		A4S.get(context).updateDeviceInfo(bundle);
	}
	@Override
	public void startActivityTracking(Activity activity) {
		A4S.get(activity).setIntent(activity.getIntent());
	}
	
	@Override
	public void resumeActivityTracking(Activity activity) {
		A4S.get(activity).startActivity(activity);
	}

	@Override
	public void pauseActivityTracking(Activity activity) {
		A4S.get(activity).stopActivity(activity);
	}
	
	@Override
	public void trackPurchase(String producId, String price, String qnt,
			String issueId, String coverUrl, String pubId, String type) {
		Date date = new Date();
		// This date format is for Ad4Push, so the user should see it like this
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss zzz");
		Bundle bundle = new Bundle();
		bundle.putString("last_bought_product_date", sdf.format(date));
		// After this, you can invoke any A4S trigger where the conditions change to new or updated ones
		A4S.get(context).updateDeviceInfo(bundle);
		// The status text reads "[completedPurchase][<issueId>]", using the name set by
		// AnalyticsListener.
		analytics.showStatus(String.format("[%s][%s]", completedPurchaseEvent, issueId));
	}
	
	/**
	 * Use same implementation as the purchase event for Share event
	 */
	@Override
	public void trackShare(String coverUrl, String pubId, String issueId, String price, String qnt, String type) {
		trackPurchase(coverUrl, pubId, issueId, price, qnt, type, "");
	}


	
}
