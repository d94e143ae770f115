package com.ralsavia.reader.model.cache;

import android.text.TextUtils;

import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Custom headers used to request and to cache content. CacheHeaders supports 2 standard HTTP
 * headers and 1 more used by our cache mechanism:
 * <ul>
 *  <li>If-Modified-Since</li>
 *  <li>If-None-Match</li>
 *  <li>X-Ralsavia-Cache-Timestamp - a timestamp indicating when the content has been stored</li>
 * </ul>
 *
 */
public class CacheHeaders extends HashMap<String, String> {

    protected static final String HEADER_KEY_NOT_MODIFIED_SINCE = "If-Modified-Since";
    protected static final String HEADER_KEY_NOT_MATCH = "If-None-Match";
    protected static final String HEADER_KEY_PLG_TIMESTAMP = "X-Ralsavia-Cache-Timestamp";

    /**
     * Used so that If-Modified-Since matches any content changed since the epoch.
     */
    private static final String EPOCH_DATE = "Thu, 1 Jan 1970 00:00:00 GMT";

    /**
     * Factory method for the {@link com.ralsavia.reader.model.cache.CacheHeaders} class.
     *
     * @param json {@link String} which represents a JSON object holding a validation-related http headers.
     * @return {@link com.ralsavia.reader.model.cache.CacheHeaders}.
     */
    public static CacheHeaders fromJson(final String json) {
        // Input that is not valid JSON or lacks the keys yields an empty instance rather than an
        // error.
        CacheHeaders result = new CacheHeaders();
        JSONObject parsedHeaders = null;
        try {
            parsedHeaders = new JSONObject(json);
        } catch (JSONException e) {
            // not a problem, just return an empty object
        }
        String ts = getStringOrNull(parsedHeaders, HEADER_KEY_PLG_TIMESTAMP);
        if (ts != null) {
            // A timestamp that is not numeric throws NumberFormatException, which is not caught
            // here.
            result.setCacheTimestamp(Long.parseLong(ts));
        }
        String date = getStringOrNull(parsedHeaders, HEADER_KEY_NOT_MODIFIED_SINCE);
        if (date != null) {
            result.setIfModifiedSince(date);
        }
        String match = getStringOrNull(parsedHeaders, HEADER_KEY_NOT_MATCH);
        if (match != null) {
            result.setIfNoneMatch(match);
        }
        return result;
    }

    /**
     * Returns null when the key is absent or the object itself is null.
     */
    private static String getStringOrNull(final JSONObject json, final String key) {
        String result = null;
        if (json != null) {
            try {
                result = json.getString(key);
            } catch (JSONException e) {
                // not a problem, just return null
            }
        }
        return result;
    }

    /**
     * Fills the supplied {@link java.net.HttpURLConnection} with the headers stored in this instance.
     *
     * @param connection {@link java.net.HttpURLConnection} to be filled.
     */
    public void applyTo(final HttpURLConnection connection) {
        // Adds every stored entry, the custom timestamp header included, to the request.
        for (Map.Entry<String, String> pair : entrySet()) {
            connection.addRequestProperty(pair.getKey(), pair.getValue());
        }
    }

    /**
     * Sets 'If-Modified-Since' header to a supplied value. The value must be a string representing
     * a date in http format.
     *
     * @param httpDate An HTTP date string (see section 3.3.1 of RFC 2616).
     */
    public void setIfModifiedSince(final String httpDate) {
        put(HEADER_KEY_NOT_MODIFIED_SINCE, httpDate);
    }

    /**
     * Sets 'If-Modified-Since' header to an epoch date ('Thu, 1 Jan 1970 00:00:00 GMT').
     */
    public void clearIfModifiedSince() {
        put(HEADER_KEY_NOT_MODIFIED_SINCE, EPOCH_DATE);
    }

    /**
     * Sets 'If-None-Match' header to a supplied etag value.
     *
     * @param etagValue entity tag (see section 3.11 of RFC 2616).
     */
    public void setIfNoneMatch(final String etagValue) {
        put(HEADER_KEY_NOT_MATCH, etagValue);
    }

    /**
     * Sets 'If-None-Match' header to "null".
     */
    public void clearIfNoneMatch() {
        // Stores the four-letter text "null", not a missing value, so applyTo still sends the
        // header.
        put(HEADER_KEY_NOT_MATCH, "null");
    }

    /**
     * Sets the timestamp of the cached resource.
     *
     * @param cacheTimestamp long in a form of milliseconds.
     */
    public void setCacheTimestamp(final long cacheTimestamp) {
        put(HEADER_KEY_PLG_TIMESTAMP, String.valueOf(cacheTimestamp));
    }

    public String getCacheTimestamp() {
        return get(HEADER_KEY_PLG_TIMESTAMP);
    }

    /**
     * Throws when no timestamp is stored, because the value is null.
     */
    public long getCacheTimestampMillis() {
        return Long.valueOf(getCacheTimestamp());
    }

    @Override
    public boolean equals(final Object o) {
        // Compares only the cache timestamp; instances without one match only each other. hashCode
        // still comes from HashMap over all entries.
        return ((o != null) && (o instanceof CacheHeaders))
                ? TextUtils.equals(((CacheHeaders) o).getCacheTimestamp(), getCacheTimestamp())
                : false;
    }

    @Override
    public String toString() {
        JSONObject conversionJson = new JSONObject();
        putIfNotEmpty(conversionJson, HEADER_KEY_PLG_TIMESTAMP, getCacheTimestamp());
        putIfNotEmpty(conversionJson, HEADER_KEY_NOT_MODIFIED_SINCE, get(HEADER_KEY_NOT_MODIFIED_SINCE));
        putIfNotEmpty(conversionJson, HEADER_KEY_NOT_MATCH, get(HEADER_KEY_NOT_MATCH));
        return conversionJson.toString();
    }

    private void putIfNotEmpty(JSONObject container, final String key, final String value) {
        if (!TextUtils.isEmpty(value)) {
            try {
                container.put(key, value);
            } catch (JSONException e) {
                // skip values that cannot be stored
            }
        }
    }

}
