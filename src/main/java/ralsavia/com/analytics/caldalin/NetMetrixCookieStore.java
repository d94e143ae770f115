package ralsavia.com.analytics.caldalin;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.webkit.CookieManager;

import com.ralsavia.reader.logging.Logger;

import java.net.CookieStore;
import java.net.HttpCookie;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/*
 * Cookie store converted to support NetMetrix policies: cookies are saved
 * into preferences and synced with the WebView cookie manager.
 */
class NetMetrixCookieStore implements CookieStore {

    /**
     * Keys come from normalizeUri, which keeps only the scheme "http" and the host, so each host
     * has one cookie list.
     */
    private HashMap<URI, List<HttpCookie>> cookiesByUri = new HashMap<URI, List<HttpCookie>>();
    private final Context context;
	private final String clientCode;

	NetMetrixCookieStore(Context context, String clientCode) {
		this.context = context;
		this.clientCode = clientCode;
		restoreCookies();
	}
	
    /**
	 * According to NetMetrix Android specifications:
	 *  - HTTP only cookies
	 *  - Only 1 cookie based on URI: http://<client code>.wemfbox.ch
	 */
    private URI normalizeUri(URI uri) {
        // A null URI passes through unchanged.
        if (uri == null) {
			return null;
		}
        try {
			return new URI("http", uri.getHost(), null, null);
		} catch (URISyntaxException ignored) {
		}

        // If the host cannot form a URI, the original is kept without normalising.
        return uri;
    }

    @Override
	public void add(URI uri, HttpCookie cookie) {
		URI normalized = normalizeUri(uri);
        List<HttpCookie> cookies = cookiesByUri.get(normalized);
        if (cookies == null) {
            cookies = new ArrayList<HttpCookie>();
            cookiesByUri.put(normalized, cookies);
        } else {
            // HttpCookie equality compares name, domain and path, so a newer cookie with the same
            // identity replaces the older one.
            cookies.remove(cookie); // for equal elements, keep only the most recently added.
        }
        cookies.add(cookie);
        
        // Only a change under the NetMetrix URI is saved and synced.
        onCookieChanged(normalized);
    }

    @Override
	public List<HttpCookie> get(URI uri) {
        if (uri == null) {
            throw new NullPointerException("uri == null");
        }

        List<HttpCookie> result = new ArrayList<HttpCookie>();

        // cookies stored under this URI's normalised key.
        URI key = normalizeUri(uri);
        List<HttpCookie> cookies = cookiesByUri.get(key);
        if (cookies != null) {
            for (Iterator<HttpCookie> i = cookies.iterator(); i.hasNext(); ) {
                HttpCookie cookie = i.next();
                if (cookie.hasExpired()) {
                    i.remove();
                } else {
                    result.add(cookie);
                }
            }
        }

        // unexpired cookies of other entries matching the URI's domain.
        for (Map.Entry<URI, List<HttpCookie>> entry : cookiesByUri.entrySet()) {
            if (key.equals(entry.getKey())) {
				continue; // already handled above.
			}
            for (Iterator<HttpCookie> i = entry.getValue().iterator(); i.hasNext(); ) {
                HttpCookie cookie = i.next();
                // A cookie with a null domain never matches here. Cookies rebuilt by
                // restoreCookies have no domain, so they are only found through the normalised-URI
                // lookup above.
                if (!HttpCookie.domainMatches(cookie.getDomain(), uri.getHost())) {
					continue;
				}
                if (cookie.hasExpired()) { // the cookie has expired; eject it
                    i.remove();
                } else if (!result.contains(cookie)) { // only add the cookie if we don't have it
                    result.add(cookie);
                }
            }
        }

        return Collections.unmodifiableList(result);
    }

    @Override
	public List<HttpCookie> getCookies() {
        List<HttpCookie> result = new ArrayList<HttpCookie>();
        for (List<HttpCookie> cookies : cookiesByUri.values()) {
            for (Iterator<HttpCookie> i = cookies.iterator(); i.hasNext(); ) {
                HttpCookie cookie = i.next();
                if (cookie.hasExpired()) { // the cookie has expired; eject it
                    i.remove();
                } else if (!result.contains(cookie)) { // only add the cookie if we don't have it
                    result.add(cookie);
                }
            }
        }
        return result;
    }

    @Override
	public List<URI> getURIs() {
		List<URI> uris;
		uris = new ArrayList<URI>(cookiesByUri.keySet());
        uris.remove(null); // the null key is not a real URI
        return Collections.unmodifiableList(uris);
    }

    @Override
	public boolean remove(URI uri, HttpCookie cookie) {
        if (cookie == null) {
            throw new NullPointerException("cookie == null");
        }
        // The list is found via the normalised URI, but onCookieChanged receives the URI as given.
        // Preferences are therefore updated only when that URI already equals buildIvwUri().
        List<HttpCookie> cookies = cookiesByUri.get(normalizeUri(uri));
        boolean removed = cookies != null && cookies.remove(cookie);
        
        onCookieChanged(uri);
        return removed;

    }

    @Override
	public boolean removeAll() {
        for (URI uri : cookiesByUri.keySet()) {
			cookiesByUri.get(uri).clear();
		}
        cookiesByUri.clear();
        
        // Saved preferences are cleared, but the WebView cookie manager is left unchanged here.
        clearSavedCookies();
        return true;
    }
    
    
    // ---------------------------------------------------------------------------------------------
    // NetMetrix code
    // ---------------------------------------------------------------------------------------------
	@SuppressLint("DefaultLocale")
	private URI buildIvwUri() {
		return URI.create(String.format("http://%s.wemfbox.ch", clientCode));
	}
	
