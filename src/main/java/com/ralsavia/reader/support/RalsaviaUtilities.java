/*
 * Stateless static helpers used across the reader, all called without an instance. Helpers that
 * need a Context either take one or use context(), which is the application context stored by
 * initialize, or else the PPApplication singleton. The url tests share startsWithIgnoreCase and
 * bareLowerPath, so scheme checks ignore case and extension checks ignore the query, the fragment
 * and case. Every HTTP call goes through send and readBody, which read the error body on a failing
 * status and disconnect once the body is read. The date helpers work in the device's default time
 * zone.
 */
package com.ralsavia.reader.support;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.ralsavia.reader.ApplicationState;
import com.ralsavia.reader.PPApplication;
import com.ralsavia.reader.download.cache.ConnectionOpener;
import com.ralsavia.reader.logging.Logger;

import org.json.JSONObject;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.GZIPInputStream;

/**
 * The reader's shared static helpers: url classification and query/token replacement, file and
 * stream helpers, HTTP requests, hashing and keys, display and device facts, dates, small UI helpers.
 */
public final class RalsaviaUtilities {

    /** Format of the dates exchanged with the server, e.g. "2016-03-01 12:00:00". */
    private static final String DATE_TIME_FORMAT = "yyyy-MM-dd HH:mm:ss";
    /**
     * Tried in order, and the first that parses wins: the server format, ISO with a zone, ISO
     * without a zone, then a date alone.
     */
    private static final String[] DATE_TIME_PARSE_FORMATS = {DATE_TIME_FORMAT, "yyyy-MM-dd'T'HH:mm:ssZ", "yyyy-MM-dd'T'HH:mm:ss", "yyyy-MM-dd"};
    private static final long DAY_MILLIS = 24L * 60 * 60 * 1000;
    /**
     * One minute, used for both the connect and the read timeout of plain connections.
     */
    private static final int TIMEOUT_MILLIS = 60 * 1000;
    /**
     * Matches "{name}" tokens made of letters, digits and underscores, with group 1 holding the
     * name. For example, "{issueId}" gives "issueId", while "{issue-id}" does not match at all.
     */
    private static final Pattern PARAMETER_TOKEN = Pattern.compile("\\{([A-Za-z0-9_]+)\\}");
    /**
     * Matches a scheme such as "http:" or "ralsavia:" at the very start; relative paths such as
     * "pages/1.html" do not match.
     */
    private static final Pattern URL_SCHEME = Pattern.compile("^[A-Za-z][A-Za-z0-9+.-]*:");

    /**
     * The key of the "v1" format (a file starting with the byte 'v' and the byte 1, then its bytes XOR-ed with this key,
     * repeated; read by DecryptingInputStream) and the AES-128 key of the "v2" format.
     */
    private static final byte[] XOR_KEY_V1 = {
            (byte) 0x5a, (byte) 0x7D, (byte) 0xc8, (byte) 0xdc, (byte) 0x29, (byte) 0x8b, (byte) 0x2d, (byte) 0x19,
            (byte) 0x83, (byte) 0x6e, (byte) 0xBD, (byte) 0x1F, (byte) 0xa4, (byte) 0x27, (byte) 0x21, (byte) 0x8a,
            (byte) 0x19, (byte) 0xaa, (byte) 0x64, (byte) 0x90, (byte) 0x62, (byte) 0xd1, (byte) 0x35, (byte) 0xf0,
            (byte) 0x7E, (byte) 0xAF, (byte) 0xd3, (byte) 0x7f, (byte) 0x28, (byte) 0xb8, (byte) 0x57, (byte) 0xca};
    private static final byte[] XOR_KEY_V2 = {
            (byte) 0xa7, (byte) 0x2E, (byte) 0x19, (byte) 0xcd, (byte) 0x24, (byte) 0x8b, (byte) 0x78, (byte) 0xdf,
            (byte) 0x79, (byte) 0xCD, (byte) 0x35, (byte) 0xdb, (byte) 0x36, (byte) 0x5A, (byte) 0xe7, (byte) 0x6C};
    /** Salt mixed into the device-bound key of CryptoUtils. */
    private static final byte[] KEY_SALT = {
            (byte) 0x42, (byte) 0xd1, (byte) 0x11, (byte) 0x4c, (byte) 0x9a, (byte) 0x26, (byte) 0xe2, (byte) 0x7B};

