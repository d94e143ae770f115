/*
 * Sends NetMetrix page-impression hits when issue reading progress is reported.
 * trackIssueProgressDetail builds a wemfbox.ch URL from the publisher id, IVW code, date, issue
 * and device type, then queues a NetMetrixVolleyRequest. A NetMetrixCookieStore keyed by the same
 * publisher id holds the cookies, and it is installed as the process-wide java.net default cookie
 * handler. Responses and errors come back to this object, which ignores them.
 */
package ralsavia.com.analytics.caldalin;

import android.annotation.SuppressLint;
import android.content.Context;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.ralsavia.reader.PPApplication;
import com.ralsavia.reader.model.issue.PPIssue;
import com.ralsavia.reader.support.RalsaviaUtilities;
import com.ralsavia.reader.logging.Logger;

import java.io.UnsupportedEncodingException;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.net.URLEncoder;
import java.util.GregorianCalendar;

public class SecondaryTracker extends AnalyticsListener implements Response.ErrorListener, Response.Listener {
	/**
	 * Static, so it is shared by every instance; a URL sent by one tracker suppresses the same URL
	 * from another.
	 */
	private static String lastUrl = null;
	
	private final String ivwCode;
	private final String publisherId;
	private final Context context;
	private NetMetrixCookieStore cookieStore;
	private RequestQueue requestQueue;
	
	public SecondaryTracker(Context context, String ivwCode, String publisherId) {
		this.context = context;
		this.ivwCode = ivwCode;
		this.publisherId = publisherId;
		// The publisher id is the store's client code, so the store's NetMetrix host is the same
		// host the request URL targets.
		cookieStore = new NetMetrixCookieStore(context, publisherId);
		setupCookieManager();
	}

	private void setupCookieManager() {
		// setDefault is process-wide; creating another SecondaryTracker replaces the handler with
		// the new instance's store.
		CookieManager.setDefault(new CookieManager(cookieStore, CookiePolicy.ACCEPT_ALL));
	}
	
	@Override
	public synchronized void trackIssueProgressDetail(PPIssue issue, int progress, String orientation) {
		String url = buildIvwUrl(issue);
			
		// Only a URL identical to the previous one is skipped. The URL ends with the millisecond
		// field of the current second (0–999), so repeats are suppressed only when that field
		// matches as well.
		if ((lastUrl == null) || (!lastUrl.equals(url))) {
			NetMetrixVolleyRequest req = 
					new NetMetrixVolleyRequest(context, url, cookieStore, this, this);
			// The queue is created lazily on first send and then reused for later requests.
			if (requestQueue == null) {
				requestQueue = Volley.newRequestQueue(context);
			}
			requestQueue.add(req);
			// Recorded only after queueing, so a skipped call leaves lastUrl unchanged.
			lastUrl = url;
		}
	}
	
	@SuppressLint("DefaultLocale")
	private String buildIvwUrl(PPIssue issue) {
		String ivwUrl = "";
		
		try {
			// 1. Build required params
			// 1. a) Build timestamp
			GregorianCalendar calendar = new GregorianCalendar();
			int year = calendar.get(GregorianCalendar.YEAR);
			// Calendar.MONTH is zero-based, so March gives 2 + 1 = 3.
			int month = calendar.get(GregorianCalendar.MONTH) + 1;
			// This is the milliseconds within the current second, 0–999, not epoch time.
			long milliseconds = calendar.get(GregorianCalendar.MILLISECOND);
			
			// 1. b) Build issue name
			String issueName = encodeIssueName(issue);
			
			// 1. c) Build device
			String device = (RalsaviaUtilities.getDisplayType(context) == PPApplication.DisplayType.DISPLAY_PHONE) ? "phone" : "tablet";
			String pageType = "replica";
			
			// 2. Build NetMetrix address
			// http://<publisherId>.wemfbox.ch/cgi-bin/ivw/CP/<ivwCode>/<year>/<month>/<issue>/app/android/<pageType>/<device>?d=<milliseconds>
			ivwUrl = String.format(
					"http://%s.wemfbox.ch/cgi-bin/ivw/CP/%s/%s/%s/%s/app/android/%s/%s?d=%d",
					publisherId, ivwCode, year, month, issueName, pageType, device, milliseconds);
			Logger.debug("Getting Url for NetMetrix request:" + ivwUrl);
		} catch (UnsupportedEncodingException e) {
			com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
		}
		
		return ivwUrl;
	}

	private String encodeIssueName(PPIssue issue) throws UnsupportedEncodingException {
		// The thumbnail URL and download URL joined by "_" act as the issue segment of the path.
		String encodedName = issue.getThumbnailUrl() + "_" + issue.getDownloadUrl();
		// Encoding keeps "/" and ":" from the joined URLs from adding path segments; for example
		// "/" becomes "%2F".
		return URLEncoder.encode(encodedName, "UTF-8");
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
	
	@Override
	public void onResponse(Object response) {
		// StringRequest delivers String bodies, so the cast holds for requests queued by this
		// class.
		handleResponse((String) response);
	}

	@Override
	public void onErrorResponse(VolleyError error) {
	}
	
	public void handleResponse(String response) {
	}
}