	private List<HttpCookie> getIvwCookies() {
		return get(buildIvwUri());
	}

	// Returns a string of cookies formatted in according to NetMetrix specifications.
	String getCookieHeader() {
		// Every cookie is followed by "; ", for example "a=1; b=2; ". With no cookies, the result
		// is "". restoreCookies depends on that trailing separator.
		String strCookies = "";
		List<HttpCookie> list = getIvwCookies();
		if (list != null && !list.isEmpty()) {
			StringBuilder builder = new StringBuilder();
			for (int i=0; i<list.size(); i++) {
				builder.append(formatCookie(list.get(i)));
				builder.append("; ");
			}
			strCookies = builder.toString();
		}
		
		return strCookies;
	}
    
	
	// Build 2 kind of cookie:
	// - old format: name=content
	// - netscape format: name=content;$Path=path;$Domain=domain;$Port=portlist
	private String formatCookie(HttpCookie cookie) {
		String result = null;
		
		// The HttpCookie constructor creates version-1 cookies, so restored cookies take the else
		// branch. Their null path, domain and port are skipped, so they still come out as
		// "name=value".
		if (cookie.getVersion() == 0) {
			// Build cookie in according to old specifications:
			// name=content
			result = cookie.getName() + "=" + cookie.getValue();
		} else {
			// Build cookie in according to NetMetrix netscape specifications:
			// name=content;$Path=path;$Domain=domain;$Port=portlist
			StringBuilder buffer = new StringBuilder()
				.append(cookie.getName())
				.append("=")
				.append(cookie.getValue());
			appendAttribute(buffer, "Path", cookie.getPath());
			appendAttribute(buffer, "Domain", cookie.getDomain());
			appendAttribute(buffer, "Port", cookie.getPortlist());
			result = buffer.toString();
		}
		return result;
	}
	
	// Used to set netscape attribute to cookie
	private void appendAttribute(StringBuilder buffer, String name, String value) {
		// A null attribute is left out entirely rather than written as "null".
		if (value == null || buffer == null) {
			return;
		}
		
		buffer
			.append(";$")
			.append(name)
			.append("=")
			.append(value);
	}
    
    private void onCookieChanged(URI uri) {
    	// Check that cookie inserted are these relative to NetMetrix
    	if (uri.equals(buildIvwUri())) {
    		String cookiesStr = getCookieHeader();
    		Logger.debug("NetMetrix cookies converted to string: " + cookiesStr);
    		
        	// save cookies in preferences
    		savePreferences(cookiesStr);
    		
    		// sync cookies into cookie manager
    		syncCookieManager(uri, cookiesStr);	
    	} 
    }
    
    private void savePreferences(String cookiesStr) {
    	Logger.debug("Saving NetMetrix cookies into preferences");
    	SharedPreferences.Editor editor = 
    			context.getSharedPreferences("netmetrix.cookies.prefs.key", Context.MODE_PRIVATE).edit();
    	// The file is cleared first, so it only ever holds the single cookies key.
    	editor.clear();
    	editor.putString("netmetrix.cookies", cookiesStr);
    	editor.apply();
    }
    
    private void syncCookieManager(URI uri, String cookie) {
    	// The whole header string is stored under the host.
    	CookieManager.getInstance().setCookie(uri.getHost(), cookie);
    }
    
    private String loadSavedCookies() {
    	return context
    			.getSharedPreferences("netmetrix.cookies.prefs.key", Context.MODE_PRIVATE)
    			.getString("netmetrix.cookies", "");
    }
    
    private void restoreCookies() {
    	Logger.debug("Restoring saved NetMetrix cookies");
    	String savedCookies = loadSavedCookies();
    	if (TextUtils.isEmpty(savedCookies)) {
    		Logger.debug("No cookies to restore");
    		return;
    	}
    	Logger.debug("Restored saved NetMetrix cookies string: " + savedCookies);
    	
    	String[] tmpCookies = savedCookies.split(";");
    	List<HttpCookie> cookies = new ArrayList<HttpCookie>(tmpCookies.length);
    	// The loop stops one piece short because the trailing "; " leaves a blank last piece. That
    	// piece has no "=", so tuple[1] would throw. For example, "a=1; b=2; " splits into ["a=1",
    	// " b=2", " "], which gives two cookies.
    	for (int i=0; i < tmpCookies.length - 1; i++) {
    		String[] tuple = tmpCookies[i].split("=", 2);
    		String name = tuple[0].trim();
    		if (name.startsWith("$")) {
    			continue;
    		}
    		String value = tuple[1].trim();
    		cookies.add(new HttpCookie(name, value));
    	}
    	
    	// Upload the list of cookies into cookies store
    	URI uri = buildIvwUri();
    	Logger.debug("Adding restored NetMetrix cookies list: " + cookies);
    	// The list is put straight into the map instead of going through add, so onCookieChanged
    	// does not re-save the data that was just loaded.
    	cookiesByUri.put(uri, cookies);
    	syncCookieManager(uri, savedCookies);
    }
    
    private void clearSavedCookies() {
    	Logger.debug("Clearing NetMetrix saved Cookies");
    	SharedPreferences.Editor editor = 
    			context.getSharedPreferences("netmetrix.cookies.prefs.key", Context.MODE_PRIVATE).edit();
    	editor.clear();
    	editor.apply();
    }
}