    /**
     * Set by initialize; until then, context() falls back to the PPApplication singleton.
     */
    private static Context appContext;

    private RalsaviaUtilities() {
    }

    /** Keeps the application context for the helpers that take none. */
    public static void initialize(Context context) {
        // Keeping the application context rather than the passed one stops this static field from
        // holding on to an Activity.
        appContext = context.getApplicationContext();
    }

    private static Context context() {
        return appContext != null ? appContext : (Context) PPApplication.getInstance();
    }

    // ---- urls

    private static boolean startsWithIgnoreCase(String url, String prefix) {
        // A case-insensitive region match. A null url, or one shorter than the prefix, gives
        // false, so every is...Url test accepts null.
        return url != null && url.regionMatches(true, 0, prefix, 0, prefix.length());
    }

    /** The url without its query and fragment, lower case, for extension checks. */
    private static String bareLowerPath(String url) {
        // The fragment is removed first and then the query, so "Clip.MP4?t=1#x" gives "clip.mp4".
        return stripQuery(stripFragment(url)).toLowerCase(Locale.US);
    }

    public static boolean isRalsaviaUrl(String url) {
        return startsWithIgnoreCase(url, "ralsavia:");
    }

    /** Native api urls handled by the gap bridge: ralsavia://gap/... */
    public static boolean isGapUrl(String url) {
        // Every gap url also passes isRalsaviaUrl.
        return startsWithIgnoreCase(url, "ralsavia://gap/");
    }

    public static boolean isMailtoUrl(String url) {
        return startsWithIgnoreCase(url, "mailto:");
    }

    public static boolean isTelUrl(String url) {
        return startsWithIgnoreCase(url, "tel:");
    }

    public static boolean isPpNoteUrl(String url) {
        return startsWithIgnoreCase(url, "PPNOTE:");
    }

    /** Audio links are marked with the "PPAUDIO:" prefix by the reader. */
    public static boolean isAudioUrl(String url) {
        return startsWithIgnoreCase(url, "PPAUDIO:");
    }

    public static boolean isMarketUrl(String url) {
        // Web store links count as well, so the url built by getPlayStoreUrl is a market url.
        return startsWithIgnoreCase(url, "market:") || (url != null && url.contains("play.google.com/store/apps"));
    }

    public static boolean isSamsungAppsUrl(String url) {
        return startsWithIgnoreCase(url, "samsungapps:");
    }

    public static boolean isVideoUrl(String url) {
        if (url == null) {
            return false;
        }
        String path = bareLowerPath(url);
        // For example, "media/Clip.MOV?token=1" counts as a video.
        return path.endsWith(".mp4") || path.endsWith(".m4v") || path.endsWith(".3gp") || path.endsWith(".mov");
    }

    /** Image galleries: a "json.html" page whose images are listed in the "content.json" beside it. */
    public static boolean isGalleryUrl(String url) {
        return url != null && bareLowerPath(url).endsWith("json.html");
    }

    /** Gallery pages shown by the native gallery (gallery2.php, pubsgallery-post.php). */
    public static boolean isNativeGalleryUrl(String url) {
        // Case-sensitive substring tests on the whole url, query included.
        return url != null && (url.contains("/gallery2.php") || url.contains("pubsgallery"));
    }

    /** Links to NITF articles (.xml / .nitf), opened through the article url template. */
    public static boolean isNitfUrl(String url) {
        // A ralsavia: url is never an article, even when it ends in .xml.
        if (url == null || isRalsaviaUrl(url)) {
            return false;
        }
        String path = bareLowerPath(url);
        return path.endsWith(".xml") || path.endsWith(".nitf");
    }

    public static boolean isArchiveFile(String url) {
        return url != null && bareLowerPath(url).endsWith(".zip");
    }

    /**
     * A url of the app's own files: a relative path, or a file:// url not yet resolved into the home
     * folder or the apk assets (PPApplication.openLocalFile resolves it and opens it again).
     */
    public static boolean isLocalFileUrl(String url) {
        // A null or empty url is never local.
        if (url == null || url.length() == 0) {
            return false;
        }
        if (startsWithIgnoreCase(url, "file://")) {
            String path = url.substring("file://".length());
            // File urls into the apk assets or under the home folder count as already resolved.
            // When context() is null, the home-folder check is skipped.
            return !path.startsWith("/android_asset/") && (context() == null || !path.startsWith(getHomeFolderPath()));
        }
        return !URL_SCHEME.matcher(url).find();
    }

