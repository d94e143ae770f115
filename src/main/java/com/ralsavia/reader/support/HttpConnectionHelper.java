/*
 * Opens HTTP connections that describe the app and device in request headers, and turns a response
 * into a readable stream. openConnection reads the current state from ApplicationState once. It
 * copies fields from that state into custom headers, a gzip Accept-Encoding and the User-Agent,
 * and adds a bearer Authorization header when a token is present. readResponse unwraps gzip bodies
 * according to Content-Encoding. It can also hand the main stream and a second delta stream to
 * PageCache to be merged; readStream is the single-connection path.
 */
package com.ralsavia.reader.support;

import android.text.TextUtils;

import com.ralsavia.reader.ApplicationState;
import com.ralsavia.reader.download.cache.PageCache;
import com.ralsavia.reader.logging.Logger;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.zip.GZIPInputStream;

import org.json.JSONObject;

/**
 * Helper to create/open http streams.
 */
public class HttpConnectionHelper {

    /**
     * Both timeouts are in milliseconds, so 60 * 1000 gives one minute for connecting and one
     * minute for each read.
     */
    private final int connectTimeout = 60 * 1000;
    private final int readTimeout = 60 * 1000;

    public HttpURLConnection openConnection(String url) throws IOException {
        HttpURLConnection urlConnection = null;
        try {
            // No request is sent yet. The cast fails for URLs whose scheme does not yield an
            // HttpURLConnection, such as a file URL, and that case is reported below as malformed.
            urlConnection = (HttpURLConnection) new URL(url).openConnection();

            urlConnection.setConnectTimeout(connectTimeout);
            urlConnection.setReadTimeout(readTimeout);
            urlConnection.setAllowUserInteraction(false);

            // One state snapshot feeds every header, so all values describe the same moment.
            JSONObject params = ApplicationState.getInstance().buildFullState();
            urlConnection.addRequestProperty("X-Ralsavia-Bundle-Id", RalsaviaUtilities.getEncodedJsonString(params, "bundleIdStore"));
            urlConnection.addRequestProperty("X-Ralsavia-Bundle-Version", RalsaviaUtilities.getEncodedJsonString(params, "bundleVersion"));
            urlConnection.addRequestProperty("X-Ralsavia-Bundle-Name", RalsaviaUtilities.getEncodedJsonString(params, "bundleName"));
            urlConnection.addRequestProperty("X-Ralsavia-System-Name", RalsaviaUtilities.getEncodedJsonString(params, "systemName"));
            urlConnection.addRequestProperty("X-Ralsavia-System-Version", RalsaviaUtilities.getEncodedJsonString(params, "systemVersion"));
            urlConnection.addRequestProperty("X-Ralsavia-Device-Brand", RalsaviaUtilities.getEncodedJsonString(params, "deviceBrand"));
            urlConnection.addRequestProperty("X-Ralsavia-Device-Model", RalsaviaUtilities.getEncodedJsonString(params, "deviceModel"));
            urlConnection.addRequestProperty("X-Ralsavia-Device-Type", RalsaviaUtilities.getEncodedJsonString(params, "deviceType"));
            // The screen size is sent as width and height joined by x, for example 1080x1920.
            urlConnection.addRequestProperty("X-Ralsavia-Device-Screen", RalsaviaUtilities.getEncodedJsonString(params, "screenWidth") + "x"
                    + RalsaviaUtilities.getEncodedJsonString(params, "screenHeight"));
            urlConnection.addRequestProperty("X-Ralsavia-Device-Id", RalsaviaUtilities.getEncodedJsonString(params, "deviceId"));
            urlConnection.addRequestProperty("X-Ralsavia-Network-Type", RalsaviaUtilities.getEncodedJsonString(params, "networkType"));
            urlConnection.addRequestProperty("X-Ralsavia-Network-Operator", RalsaviaUtilities.getEncodedJsonString(params, "networkOperator"));

            // Because gzip is requested, the body may arrive compressed; readResponse looks at
            // Content-Encoding to undo it.
            urlConnection.setRequestProperty("Accept-Encoding", "gzip");

            urlConnection.setRequestProperty("User-Agent", RalsaviaUtilities.getEncodedJsonString(params, "webViewUserAgent"));

            // Runs after the other headers and adds Authorization only when a token is found.
            addAuthHeader(urlConnection, params);

            Logger.debug("HttpUrlConnectionUtils.getNewConnection - created new connection [ "
                    + urlConnection.getRequestProperty("User-Agent") + " ]");

        } catch (ClassCastException e) {
            // Each failure, including one while building the state, surfaces as an IOException
            // that carries the URL and the original cause.
            throw new IOException("The given HTTP url is not valid or malformed: " + url, e);
        } catch (Exception e) {
            throw new IOException("Exception processing the following HTTP url: " + url, e);
        }
        return urlConnection;
    }

    private void addAuthHeader(HttpURLConnection urlConnection, JSONObject params) {
        // The token is read with getJsonString, not with the encoded variant used for every other
        // header value.
        String authHeader = RalsaviaUtilities.getJsonString(params, "authToken");
        // TextUtils.isEmpty is true for both null and "", so a missing token leaves the request
        // without Authorization.
        if (!TextUtils.isEmpty(authHeader))
            urlConnection.setRequestProperty("Authorization", "Bearer " + authHeader);
    }

    /**
     * <p>
     * Get the provided {@link HttpURLConnection} stream, decompressing it if it is marked as gzip and optionally
     * combining it with the stream of a second connection.
     * 
     * @param con
     *            The connection to get the stream from.
     * @param deltaConnection
     *            The second connection, used only when useGzip is true.
     * @param useGzip
     *            Whether or not the stream is combined with the one of deltaConnection.
     * @param cache
     *            The cache that combines the two streams.
     */
    public InputStream readResponse(HttpURLConnection con, HttpURLConnection deltaConnection, boolean useGzip, PageCache cache) throws IOException {
        // getHeaderField returns null when the header is absent; only the exact value "gzip" turns
        // decompression on.
        String encoding = con.getHeaderField("Content-Encoding");
        InputStream fullStream = con.getInputStream();
        boolean isFullGzip = encoding != null && encoding.equals("gzip");
        // GZIPInputStream reads the gzip header as soon as it is built, so a body that is not gzip
        // fails here with an IOException.
        InputStream in = isFullGzip ? new GZIPInputStream(fullStream) : fullStream;
        if (useGzip) {
            // Whether the delta stream is unwrapped depends on the main connection's encoding.
            // deltaConnection must be non-null whenever useGzip is true.
            InputStream gzipDelta = isFullGzip ? new GZIPInputStream(deltaConnection.getInputStream()) : deltaConnection.getInputStream();
            return cache.decryptStreams(in, gzipDelta);
        }
        return in;
    }

    public InputStream readStream(HttpURLConnection con) throws IOException {
        PageCache cache = PageCache.getInstance();
        // With no delta connection and false, only the optional gzip unwrap of con applies, and
        // the cache is never called.
        return readResponse(con, null, false, cache);
    }
}
