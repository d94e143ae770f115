package ralsavia.com.analytics.caldalin;

import android.content.Context;

import com.android.volley.m;
import com.ralsavia.paperlitcore.R;
import com.ralsavia.reader.ApplicationState;
import com.ralsavia.reader.support.ReaderUtilities;
import com.ralsavia.reader.logging.Logger;

import java.util.HashMap;
import java.util.Map;

class NetMetrixVolleyRequest extends com.android.volley.a.i {
	private final Context context;
	private final String url;
	private final NetMetrixCookieStore cookieStore;
	
	/**
	 * Only GET is used, and the Cookie header is read from the store every time headers are built.
	 */
	NetMetrixVolleyRequest(Context context, String url, NetMetrixCookieStore cookies, m.b_2<String> listener, m.a_2 errorListener) {
		// 0 is the GET request method
		super(0, url, listener, errorListener);
		
		Logger.debug("Creating a NetMetrixVolleyRequest for url: " + url);
		this.context = context;
		this.url = url;
		cookieStore = cookies;
	}
	
	@Override
	public Map<String, String> g() throws com.android.volley.a_2 {
		// A new map is built on each call. An empty cookie string still sends an empty Cookie
		// header.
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
		headers.put("Cookie", netMetrixCookies);
		
		Logger.debug("Getting Headers for NetMetrix request, Accept-Language: " + acceptLanguage +
				", User-agent " + userAgent +
				", mUrl: " + url +
				", cookies: " + netMetrixCookies);
		
		return headers;
	}

	private String getAcceptLanguage() {
		return context.getString(R.string.pp_main_language);
	}
	
	private String getUserAgent() {
		// With a target value T, this gives "Mozilla/5.0 (Linux; U; Android-T)".
		return String.format(
			"Mozilla/5.0 (Linux; U; Android-%s)", 
			getTargetPlatform());
	}

	private String getNetMetrixCookies() {
		return cookieStore.getCookieHeader();
	}
	
	private String getTargetPlatform() {
		// The target is read from the query parameters of the current full application state.
		return ReaderUtilities.getQueryParameter2(ApplicationState.getInstance().buildFullState(), "target");
	}
}