    /** Urls the app opens itself instead of loading them in a web view. */
    public static boolean isSpecialUrl(String url) {
        // Any one test is enough. NITF and local-file urls are not included.
        return isRalsaviaUrl(url) || isMailtoUrl(url) || isTelUrl(url) || isMarketUrl(url) || isSamsungAppsUrl(url)
                || isPpNoteUrl(url) || isAudioUrl(url) || isVideoUrl(url) || isGalleryUrl(url) || isNativeGalleryUrl(url);
    }

    public static boolean isValidUrl(String url) {
        if (url == null || url.length() == 0) {
            return false;
        }
        try {
            URL parsed = new URL(url);
            String protocol = parsed.getProtocol();
            return ("http".equals(protocol) || "https".equals(protocol)) && parsed.getHost().length() > 0;
        } catch (IOException e) {
            return false;
        }
    }

    public static boolean hasGalleryId(String url) {
        // A parameter with no value, as in "?galleryId", still counts, because getQueryParameter
        // returns "" for it.
        return getQueryParameter(url, "galleryId") != null;
    }

    public static boolean hasUrlParameter(String url) {
        return getQueryParameter(url, "url") != null;
    }

    /**
     * The decoded value of a parameter in a url's query or fragment, or in a bare "a=1&b=2" string
     * (e.g. a fragment); null when absent.
     */
    public static String getQueryParameter(String url, String name) {
        if (url == null || name == null) {
            return null;
        }
        int start = url.indexOf('?');
        // With no '?', the whole string is parsed, which is how a bare fragment such as "page=3"
        // is read.
        String params = start >= 0 ? url.substring(start + 1) : url;
        // Splitting on '#' as well makes fragment parameters searchable: for "p?id=1#page=3", the
        // name "page" gives "3". When a key appears more than once, the first match wins.
        for (String pair : params.split("[&#]")) {
            int eq = pair.indexOf('=');
            String key = eq >= 0 ? pair.substring(0, eq) : pair;
            if (key.equals(name)) {
                // A key without '=' gives "" rather than null.
                return eq >= 0 ? decode(pair.substring(eq + 1)) : "";
            }
        }
        return null;
    }

    private static String decode(String value) {
        try {
            return URLDecoder.decode(value, "UTF-8");
        } catch (UnsupportedEncodingException | IllegalArgumentException e) {
            // A malformed escape such as "%zz" makes URLDecoder throw IllegalArgumentException,
            // and the raw text is returned instead.
            return value;
        }
    }

    /** Percent-encodes a value for a url (spaces as %20). */
    private static String encode(String value) {
        try {
            // URLEncoder writes a space as '+' but a literal '+' as "%2B", so the replace changes
            // only spaces: "a b+c" becomes "a%20b%2Bc".
            return URLEncoder.encode(value, "UTF-8").replace("+", "%20");
        } catch (UnsupportedEncodingException e) {
            // Every Java platform must support UTF-8, so this is not expected to happen.
            throw new IllegalStateException(e);
        }
    }

    public static String stripFragment(String url) {
        if (url == null) {
            return null;
        }
        int hash = url.indexOf('#');
        return hash >= 0 ? url.substring(0, hash) : url;
    }

    /** Removes the query; a fragment after it stays. */
    public static String stripQuery(String url) {
        if (url == null) {
            return null;
        }
        int question = url.indexOf('?');
        if (question < 0) {
            return url;
        }
        // The search for '#' starts after the '?', so the fragment is kept: "a?b=1#f" gives "a#f".
        int hash = url.indexOf('#', question);
        return url.substring(0, question) + (hash >= 0 ? url.substring(hash) : "");
    }

    public static String getLastPathSegment(String path) {
        if (path == null) {
            return null;
        }
        // A path with no slash is returned whole; a trailing slash gives "".
        return path.substring(path.lastIndexOf('/') + 1);
    }

    /** The file name a url is stored under: its last path segment, without query or fragment. */
    public static String toFileName(String url) {
        return getLastPathSegment(stripQuery(stripFragment(url)));
    }

