/*
 * Calls PPApplication.openUrl and openUrlWithCallback on a bare FragmentActivity that setUp marks
 * as the resumed one. Each test checks where a link ends up: the next activity the shadow saw
 * started, a local broadcast on the browser receiver action, a finish, or an error callback. Web
 * links go out as that broadcast and are then started as an activity, so onlyBrowserRequest idles
 * the main looper before counting. The last test builds each web screen directly with a URL as
 * intent data and searches its view tree for the WebView to compare the loaded URL.
 */
package com.ralsavia.reader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.ralsavia.paperlitsp.AppStart;
import com.ralsavia.reader.PPApplication;
import com.ralsavia.reader.activity.PPBrowserActivity;
import com.ralsavia.reader.activity.PPGalleryActivity;
import com.ralsavia.reader.activity.PPHeaderActivity;
import com.ralsavia.reader.activity.PPImageGalleryActivity;
import com.ralsavia.reader.activity.PPMiniWebViewActivity;
import com.ralsavia.reader.activity.folioreader.PPFolioVideoPlayerActivity;

import com.ralsavia.reader.support.EmptyCallbacks;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * PPApplication.openUrl: each kind of link goes to the screen, intent or broadcast meant for it, through the app's
 * router (UrlRouter) for web links; each web screen loads the URL it is given.
 */
@RunWith(RobolectricTestRunner.class)
public class UrlRouterTest {

    /**
     * Web links are sent on this local broadcast action, and setUp collects each intent sent on
     * it.
     */
    private static final String BROWSER_ACTION = "com.ralsavia.reader.receiver.BrowserUrlBroadcastReceiver";

    private FragmentActivity activity;
    private final List<Intent> browserRequests = new ArrayList<Intent>();

    @Before
    public void setUp() throws Exception {
        // The app's services bound as Android binds them (the start does the same).
        AppStart.bindServices();
        activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // As the reader activities do on resume: links open from the current activity.
        PPApplication.activityResumed(activity);
        // Registered before every test, and the list is a field of the per-test instance, so it
        // only ever holds that test's requests.
        LocalBroadcastManager.getInstance(activity).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                browserRequests.add(intent);
            }
        }, new IntentFilter(BROWSER_ACTION));
    }

    /**
     * Exactly one request is expected; none or a second broadcast fails here.
     */
    private Intent onlyBrowserRequest() {
        ShadowLooper.idleMainLooper();
        assertEquals(1, browserRequests.size());
        return browserRequests.get(0);
    }

    @Test
    public void aWebLinkGoesToTheExternalBrowser() {
        PPApplication.openUrl(activity, "https://news.example.com/story");

        Intent request = onlyBrowserRequest();
        assertEquals("https://news.example.com/story", request.getStringExtra("url"));
        // With no ppbt in the link, the target "browser" is filled in.
        assertEquals("browser", request.getStringExtra("ppbt"));
        // The app's router opens it in the in-app browser: no custom tabs here.
        Intent browser = shadowOf(activity).getNextStartedActivity();
        assertEquals(PPBrowserActivity.class.getName(), browser.getComponent().getClassName());
        assertEquals("https://news.example.com/story", browser.getDataString());
    }

    @Test
    public void aBrowserTargetInTheLinkIsPassedOnAsItStands() {
        PPApplication.openUrl(activity, "https://news.example.com/story.xml?ppbt=header");

        Intent request = onlyBrowserRequest();
        // ppbt wins over the article (NITF) handling of .xml links.
        assertEquals("header", request.getStringExtra("ppbt"));
        // The url extra keeps the ppbt query rather than stripping it.
        assertEquals("https://news.example.com/story.xml?ppbt=header", request.getStringExtra("url"));
        assertEquals(PPHeaderActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void phoneLinksAndMp3FilesOpenInOtherApps() {
        // tel: links are handed to another app with ACTION_VIEW and the number unchanged.
        PPApplication.openUrl(activity, "tel:+390612345678");
        Intent dial = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, dial.getAction());
        assertEquals("tel:+390612345678", dial.getDataString());

        // An upper-case .MP3 extension still counts, and the intent carries the type audio/mp3.
        PPApplication.openUrl(activity, "https://media.example.com/talk.MP3");
        Intent audio = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, audio.getAction());
        assertEquals("audio/mp3", audio.getType());

        // Idling first means a late broadcast would have arrived before the list is checked for
        // being empty.
        ShadowLooper.idleMainLooper();
        assertTrue(browserRequests.isEmpty());
    }

    @Test
    public void closeFinishesTheWebScreenThatAskedForIt() {
        // No looper pass is needed, because the resumed activity is already finishing when openUrl
        // returns.
        PPApplication.openUrl(activity, "ralsavia://close");

        assertTrue(activity.isFinishing());
    }

    @Test
    public void anInternalLinkWithoutAConfiguredTargetReportsAnError() {
        final List<String> errors = new ArrayList<String>();
        // An internal link with no target gives exactly one error, starts nothing and does not
        // finish the activity.
        PPApplication.openUrlWithCallback(activity, "ralsavia://nosuchpanel", new EmptyCallbacks() {
            @Override
            public void onStringError(String error) {
                errors.add(error);
            }
        });

        assertEquals(1, errors.size());
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertTrue(!activity.isFinishing());
    }

    @Test
    public void videosAndGalleriesOpenTheirScreens() {
        // An .mp4 link opens the video player with the URL as its data.
        PPApplication.openUrl(activity, "http://127.0.0.1:8089/files/video/harbour.mp4");
        Intent video = shadowOf(activity).getNextStartedActivity();
        assertEquals(PPFolioVideoPlayerActivity.class.getName(), video.getComponent().getClassName());
        assertEquals("http://127.0.0.1:8089/files/video/harbour.mp4", video.getDataString());

        // This gallery page path opens the image gallery screen.
        PPApplication.openUrl(activity, "http://127.0.0.1:8089/files/gallery/json.html");
        assertEquals(PPImageGalleryActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // The url parameter is percent-encoded; its decoded value becomes the gallery screen's
        // data.
        PPApplication.openUrl(activity, "http://127.0.0.1:8089/gallery2.php?url=http%3A%2F%2F127.0.0.1%3A8089%2Ffiles%2Fgallery%2Fjson.html");
        Intent gallery = shadowOf(activity).getNextStartedActivity();
        assertEquals(PPGalleryActivity.class.getName(), gallery.getComponent().getClassName());
        assertEquals("http://127.0.0.1:8089/files/gallery/json.html", gallery.getDataString());
    }

    @Test
    public void eachWebScreenLoadsTheUrlItIsGiven() {
        String url = "http://127.0.0.1:8089/files/web/guide.html";
        for (Class<? extends Activity> type : Arrays.asList(PPBrowserActivity.class,
                PPHeaderActivity.class, PPMiniWebViewActivity.class)) {
            // Only create and start are run; idling the main looper lets any posted load reach the
            // WebView before getUrl is read.
            Activity screen = Robolectric.buildActivity(type, new Intent(activity, type)
                    .setData(Uri.parse(url))).create().start().get();
            ShadowLooper.idleMainLooper();
            WebView web = findWebView(screen.getWindow().getDecorView());
            assertEquals(type.getName(), url, web.getUrl());
        }
    }

    /**
     * Searches the view tree depth first and returns the first WebView in child order, or null if
     * there is none; the loop condition also checks for a ViewGroup, so a plain view ends the loop
     * at once.
     */
    private static WebView findWebView(View view) {
        if (view instanceof WebView) {
            return (WebView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            WebView found = findWebView(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
