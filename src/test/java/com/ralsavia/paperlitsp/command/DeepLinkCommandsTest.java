/*
 * Builds commands directly on a bare FragmentActivity under a plain Application, without the app's
 * own start, and checks their effects through Robolectric shadows: started intents, local
 * broadcasts and the link handler's return value. The parsing checks use DismissCommand because
 * getPathSegments and getQueryParams are reached through the ActionCommand type.
 */
package com.ralsavia.paperlitsp.command;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.LocalBroadcastManager;

import com.ralsavia.paperlitsp.di.navigation.RalsaviaUrlHandler;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * Deep-link commands: the link parsing every command rests on, and the commands that act alone.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class DeepLinkCommandsTest {

    private FragmentActivity activity;

    @Before
    public void setUp() {
        // setup runs create, start and resume, so the activity can start others and its shadow
        // records them.
        activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
    }

    @Test
    public void linkPathAndQueryParsing() {
        // Slashes split the link into segments, kept in order.
        ActionCommand buy = new DismissCommand(activity, "buy/pub/7/3");
        assertEquals(Arrays.asList("buy", "pub", "7", "3"), buy.getPathSegments());
        // A link with no slash gives an empty list, not a single segment.
        assertTrue(new DismissCommand(activity, "OPENNEWSSTAND").getPathSegments().isEmpty());

        // Only pairs with exactly one '=' are kept, so "bad" and "x=1=2" are dropped and the later
        // page=4 overwrites page=3, leaving two entries.
        Map<String, String> params = new DismissCommand(activity, "eventName=open&page=3&bad&x=1=2&page=4").getQueryParams();
        assertEquals("open", params.get("eventName"));
        assertEquals("4", params.get("page"));
        assertEquals(2, params.size());
        // A null link yields an empty map rather than an exception.
        assertTrue(new DismissCommand(activity, null).getQueryParams().isEmpty());
    }

    @Test
    public void rateAppOpensTheStoreListing() {
        new RateAppCommand(activity, "RATETHISAPP").execute();

        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals(Uri.parse("market://details?id=" + activity.getPackageName()), started.getData());
        // The store screen is started with FLAG_ACTIVITY_NO_HISTORY, so it is not kept in the back
        // stack once left.
        assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NO_HISTORY) != 0);
    }

    @Test
    public void rateAppFallsBackToTheWebStoreWithoutAStoreApp() {
        String webUrl = "http://play.google.com/store/apps/details?id=" + activity.getPackageName();
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "browser";
        browser.activityInfo.name = "Browser";
        shadowOf(activity.getPackageManager())
                .addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(webUrl)), browser);
        shadowOf(activity.getApplication()).checkActivities(true);

        new RateAppCommand(activity, "RATETHISAPP").execute();

        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(Uri.parse(webUrl), started.getData());
    }

    @Test
    public void dismissBroadcastsInsideTheApp() {
        final List<Intent> received = new ArrayList<>();
        LocalBroadcastManager.getInstance(activity).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                received.add(intent);
            }
        }, new IntentFilter("DismissDialogCommand.dismiss"));

        new DismissCommand(activity, "DISMISS").execute();
        // Local broadcasts are delivered through the main looper, so it is idled before counting.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(1, received.size());
    }

    @Test
    public void linkHandlerReportsABadLinkAndLetsCrashThrough() {
        RalsaviaUrlHandler handler = new RalsaviaUrlHandler();

        // An unknown action makes shouldOpenUrl return false instead of throwing.
        assertFalse(handler.shouldOpenUrl(activity, "ralsavia://NOSUCHACTION"));
        // UPDATEDPMTOKEN needs a query: building its command throws.
        assertFalse(handler.shouldOpenUrl(activity, "ralsavia://UPDATEDPMTOKEN"));
        assertTrue(handler.shouldOpenUrl(activity, "ralsavia://DISMISS"));
        // CRASH is the one command here whose exception passes through shouldOpenUrl, and fail
        // catches the case where it returns normally.
        try {
            handler.shouldOpenUrl(activity, "ralsavia://CRASH");
            fail("CRASH returned");
        } catch (Exception e) {
            assertEquals("Crash command launched!", e.getMessage());
        }
    }
}