    /** A file url for a path; a url that already has a scheme is returned as it is. */
    public static String toFileUrl(String path) {
        if (path == null || URL_SCHEME.matcher(path).find()) {
            return path;
        }
        return "file://" + (path.startsWith("/") ? path : "/" + path);
    }

    /**
     * Replaces each occurrence of token (e.g. "{issueId}") with value, url-encoded when encode is
     * true. A null value counts as empty.
     */
    public static String replaceToken(String text, String token, String value, boolean encode) {
        if (text == null || token == null) {
            return text;
        }
        String replacement = value == null ? "" : (encode ? encode(value) : value);
        // String.replace matches literally, so characters in the token such as '{' need no
        // escaping.
        return text.replace(token, replacement);
    }

    /**
     * Replaces each "{name}" whose name is a value of the application state (bundleId,
     * bundleVersion, deviceId, language, screenWidth, ...) with that value, url-encoded. Other
     * tokens stay for the caller to fill.
     */
    public static String replaceParameters(String text) {
        ApplicationState state = ApplicationState.getInstance();
        // Text with no '{' is returned as it is, which avoids building the full state.
        if (text == null || state == null || text.indexOf('{') < 0) {
            return text;
        }
        return replaceParameters(text, state.buildFullState());
    }

    static String replaceParameters(String text, JSONObject values) {
        if (values == null) {
            return text;
        }
        Matcher matcher = PARAMETER_TOKEN.matcher(text);
        StringBuffer result = new StringBuffer();
        while (matcher.find()) {
            String name = matcher.group(1);
            // A missing or null value leaves the token itself in place (matcher.group()), so that
            // a later step can fill it.
            String replacement = values.has(name) && !values.isNull(name) ? encode(values.optString(name)) : matcher.group();
            // quoteReplacement stops any '$' or '\' in the replacement from being read as a group
            // reference.
            matcher.appendReplacement(result, Matcher.quoteReplacement(replacement));
        }
        // Copies the rest of the text after the last token.
        matcher.appendTail(result);
        return result.toString();
    }

    // ---- json

    /** The value as a string, or null when the key is missing or null. */
    public static String getJsonString(JSONObject json, String key) {
        if (json == null || !json.has(key) || json.isNull(key)) {
            return null;
        }
        // optString turns values that are not strings into text; for example, the number 5 gives
        // "5".
        return json.optString(key);
    }

    /**
     * The value made safe for an HTTP header: characters outside printable ASCII are
     * percent-encoded as UTF-8. A missing value gives "".
     */
    public static String getEncodedJsonString(JSONObject json, String key) {
        String value = getJsonString(json, key);
        if (value == null) {
            return "";
        }
        StringBuilder result = new StringBuilder();
        for (byte b : value.getBytes(StandardCharsets.UTF_8)) {
            // Java bytes are signed, so each byte of a multi-byte UTF-8 character is negative and
            // fails this test: "é" (bytes C3 A9) becomes "%C3%A9".
            if (b >= 0x20 && b < 0x7f) {
                result.append((char) b);
            } else {
                // Masking with 0xff gives a value from 0 to 255 before it is formatted as two hex
                // digits.
                result.append(String.format("%%%02X", b & 0xff));
            }
        }
        return result.toString();
    }

    // ---- files and streams

    public static String getHomeFolderPath() {
        // A folder under the app's private files folder; isLocalFileUrl treats file urls below it
        // as already resolved.
        return context().getFilesDir().getAbsolutePath() + "/home";
    }

    /** The file's text, or null when it cannot be read. */
    public static String readFileAsString(String path, String charset) {
        try {
            // FileNotFoundException is an IOException, so a missing file also gives null.
            // streamToString closes the stream.
            return streamToString(new FileInputStream(path), charset);
        } catch (IOException e) {
            Logger.warn("RalsaviaUtilities.readFileAsString - cannot read " + path + ": " + e.getMessage());
            return null;
        }
    }

    public static String readFileUtf8(String path) {
        return readFileAsString(path, "UTF-8");
    }

