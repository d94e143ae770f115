/*
 * Covers the static helpers in RalsaviaUtilities: token substitution in URLs, query parameter
 * lookup, URL classification and trimming, hashing, the versioned XOR stream format, file writing
 * and reading, date parsing and ranges, colours, version comparison, and JSON post and put over
 * HTTP. Most tests are plain input-to-output checks. The local-file test first calls initialize
 * with the Robolectric application so the home folder path is known. The HTTP test starts a JDK
 * HttpServer on a free loopback port and passes a ConnectionOpener that opens plain connections.
 */
package com.ralsavia.reader.support;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;

import com.ralsavia.reader.download.cache.ConnectionOpener;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Calendar;
import java.util.Date;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class RalsaviaUtilitiesTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void replaceTokenFillsEveryOccurrenceEncodedOnlyWhenAsked() {
        String template = "http://h/{publicationId}/issues?p={publicationId}&q={issueId}";
        // Both occurrences are replaced, with the space encoded as %20 and the slash as %2F
        // because encoding was asked for; {issueId} is left alone.
        assertEquals("http://h/My%20Paper%2Fx/issues?p=My%20Paper%2Fx&q={issueId}",
                RalsaviaUtilities.replaceToken(template, "{publicationId}", "My Paper/x", true));
        // Without encoding, the value goes in exactly as given.
        assertEquals("a/My Paper/b", RalsaviaUtilities.replaceToken("a/{p}/b", "{p}", "My Paper", false));
        // A null value is replaced by nothing, leaving the two slashes side by side.
        assertEquals("a//b", RalsaviaUtilities.replaceToken("a/{p}/b", "{p}", null, true));
        assertNull(RalsaviaUtilities.replaceToken(null, "{p}", "x", true));
    }

    @Test
    public void replaceParametersFillsStateValuesAndKeepsUnknownTokens() throws Exception {
        JSONObject state = new JSONObject().put("bundleId", "com.example.app").put("language", "it").put("timeZone", "CET (Europe/Rome)");
        // Each token found as a key in the state is filled with its value encoded, so the
        // parentheses in the time zone become %28 and %29; {url} has no key and stays.
        assertEquals("http://h/cfg?b=com.example.app&l=it&tz=CET%20%28Europe%2FRome%29&u={url}",
                RalsaviaUtilities.replaceParameters("http://h/cfg?b={bundleId}&l={language}&tz={timeZone}&u={url}", state));
    }

    @Test
    public void queryParametersAreFoundInQueryFragmentOrBareParameterText() {
        assertEquals("300", RalsaviaUtilities.getQueryParameter("http://ads/b.html?width=300&height=250", "width"));
        // The fragment is searched too, and the value found there is decoded.
        assertEquals("a b", RalsaviaUtilities.getQueryParameter("http://h/p.html?x=1#ppbt=a%20b", "ppbt"));
        // Bare parameter text with no ? is also accepted.
        assertEquals("0.5", RalsaviaUtilities.getQueryParameter("opacity=0.5&orientation=landscape", "opacity"));
        // Names must match exactly, so widths does not count as width.
        assertNull(RalsaviaUtilities.getQueryParameter("http://h/p.html?widths=3", "width"));
        assertTrue(RalsaviaUtilities.hasGalleryId("http://h/g/json.html?galleryId=7"));
        // A galleryId counts as a gallery id but not as a url parameter.
        assertFalse(RalsaviaUtilities.hasUrlParameter("http://h/g/json.html?galleryId=7"));
    }

    @Test
    public void urlsAreClassifiedByPrefixAndByPathIgnoringQueryAndFragment() {
        assertTrue(RalsaviaUtilities.isGapUrl("ralsavia://gap/share"));
        // Prefix checks ignore case, as the upper-case scheme here and the upper-case prefix below
        // show.
        assertTrue(RalsaviaUtilities.isRalsaviaUrl("RALSAVIA://OPENARCHIVE"));
        assertTrue(RalsaviaUtilities.isAudioUrl("PPAUDIO:http://h/a.mp3"));
        assertTrue(RalsaviaUtilities.isPpNoteUrl("PPNOTE:remember"));
        assertTrue(RalsaviaUtilities.isNitfUrl("articles/a001.xml#top"));
        // The .xml in the query does not count; only the path's extension decides.
        assertFalse(RalsaviaUtilities.isNitfUrl("http://h/a001.html?f=x.xml"));
        assertTrue(RalsaviaUtilities.isArchiveFile("http://h/index.zip?v=2"));
        // Extensions match regardless of case.
        assertTrue(RalsaviaUtilities.isVideoUrl("http://h/clip.MP4"));
        assertTrue(RalsaviaUtilities.isGalleryUrl("http://h/g/json.html?galleryId=3"));
        assertTrue(RalsaviaUtilities.isNativeGalleryUrl("http://h/gallery2.php?url=x"));
        assertTrue(RalsaviaUtilities.isSpecialUrl("mailto:a@b.c"));
        assertFalse(RalsaviaUtilities.isSpecialUrl("https://example.com/page.html"));
    }

    @Test
    public void localFileUrlsAreRelativePathsOrFileUrlsNotYetResolved() {
        // Needed so that getHomeFolderPath below has a value.
        RalsaviaUtilities.initialize(org.robolectric.RuntimeEnvironment.getApplication());
        assertTrue(RalsaviaUtilities.isLocalFileUrl("articles/a001.html"));
        assertTrue(RalsaviaUtilities.isLocalFileUrl("file:///articles/a001.html"));
        // A file URL that already points into the home folder counts as resolved, so it is not
        // local any more.
        assertFalse(RalsaviaUtilities.isLocalFileUrl("file://" + RalsaviaUtilities.getHomeFolderPath() + "/articles/a001.html"));
        assertFalse(RalsaviaUtilities.isLocalFileUrl("file:///android_asset/articles/a001.html"));
        assertFalse(RalsaviaUtilities.isLocalFileUrl("http://h/a001.html"));
        assertFalse(RalsaviaUtilities.isLocalFileUrl("tel:123"));
    }

    @Test
    public void stripQueryKeepsTheFragmentAndStripFragmentTheQuery() {
        assertEquals("http://h/a.zip#p=1", RalsaviaUtilities.stripQuery("http://h/a.zip?x=1#p=1"));
        assertEquals("http://h/a.zip?x=1", RalsaviaUtilities.stripFragment("http://h/a.zip?x=1#p=1"));
        assertEquals("meta.xml", RalsaviaUtilities.toFileName("http://h/i/meta.xml?t=1"));
        assertEquals("file:///data/x.html", RalsaviaUtilities.toFileUrl("data/x.html"));
        assertEquals("http://h/x.html", RalsaviaUtilities.toFileUrl("http://h/x.html"));
    }

    @Test
    public void md5IsTheHexOrBase64DigestOfTheUtf8Text() {
        assertEquals("d41d8cd98f00b204e9800998ecf8427e", RalsaviaUtilities.md5Hash(""));
        // The digest is given as lower-case hexadecimal.
        assertEquals("900150983cd24fb0d6963f7d28e17f72", RalsaviaUtilities.md5Hash("abc"));
        // The same sixteen-byte digest, encoded as Base64 instead.
        assertEquals("kAFQmDzST7DWlj99KOF/cg==", RalsaviaUtilities.md5Base64Token("abc"));
    }

    @Test
    public void v1StreamsDecodeBackToTheOriginalBytes() throws Exception {
        // The text is longer than the key, so the key index i % key.length wraps around.
        byte[] plain = "<issue id=\"42\">a longer text than the key, to wrap it around</issue>".getBytes(StandardCharsets.UTF_8);
        byte[] key = RalsaviaUtilities.xorKeyBytes(1);
        // The stored layout is the byte 'v', a version byte, then the data XORed with that
        // version's key.
        byte[] stored = new byte[plain.length + 2];
        stored[0] = 'v';
        stored[1] = 1;
        for (int i = 0; i < plain.length; i++) {
            stored[i + 2] = (byte) (plain[i] ^ key[i % key.length]);
        }
        // The two streams read the same bytes independently: copies[1] still starts at 'v' after
        // copies[0] is set up.
        InputStream[] copies = RalsaviaUtilities.splitStream(new ByteArrayInputStream(stored));
        assertEquals('v', copies[1].read());
        // DecryptingInputStream reads the header and undoes the XOR with the version 1 key.
        String decoded = RalsaviaUtilities.streamToString(new DecryptingInputStream(copies[0]), "UTF-8");
        assertArrayEquals(plain, decoded.getBytes(StandardCharsets.UTF_8));
        assertEquals(16, RalsaviaUtilities.xorKeyBytes(2).length);
    }

    @Test
    public void filesAreWrittenWithTheirFolderAndReadBackOrNullWhenMissing() throws Exception {
        // The issues/42 folders do not exist yet, so writeStreamToFile must create them.
        String path = folder.getRoot() + "/issues/42/info.json";
        RalsaviaUtilities.writeStreamToFile(new ByteArrayInputStream("{\"è\":1}".getBytes(StandardCharsets.UTF_8)), path);
        // The non-ASCII character checks that writing and reading both use UTF-8.
        assertEquals("{\"è\":1}", RalsaviaUtilities.readFileUtf8(path));
        // A missing file gives null instead of an exception.
        assertNull(RalsaviaUtilities.readFileUtf8(folder.getRoot() + "/missing.json"));
    }

    @Test
    public void datesParseInTheServerFormatAndRangesIncludeTheirEnds() {
        Date start = RalsaviaUtilities.parseDateTime("2016-03-01 12:00:00");
        assertEquals("2016-03-01 12:00:00", RalsaviaUtilities.formatDateTime(start));
        // Text that is not in the server format gives null.
        assertNull(RalsaviaUtilities.parseDateTime("March 1st"));
        // The range runs from 10 days before start to 30 days after it, both ends included, so day
        // 30 is inside and day 31 is not.
        assertTrue(RalsaviaUtilities.isDateInRange(10, start, 30, RalsaviaUtilities.addDays(start, -10)));
        assertTrue(RalsaviaUtilities.isDateInRange(10, start, 30, RalsaviaUtilities.addDays(start, 30)));
        assertFalse(RalsaviaUtilities.isDateInRange(10, start, 30, RalsaviaUtilities.addDays(start, 31)));
        Calendar recent = Calendar.getInstance();
        recent.add(Calendar.DATE, -5);
        assertTrue(RalsaviaUtilities.isWithinDays(recent.getTime(), 30));
        // A date five days back is within 30 days and not within 3.
        assertTrue(RalsaviaUtilities.isNotWithinDays(recent.getTime(), 3));
    }

    @Test
    public void colorsAcceptHexWithOrWithoutHashElseTheDefault() {
        // A hex colour without # gets one added, and invalid text returns the default string.
        assertEquals("#FF0000", RalsaviaUtilities.getColorOrDefault("FF0000", "#FFFFFFFF"));
        assertEquals("#FFFFFFFF", RalsaviaUtilities.getColorOrDefault("not a colour", "#FFFFFFFF"));
        // The int overload parses the hex into a colour value, and letters in either case are
        // accepted.
        assertEquals(Color.rgb(0, 128, 255), RalsaviaUtilities.getColorOrDefault("#0080ff", Color.BLACK));
        assertEquals(Color.BLACK, RalsaviaUtilities.getColorOrDefault(null, Color.BLACK));
    }

    @Test
    public void versionsCompareNumericallyPartByPart() {
        assertTrue(RalsaviaUtilities.compareVersions("29.0.0", "29.10.1") < 0);
        // The first part decides here: 30 beats 29 whatever follows.
        assertTrue(RalsaviaUtilities.compareVersions("30", "29.9.9") > 0);
        // Missing trailing parts count as zero.
        assertEquals(0, RalsaviaUtilities.compareVersions("29.0", "29.0.0"));
    }

    @Test
    public void postAndPutSendTheJsonBodyAndReturnTheResponseOrTheErrorBody() throws Exception {
        // Port 0 lets the system pick a free port, which is read back below.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/api", exchange -> {
            byte[] body = readAll(exchange.getRequestBody());
            // The handler echoes the request method and body, so each assertion shows what was
            // actually sent.
            String reply = "{\"method\":\"" + exchange.getRequestMethod() + "\",\"got\":" + new String(body, StandardCharsets.UTF_8) + "}";
            // Paths ending in /fail answer 401, to check how error bodies are returned.
            int status = exchange.getRequestURI().getPath().endsWith("/fail") ? 401 : 200;
            byte[] out = reply.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(status, out.length);
            try (OutputStream os = exchange.getResponseBody()) {
                os.write(out);
            }
        });
        server.start();
        try {
            String base = "http://127.0.0.1:" + server.getAddress().getPort() + "/api";
            ConnectionOpener opener = url -> (HttpURLConnection) new URL(url).openConnection();
            assertEquals("{\"method\":\"POST\",\"got\":{\"a\":1}}", RalsaviaUtilities.postContent(base, "{\"a\":1}", opener));
            assertEquals("{\"method\":\"PUT\",\"got\":[2]}", RalsaviaUtilities.putContent(base, "[2]", opener));
            // On a 401, postContent still returns the response body rather than failing.
            assertEquals("{\"method\":\"POST\",\"got\":{\"error\":true}}", RalsaviaUtilities.postContent(base + "/fail", "{\"error\":true}", opener));
            IndexedString response = RalsaviaUtilities.openHttpResponse(base + "/fail", null, opener);
            // The index of the IndexedString carries the HTTP status code.
            assertEquals(401, response.index);
        } finally {
            // Stopping in finally frees the port even when an assertion fails.
            server.stop(0);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        int n;
        // Reads until read returns -1, the end of the request body.
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }
}
