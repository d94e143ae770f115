/*
 * Volley GET request that attaches the headers NetMetrix expects to each hit. It sends the app
 * language, a custom user agent built from the application's target platform, and the cookies
 * currently held by the shared NetMetrixCookieStore. The response and error listeners are passed
 * straight to StringRequest.
 */
package ralsavia.com.analytics.caldalin;

import android.content.Context;

import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;
import com.ralsavia.paperlitcore.R;
import com.ralsavia.reader.ApplicationState;
import com.ralsavia.reader.support.RalsaviaUtilities;
import com.ralsavia.reader.logging.Logger;

import java.util.HashMap;
import java.util.Map;

class NetMetrixVolleyRequest extends StringRequest {
	private final Context context;
	private final String url;
	private final NetMetrixCookieStore cookieStore;
	
	/**
	 * The cookie store is kept by reference, not copied, so the Cookie header reflects whatever
	 * the store holds when Volley asks for headers.
	 */
	NetMetrixVolleyRequest(Context context, String url, NetMetrixCookieStore cookies, Response.Listener<String> listener, Response.ErrorListener errorListener) {
		// 0 is the GET request method
		super(0, url, listener, errorListener);
		
		Logger.debug("Creating a NetMetrixVolleyRequest for url: " + url);
		this.context = context;
		this.url = url;
		cookieStore = cookies;
	}
	
	@Override
	public Map<String, String> getHeaders() throws AuthFailureError {
		// A fresh map is built on each call, so no header values are cached between requests.
		Map<String, String> headers = new HashMap<String, String>();
		
		// Additional headers to NetMetrix requirement:
		// Accept-Language: <language string in according to specifications>
		String acceptLanguage = getAcceptLanguage();
		headers.put("Accept-Language", acceptLanguage);
		
		// User-Agent: <Custom User-Agent>
		String userAgent = getUserAgent();
		headers.put("User-Agent", userAgent);
		
		// Set NetMetrix cookie store into request
		String netMetrixCookies = getNetMetrixCookies();
		// The store's getCookieHeader returns an empty string when no NetMetrix cookies exist, so
		// the header is then sent with an empty value.
		headers.put("Cookie", netMetrixCookies);
		
		Logger.debug("Getting Headers for NetMetrix request, Accept-Language: " + acceptLanguage +
				", User-agent " + userAgent +
				", mUrl: " + url +
				", cookies: " + netMetrixCookies);
		
		return headers;
	}

	private String getAcceptLanguage() {
		// The language comes from a string resource, so it follows the resource set the app
		// resolves for the device configuration.
		return context.getString(R.string.pp_main_language);
	}
	
	private String getUserAgent() {
		// Only the target value varies; for a target "t" the agent is "Mozilla/5.0 (Linux; U;
		// Android-t)".
		return String.format(
			"Mozilla/5.0 (Linux; U; Android-%s)", 
			getTargetPlatform());
	}

	private String getNetMetrixCookies() {
		return cookieStore.getCookieHeader();
	}
	
	private String getTargetPlatform() {
		// Reads the "target" field of the JSON state built fresh on each call.
		return RalsaviaUtilities.getJsonString(ApplicationState.getInstance().buildFullState(), "target");
	}
}