    /** Writes the stream to the file (creating its folder). The stream is left open. */
    public static void writeStreamToFile(InputStream in, String path) throws IOException {
        File file = new File(path);
        File parent = file.getParentFile();
        if (parent != null) {
            // The result of mkdirs is not checked; if the folder cannot be made, the
            // FileOutputStream constructor throws.
            parent.mkdirs();
        }
        OutputStream out = new FileOutputStream(file);
        try {
            copy(in, out);
        } finally {
            // The output is closed even when copying fails, which can leave a partly written file
            // behind.
            out.close();
        }
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        // Copies in 16 KiB chunks. read returns -1 only at the end of the stream; a short read is
        // written as it is.
        byte[] buffer = new byte[16 * 1024];
        int count;
        while ((count = in.read(buffer)) != -1) {
            out.write(buffer, 0, count);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            copy(in, out);
            return out.toByteArray();
        } finally {
            // Closing the stream here means that every caller, and so also streamToString and
            // splitStream, gives up its stream.
            in.close();
        }
    }

    /** Reads the whole stream as text and closes it. */
    public static String streamToString(InputStream in, String charset) throws IOException {
        return new String(readAll(in), charset);
    }

    /** Reads the stream (and closes it) into two streams over the same bytes. */
    public static InputStream[] splitStream(InputStream in) throws IOException {
        byte[] data = readAll(in);
        // Both streams share one array, so the data is held in memory once but can be read twice,
        // each stream from its own position.
        return new InputStream[]{new ByteArrayInputStream(data), new ByteArrayInputStream(data)};
    }

    // ---- http

    private static HttpURLConnection openPlain(String url) throws IOException {
        // These one-minute timeouts apply only here; the methods that take a ConnectionOpener set
        // no timeouts of their own.
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(TIMEOUT_MILLIS);
        connection.setReadTimeout(TIMEOUT_MILLIS);
        return connection;
    }

    /** The response body (the error body for an error status, which carries the api's error). */
    private static String readBody(HttpURLConnection connection) throws IOException {
        try {
            int status = connection.getResponseCode();
            // getResponseCode sends the request. A status of 400 or more reads the error stream,
            // which can be null when the response has no body.
            InputStream in = status >= 400 ? connection.getErrorStream() : connection.getInputStream();
            if (in == null) {
                throw new IOException("HTTP " + status + " from " + connection.getURL());
            }
            // A response marked as gzip is unzipped before it is decoded as UTF-8 text.
            if ("gzip".equalsIgnoreCase(connection.getHeaderField("Content-Encoding"))) {
                in = new GZIPInputStream(in);
            }
            return streamToString(in, "UTF-8");
        } finally {
            // The connection is released whether the body was read or an exception was thrown.
            connection.disconnect();
        }
    }

    private static String send(HttpURLConnection connection, String method, String body) throws IOException {
        // The method and headers are set before getOutputStream, because HttpURLConnection rejects
        // changes once the request has started.
        connection.setRequestMethod(method);
        if (body != null) {
            byte[] data = body.getBytes(StandardCharsets.UTF_8);
            // setDoOutput must be true, or getOutputStream cannot be used.
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            OutputStream out = connection.getOutputStream();
            try {
                out.write(data);
            } finally {
                out.close();
            }
        }
        // With no body, only the method is set, as for the GET calls.
        return readBody(connection);
    }

    /** GET through a plain connection. */
    public static String fetchUrl(String url) throws IOException {
        return send(openPlain(url), "GET", null);
    }

    /** GET through the given opener. */
    public static String fetchUrl(String url, ConnectionOpener opener) throws IOException {
        return send(opener.openConnection(url), "GET", null);
    }

    /** POSTs the JSON body and returns the response body. */
    public static String postContent(String url, String body, ConnectionOpener opener) throws IOException {
        // The status is not returned. An error status gives the error body as the result, so
        // callers must recognise an error in the text itself.
        return send(opener.openConnection(url), "POST", body);
    }

    /** PUTs the JSON body and returns the response body. */
    public static String putContent(String url, String body, ConnectionOpener opener) throws IOException {
        return send(opener.openConnection(url), "PUT", body);
    }

    /** GET with the given extra request headers (may be null): the status code and the body. */
    public static IndexedString openHttpResponse(String url, Map<String, String> headers, ConnectionOpener opener) throws IOException {
        HttpURLConnection connection = opener.openConnection(url);
        if (headers != null) {
            for (Map.Entry<String, String> header : headers.entrySet()) {
                // Headers are set before getResponseCode, which sends the request; a header added
                // after that would be rejected.
                connection.setRequestProperty(header.getKey(), header.getValue());
            }
        }
        // The status is read here and again inside readBody, which is allowed because the response
        // has already arrived.
        int status = connection.getResponseCode();
        return new IndexedString(status, readBody(connection));
    }

