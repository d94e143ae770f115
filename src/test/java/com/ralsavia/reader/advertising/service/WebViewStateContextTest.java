/*
 * Drives a WebViewStateContext through the page events a WebView reports, and checks which
 * JavaScript lifecycle handler each event makes it load into the view. Every event goes through
 * send, which notifies the context, drains the main looper so the posted load runs, and returns
 * the last URL the shadowed WebView loaded. A test tells that an event did nothing by finding that
 * this URL has not changed since the previous event. The tests cover a full run, events that
 * arrive in the wrong state, a restart while stopping, a stop before the start, and the try/catch
 * wrapped around each call.
 */
package com.ralsavia.reader.advertising.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.webkit.WebView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

/**
 * The lifecycle a web page and the native side agree on: page events move the state machine and
 * each step runs the page's Ralsavia.* handler.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class WebViewStateContextTest {

    private WebView webView;
    private WebViewStateContext context;

    @Before
    public void setUp() {
        // setup() takes the activity through create, start and resume, so the view has a live
        // window to attach to.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        webView = new WebView(activity);
        // The JavaScript runs through View.post, so the page must be on screen as in the app.
        activity.setContentView(webView);
        // Draining the looper here runs anything posted during attachment, so the first send sees
        // only the effects of its own event.
        ShadowLooper.idleMainLooper();
        context = new WebViewStateContext(webView);
    }

    /**
     * Returns the last URL loaded so far, which may not come from this event; it is null before
     * any load and unchanged when the event is ignored.
     */
    private String send(String event) {
        context.notify(event);
        ShadowLooper.idleMainLooper();
        return shadowOf(webView).getLastLoadedUrl();
    }

    @Test
    public void pageEventsRunTheHandlersOfAFullLifecycle() {
        assertTrue(send("initialized").contains("Ralsavia.onCreate();"));
        // The context starts on its own once the page is created.
        assertTrue(send("created").contains("Ralsavia.onStart();"));
        // The result is not checked; this event only moves the state to started so that the pause
        // below counts.
        send("started");
        assertTrue(send("pause").contains("Ralsavia.onPause();"));
        assertTrue(send("resume").contains("Ralsavia.onResume();"));
        assertTrue(send("stop").contains("Ralsavia.onStop();"));
        String last = send("stopped");
        // Once stopped, nothing more reaches the page.
        assertEquals(last, send("start"));
        // A resume after the stop is ignored just like the start.
        assertEquals(last, send("resume"));
    }

    @Test
    public void eventsOutOfOrderAreIgnored() {
        // Nothing happens before the page reports it is initialized.
        assertEquals(null, send("created"));
        // A start before initialization loads nothing either.
        assertEquals(null, send("start"));
        send("initialized");
        // Pause only means something once started.
        String created = send("created");
        // In the created state, before started, a pause leaves the last URL unchanged.
        assertEquals(created, send("pause"));
    }

    @Test
    public void aStartWhileStoppingCreatesThePageAgain() {
        send("initialized");
        send("created");
        send("started");
        send("stop");
        // A start that arrives during stopping loads the start handler again instead of being
        // dropped.
        assertTrue(send("start").contains("Ralsavia.onStart();"));
        send("started");
        // The pause handler runs once more, so the lifecycle really resumed.
        assertTrue(send("pause").contains("Ralsavia.onPause();"));
    }

    @Test
    public void aStopBeforeTheStartEndsTheLifecycle() {
        send("initialized");
        // A stop straight after initialization; whatever URL it leaves stays the last one for the
        // events that follow.
        String created = send("stop");
        assertEquals(created, send("created"));
        assertEquals(created, send("start"));
    }

    @Test
    public void handlerCallsAreGuardedAgainstAMissingHandler() {
        String js = send("initialized");
        // Only the shape is checked: a javascript: URL that wraps the handler call in try/catch,
        // so a page without the handler does not raise an error.
        assertTrue(js.startsWith("javascript:try{"));
        assertTrue(js.contains("}catch(e){"));
    }
}
