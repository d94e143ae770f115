/*
 * Tests drive the URL handler from GapPluginFactory as page script would, by handling a command
 * URL and then reading back the javascript URL that the handler loaded into the WebView. run
 * builds that URL from the command and its arguments, and it always ends the URL with the success
 * and error callback names okCb and errCb. setUp installs a dispatcher whose advert hook binds a
 * recording tracker into each advert command, so the advert test can check the tracking call that
 * reached it.
 */
package com.ralsavia.gap;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.net.Uri;
import android.webkit.WebView;

import com.ralsavia.gap.advert.AdvStartCommand;
import com.ralsavia.gap.advert.AdvStartCommandBinder;
import com.ralsavia.gap.analytics.TrackActionCommand;
import com.ralsavia.gap.analytics.TrackEventCommand;
import com.ralsavia.gap.analytics.TrackStateCommand;
import com.ralsavia.reader.tracking.EventTracker;
import com.ralsavia.reader.webview.UrlHandler;

import java.io.File;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class GapPluginTest {

    /**
     * JUnit gives each test a fresh directory and deletes it after the test.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private WebView webView;
    private UrlHandler plugin;
    private final List<String> tracked = new ArrayList<>();

    @Before
    public void setUp() {
        // SPApplication hands the bridge its dispatcher, which binds a tracker into the tracking and
        // advert commands; the file commands used here need none.
        GapBridge.setDispatcher(new GapDispatcher() {
            @Override public void dispatchAdvCommand(AdvStartCommand command) {
                AdvStartCommandBinder.bindTracker(command, (EventTracker) Proxy.newProxyInstance(
                        EventTracker.class.getClassLoader(), new Class<?>[] {EventTracker.class},
                        (proxy, method, args) -> {
                            // Records the method name followed by its argument list, for example
                            // trackEvent followed by adv, start and null in brackets.
                            tracked.add(method.getName() + Arrays.asList(args));
                            return null;
                        }));
            }
            @Override public void dispatchTrackAction(TrackActionCommand command) { }
            @Override public void dispatchTrackEvent(TrackEventCommand command) { }
            @Override public void dispatchTrackState(TrackStateCommand command) { }
        });
        webView = new WebView(RuntimeEnvironment.getApplication());
        plugin = new GapPluginFactory().createUrlHandler(webView);
    }

    /**
     * Each argument is percent-encoded, so a file path with slashes stays a single segment; the
     * handler's answer is read back as the last URL the WebView was asked to load.
     */
    private String run(String command, String... args) {
        StringBuilder url = new StringBuilder("ralsavia://gap/").append(command);
        for (String arg : args) {
            url.append('/').append(Uri.encode(arg));
        }
        plugin.handleUrl(url.append("/okCb/errCb").toString());
        return shadowOf(webView).getLastLoadedUrl();
    }

    @Test
    public void fileCommandsRunAndAnswerThroughTheWebView() throws Exception {
        File file = new File(folder.getRoot(), "notes.txt");

        // A successful write calls okCb with no argument, and the text, quotes included, reaches
        // the file unchanged.
        assertEquals("javascript:okCb();", run("writeFile", file.getPath(), "milk \"latte\""));
        assertEquals("milk \"latte\"", new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));

        // Read content is passed to okCb as a script string literal, with its quotes escaped by a
        // backslash.
        assertEquals("javascript:okCb(\"milk \\\"latte\\\"\");", run("readFile", file.getPath()));
        assertEquals("javascript:errCb(\"File not found\");", run("readFile", file.getPath() + ".missing"));
    }

    @Test
    public void commandLookupAndBadArguments() {
        assertEquals("javascript:okCb(\"true\");", run("isMethodSupported", "share"));
        assertEquals("javascript:okCb(\"false\");", run("isMethodSupported", "teleport"));
        // writeFile given one argument instead of a path and content fails in argument parsing.
        assertEquals("javascript:errCb(\"Error parsing arguments\");", run("writeFile", "only-a-name"));

        // An unknown command only marks the bridge ready; no callback runs.
        assertEquals("javascript:Ralsavia.gap.ready = true;", run("teleport", "x"));
    }

    @Test
    public void anAdvertStartIsTrackedAsAnEvent() {
        // The command succeeds, and the one tracker call is an event with category adv, action
        // start and a null third argument.
        assertEquals("javascript:okCb();", run("onAdStart", "adv", "start"));
        assertEquals(Arrays.asList("trackEvent[adv, start, null]"), tracked);
    }
}