    /** The size the server gives for the url (a HEAD request), or -1 when unknown. */
    public static int getContentLength(ConnectionOpener opener, String url) {
        HttpURLConnection connection = null;
        try {
            connection = opener.openConnection(url);
            connection.setRequestMethod("HEAD");
            // An error status gives -1, the same as an unknown size.
            return connection.getResponseCode() < 400 ? connection.getContentLength() : -1;
        } catch (IOException e) {
            Logger.warn("RalsaviaUtilities.getContentLength - " + url + ": " + e.getMessage());
            return -1;
        } finally {
            if (connection != null) {
                // connection is null only when openConnection threw.
                connection.disconnect();
            }
        }
    }

    // ---- hashes and keys

    private static byte[] md5(String text) {
        try {
            // Every Java platform must support MD5, so the wrapped exception is not expected.
            return MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The MD5 of the text's UTF-8 bytes as 32 lower-case hex digits. */
    public static String md5Hash(String text) {
        StringBuilder hex = new StringBuilder(32);
        for (byte b : md5(text)) {
            // Each of the 16 digest bytes gives two digits, 32 in all, and the mask prints a
            // negative byte such as 0xAB as "ab".
            hex.append(String.format("%02x", b & 0xff));
        }
        return hex.toString();
    }

    /** The MD5 of the text's UTF-8 bytes in Base64, without line breaks; null for null (no device id yet). */
    public static String md5Base64Token(String text) {
        // The 16 digest bytes give 24 Base64 characters, two of them '=' padding. NO_WRAP keeps
        // the result on a single line.
        return text == null ? null : Base64.encodeToString(md5(text), Base64.NO_WRAP);
    }

    public static byte[] getKeyBytes() {
        // Returns a copy, so callers cannot change the shared salt.
        return KEY_SALT.clone();
    }

    /** The key of a stored-file format: 1 = the XOR ("v1") format, 2 = the AES ("v2") format. */
    public static byte[] xorKeyBytes(int version) {
        if (version == 1) {
            // Both keys are returned as copies, so callers may overwrite the bytes after use.
            return XOR_KEY_V1.clone();
        } else if (version == 2) {
            return XOR_KEY_V2.clone();
        }
        // Any version other than 1 or 2 throws.
        throw new IllegalArgumentException("No key for format v" + version);
    }

    // ---- app, device and display

    public static String getBundleId() {
        ApplicationState state = ApplicationState.getInstance();
        // A bundleId from the application state wins. The package name is the fallback, also when
        // there is no state.
        String bundleId = state == null ? null : getJsonString(state.buildFullState(), "bundleId");
        return bundleId != null ? bundleId : context().getPackageName();
    }

    /** The store whose products the app sells (the "googleplay" entry of storeProducts). */
    public static String getStoreName() {
        return "googleplay";
    }

    public static PackageInfo getPackageInfo(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            Logger.warn("RalsaviaUtilities.getPackageInfo - " + e.getMessage());
            return null;
        }
    }

    public static String getAppVersionName(Context context) {
        PackageInfo info = getPackageInfo(context);
        // Gives "" rather than null when the package lookup fails.
        return info != null ? info.versionName : "";
    }

    public static String getPlayStoreUrl(Context context) {
        // This url passes isMarketUrl.
        return "http://play.google.com/store/apps/details?id=" + context.getPackageName();
    }

    /** The app viewer is the bundle that shows other apps' content (its package names "appviewer"). */
    public static boolean isAppViewerBundle(Context context) {
        // A case-insensitive substring test on the package name.
        return context.getPackageName().toLowerCase(Locale.US).contains("appviewer");
    }

    public static boolean isPackageInstalled(String packageName) {
        try {
            // Resolving the package is only a presence test; NameNotFoundException means the
            // package is not installed.
            context().getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static void launchAppByPackage(String packageName, Context context) {
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
        // A package with no launcher activity gives null, and then nothing is started.
        if (intent != null) {
            if (!(context instanceof Activity)) {
                // Android requires FLAG_ACTIVITY_NEW_TASK when an activity is started from a
                // context that is not an Activity.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(intent);
        }
    }

    public static boolean isNetworkConnected(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        // Returns false when there is no connectivity service or no active network.
        return info != null && info.isConnected();
    }

    public static boolean isApi11OrHigher() {
        return Build.VERSION.SDK_INT >= 11;
    }

    public static boolean isApi14OrHigher() {
        return Build.VERSION.SDK_INT >= 14;
    }

    public static boolean isApi16OrHigher() {
        return Build.VERSION.SDK_INT >= 16;
    }

    public static boolean isApi19OrHigher() {
        return Build.VERSION.SDK_INT >= 19;
    }

    public static boolean isApi21OrHigher() {
        return Build.VERSION.SDK_INT >= 21;
    }

    public static boolean isApi23OrHigher() {
        return Build.VERSION.SDK_INT >= 23;
    }

    public static float getDensityScale() {
        // The pixels per dp of this device, for example 2.0 on a screen with twice the baseline
        // density.
        return context().getResources().getDisplayMetrics().density;
    }

    public static int dpToPx(Context context, int dp) {
        // For example, 10 dp at density 2.625 is 26.25, which rounds to 26 px.
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    public static int getSmallestDpWidth(Context context) {
        return context.getResources().getConfiguration().smallestScreenWidthDp;
    }

    /** Tablet from 600dp of smallest width up, phone below. */
    public static PPApplication.DisplayType getDisplayType(Context context) {
        // 600 dp and above counts as a tablet and 599 as a phone. The smallest width does not
        // change with rotation, so the answer is the same in both orientations.
        return getSmallestDpWidth(context) >= 600 ? PPApplication.DisplayType.DISPLAY_TABLET : PPApplication.DisplayType.DISPLAY_PHONE;
    }

    public static boolean isPortrait(Context context) {
        return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
    }

    // ---- colours

    /** Colours are given as "#RRGGBB" / "#AARRGGBB", or the same without '#'. */
    private static String normalizeColor(String color) {
        if (color == null) {
            return null;
        }
        String value = color.trim();
        if (value.length() == 0) {
            return null;
        }
        // Bare hex of six or eight digits gets a leading '#': "ff0000" becomes "#ff0000".
        if (value.charAt(0) != '#' && value.matches("[0-9A-Fa-f]{6}|[0-9A-Fa-f]{8}")) {
            value = "#" + value;
        }
        try {
            // parseColor serves only as a check here. It also accepts colour names such as "red",
            // which are returned unchanged, while a string such as "12345" throws and gives null.
            Color.parseColor(value);
            return value;
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    /** The colour in a form Color.parseColor accepts, or the default when it is not a colour. */
    public static String getColorOrDefault(String color, String defaultColor) {
        String value = normalizeColor(color);
        return value != null ? value : defaultColor;
    }

    public static int getColorOrDefault(String color, int defaultColor) {
        String value = normalizeColor(color);
        // The normalized string is parsed again to get the int colour.
        return value != null ? Color.parseColor(value) : defaultColor;
    }

    public static void setBackgroundAlpha(int color, float alpha, View view) {
        if (view != null) {
            // The colour's own alpha is replaced; an alpha of 0.5 gives round(127.5) = 128.
            view.setBackgroundColor(Color.argb(Math.round(alpha * 255), Color.red(color), Color.green(color), Color.blue(color)));
        }
    }

    // ---- dates

    /** Parses a server date ("yyyy-MM-dd HH:mm:ss", or ISO 8601); null when it is not one. */
    public static Date parseDateTime(String text) {
        if (text == null) {
            return null;
        }
        // "Z" becomes "+0000" and "+02:00" becomes "+0200", the form the 'Z' pattern letter reads,
        // so "2016-03-01T12:00:00+02:00" then parses with the second format.
        String value = text.trim().replaceFirst("Z$", "+0000").replaceFirst("([+-]\\d{2}):(\\d{2})$", "$1$2");
        for (String format : DATE_TIME_PARSE_FORMATS) {
            // A new parser is made for each attempt because SimpleDateFormat is not thread-safe.
            // Dates without a zone are read in the device's time zone.
            SimpleDateFormat parser = new SimpleDateFormat(format, Locale.US);
            // Strict parsing rejects impossible dates such as "2016-02-30" instead of rolling them
            // over into March.
            parser.setLenient(false);
            try {
                return parser.parse(value);
            } catch (ParseException e) {
                // try the next format
            }
        }
        return null;
    }

    public static String formatDateTime(Date date) {
        // Writes the same layout as server dates, in the device's time zone.
        return date == null ? null : new SimpleDateFormat(DATE_TIME_FORMAT, Locale.US).format(date);
    }

    /** The date for display, in the user's locale. */
    public static String formatDate(Date date) {
        // Uses the MEDIUM style of the default locale, so the order of day and month and the month
        // names follow the user's settings.
        return date == null ? null : DateFormat.getDateInstance(DateFormat.MEDIUM).format(date);
    }

    public static Date addDays(Date date, int days) {
        if (date == null) {
            return null;
        }
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        // Calendar rolls over months and years: 31 January plus 1 gives 1 February, and a negative
        // number goes back.
        calendar.add(Calendar.DATE, days);
        return calendar.getTime();
    }

    /** True when now is no more than the given number of days after the date. */
    public static boolean isWithinDays(Date date, int days) {
        // The end is included: for 1 March 12:00 and 7 days, this holds until 8 March 12:00.
        return date != null && System.currentTimeMillis() <= addDays(date, days).getTime();
    }

    public static boolean isNotWithinDays(Date date, int days) {
        // Also true for a null date, since isWithinDays gives false for it.
        return !isWithinDays(date, days);
    }

    /**
     * True when the date lies from backwardDays before the start up to durationDays after it.
     */
    public static boolean isDateInRange(int backwardDays, Date start, int durationDays, Date date) {
        if (start == null || date == null) {
            return false;
        }
        // Both ends are included, at the start's time of day: start 10 March, backward 2 and
        // duration 5 cover 8 to 15 March.
        return !date.before(addDays(start, -backwardDays)) && !date.after(addDays(start, durationDays));
    }

    // ---- ui

    public static void hideKeyboard(Context context, ViewGroup view) {
        if (context == null || view == null) {
            return;
        }
        InputMethodManager manager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (manager != null) {
            manager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /** Shows a toast from any thread. */
    public static void showToast(final int messageId, final int duration) {
        // The context is taken on the calling thread and the toast is made on the main thread, so
        // worker threads may call this.
        final Context context = context();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(context, messageId, duration).show();
            }
        });
    }

    public static void showAlert(Context context, int messageId, int buttonId) {
        // The null listener makes the button just close the dialog.
        new AlertDialog.Builder(context).setMessage(messageId).setPositiveButton(buttonId, null).show();
    }

    /** An alert whose button closes the activity. */
    public static void showFinishingAlert(final Activity activity, int messageId, int buttonId) {
        // setCancelable(false) stops the back key from closing the alert without finishing the
        // activity.
        new AlertDialog.Builder(activity).setMessage(messageId).setCancelable(false)
                .setPositiveButton(buttonId, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        activity.finish();
                    }
                }).show();
    }

    public static void shareText(Activity activity, String subject, String text, int requestCode) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        intent.putExtra(Intent.EXTRA_TEXT, text);
        // The chooser is titled with the subject, and its result reaches the activity's
        // onActivityResult under requestCode.
        activity.startActivityForResult(Intent.createChooser(intent, subject), requestCode);
    }

    // ---- versions

    /** Compares dotted version numbers ("29.0.0"): negative, zero or positive as a is lower, equal or higher. */
    public static int compareVersions(String a, String b) {
        // String.valueOf turns null into "null", whose part parses as 0.
        String[] left = String.valueOf(a).split("\\.");
        String[] right = String.valueOf(b).split("\\.");
        // Missing parts count as 0, so "29.0" equals "29.0.0". Parts compare as numbers, so "1.10"
        // is higher than "1.9".
        for (int i = 0; i < Math.max(left.length, right.length); i++) {
            int leftPart = i < left.length ? parseVersionPart(left[i]) : 0;
            int rightPart = i < right.length ? parseVersionPart(right[i]) : 0;
            if (leftPart != rightPart) {
                // The result is only ever -1, 0 or 1.
                return leftPart < rightPart ? -1 : 1;
            }
        }
        return 0;
    }

    private static int parseVersionPart(String part) {
        // Keeps only the leading digits: "3-beta" gives 3 and "rc1" gives 0. A part with more
        // digits than an int can hold throws NumberFormatException.
        String digits = part.replaceAll("[^0-9].*$", "");
        return digits.length() == 0 ? 0 : Integer.parseInt(digits);
    }
}
