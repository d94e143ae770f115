/*
 * Fans app analytics calls out to a set of tracker adapters held in a map keyed by tracker class.
 * Each call is queued on one background thread with a one-second delay. The constructor first
 * hands itself to AnalyticsHub's delegate, then reads the configuration and either starts the
 * trackers at once or waits for the "SPApplication.configurationLoaded" local broadcast;
 * onConfigurationLoaded is a third path to the same start. startTrackers does its work only on the
 * first call: it builds the adapters the configuration allows, then replays the screen events that
 * trackScreen parked in pendingEvents while not started. Most other track methods schedule a task
 * that calls a method on each adapter present when the task runs, with no started check.
 */
package ralsavia.com.analytics;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.ad4screen.sdk.A4S;
import com.ralsavia.paperlitcore.R;
import com.ralsavia.paperlitcore.configuration.AppConfiguration;
import com.ralsavia.paperlitcore.domain.StoreProduct;
import com.ralsavia.reader.logging.Logger;
import com.ralsavia.reader.model.ConfigurationListener;
import com.ralsavia.reader.model.PPConfiguration;
import com.ralsavia.reader.model.issue.PPIssue;
import com.ralsavia.reader.support.RalsaviaUtilities;
import com.ralsavia.reader.tracking.EventTracker;
import com.ralsavia.reader.tracking.impl.EventTrackerAdapter;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import ralsavia.com.analytics.caldalin.BaseTracker;
import ralsavia.com.analytics.caldalin.CustomTracker;
import ralsavia.com.analytics.caldalin.FacebookTracker;
import ralsavia.com.analytics.caldalin.GoogleAnalyticsTracker;
import ralsavia.com.analytics.caldalin.SecondaryTracker;
import ralsavia.com.analytics.caldalin.CaldalinTracker;

public class RalsaviaAnalytics
  implements EventTracker, ConfigurationListener
{
    /**
     * Holds one adapter per tracker class, since each init method puts under its own class key and
     * a second put for that key would replace the first. The map is empty until startTrackers
     * fills it, so a task that runs before then reaches no adapter.
     */
    private final Map<Class, EventTrackerAdapter>
            trackers = new HashMap();
    /**
     * All tasks get the same delay and there is one thread, so tasks run one at a time in the
     * order they were submitted.
     */
    private final ScheduledExecutorService
            scheduler = Executors
            .newSingleThreadScheduledExecutor();
    private Context context;
    /**
     * Set true only by startTrackers. trackScreen reads it to choose between scheduling and
     * queueing, and startTrackers reads it so the adapters are built once.
     */
    private boolean started = false;
    /**
     * Not assigned in this class. It is package-visible and is read in the constructor right after
     * AnalyticsHub.dispatchTracker(this) returns, and again by every init method, so it must hold
     * a configuration by then or those reads throw NullPointerException.
     */
    AppConfiguration configuration;
    /**
     * Screen key and value pairs that trackScreen received before started was true.
     * flushPendingEvents drains them from the head.
     */
    private final CopyOnWriteArrayList<AnalyticsListener>
            pendingEvents = new CopyOnWriteArrayList();
    /**
     * Maps short event keys to dotted name templates. The anonymous HashMap subclass fills itself
     * in its instance initializer. Nothing in this class substitutes the brace placeholders such
     * as {bundleId} or {edition}; resolveKey returns the template as stored.
     */
    private final Map<String, String>
            eventNames = new HashMap() {
        {
            put("edicola_info_open", "app.{bundleId}.{bundleVersion}.edicola.info.open");
            put("edicola_arretrati_open", "app.{bundleId}.{bundleVersion}.edicola.arretrati.{edition}.open");
            put("edicola_archivio_open", "app.{bundleId}.{bundleVersion}.edicola.archivio.{edition}.open");
            put("edicola_preferiti_open", "app.{bundleId}.{bundleVersion}.edicola.preferiti.open");
            put("edicola_profile_open", "app.{bundleId}.{bundleVersion}.edicola.profile.open");
            put("edicola_customercare_open", "app.{bundleId}.{bundleVersion}.edicola.customercare.open");
            put("edicola_edizione_open", "app.{bundleId}.{bundleVersion}.edicola.edizione.open");
            put("sfoglio_contenuti_pagina_click", "app.{bundleId}.{bundleVersion}.sfoglio.contenuti.{publicationId}.{issueId}.{pageNumber}.pagina.click");
            put("sfoglio_contenuti_section_click", "app.{bundleId}.{bundleVersion}.sfoglio.contenuti.{publicationId}.{issueId}.{section}.section.click");
        }
            };

    public RalsaviaAnalytics(Context context)
    {
        this.context = context;
        // Runs before configuration is read, so the delegate's onTrackerAttached sees an instance
        // whose trackers are not started and whose map is empty.
        AnalyticsHub.dispatchTracker(this);
        // When isPaused() returns false, the constructor returns without starting anything and the
        // trackers start when the broadcast arrives. When it returns true, they start right away.
        // Later broadcasts reach startTrackers again, where the started check makes them no-ops.
        if (!this.configuration.isPaused())
        {
            // Wait for the configuration before starting the trackers
            LocalBroadcastManager.getInstance(this.context).registerReceiver(new BroadcastReceiver()
            {
                @Override
                public void onReceive(Context receiverContext, Intent intent)
                {
                    RalsaviaAnalytics.this.startTrackers();
                }
            }
            , new IntentFilter("SPApplication.configurationLoaded"));
            return;
        }
        startTrackers();
    }

    /**
     * Reached from the constructor, the broadcast receiver and onConfigurationLoaded. Only the
     * first call does any work.
     */
    private void startTrackers()
    {
        if (!this.started)
        {
            // Ad4Screen tracking is switched off on the first start, whatever the Logger state,
            // and before any adapter exists.
            disableAd4ScreenTracking();
            // Adapters are created only when Logger.isEnabled() returns false. When it returns
            // true the map stays empty, yet started is still set and queued events are still
            // flushed, so their tasks reach no adapter.
            if (!Logger.isEnabled())
            {
                // The order of these calls does not decide the order in which adapters receive
                // events. Tasks iterate a HashMap, whose order follows the hashing of the class
                // keys.
                initBaseTracker();
                initGoogleAnalytics();
                initCustomTracker();
                initFacebookTracker();
                initSecondaryTracker();
                initPreferenceTracker();
            }
            // started has to be true before the flush. flushPendingEvents calls trackScreen, which
            // would otherwise put each event back into pendingEvents, and the while loop would
            // never end.
            this.started = true;
            flushPendingEvents();
        }
    }

    /**
     * Adds the adapter only when the facebook_app_id string resource is not empty. The id itself
     * is not passed to the adapter.
     */
    private void initFacebookTracker()
    {
        if (!TextUtils
                .isEmpty(this.context
                .getString(R.string
                        .facebook_app_id)))
            this.trackers.put(FacebookTracker
                    .class, new FacebookTracker());
    }

    /**
     * Added on every first start, with whatever getAnalyticsKey returns. There is no null or empty
     * check here, unlike the other init methods.
     */
    private void initBaseTracker()
    {
        String analyticsKey = this.configuration.getAnalyticsKey();
        this.trackers.put(BaseTracker.class, new BaseTracker(analyticsKey,
                this.context));
    }

    private void disableAd4ScreenTracking()
    {
        // Passes true together with the context.
        A4S.disableTracking(this.context, true);
    }

    /**
     * Added only when isAnalyticsTracking() returns true.
     */
    private void initCustomTracker()
    {
        if (this.configuration.isAnalyticsTracking())
            this.trackers.put(CustomTracker.class, new CustomTracker(this.context));
    }

    /**
     * Needs isAnalyticsActive() and an id that is not blank. The id is trimmed before use, so "
     * abc " becomes "abc", while null or "   " adds no adapter.
     */
    private void initGoogleAnalytics()
    {
        if (this.configuration.isAnalyticsActive())
        {
            String analyticsId = this.configuration.getAnalyticsId();
            if (analyticsId != null && analyticsId.trim().length() > 0)
                this.trackers.put(GoogleAnalyticsTracker.class, new GoogleAnalyticsTracker(analyticsId
                        .trim(), this.context));
        }
    }

    /**
     * Added only in analytics debug mode, and only when both the secret and the web URL are
     * non-empty. If either is missing, no SecondaryTracker is added.
     */
    private void initSecondaryTracker()
    {
        if (this.configuration.isAnalyticsDebug())
        {
            String secret = this.configuration.getAnalyticsSecret();
            String weburl = this.configuration.getAnalyticsWebUrl();
            if (!TextUtils.isEmpty(secret) && !TextUtils.isEmpty(weburl))
                trackers.put(SecondaryTracker.class,
                        new SecondaryTracker(context,
                                secret,
                                weburl));
        }
    }

    /**
     * The CaldalinTracker gets the whole configuration, not a single value.
     */
    private void initPreferenceTracker()
    {
        // Added only when isAnalyticsSampling() returns true.
        if (this.configuration.isAnalyticsSampling())
            this.trackers.put(CaldalinTracker.class, new CaldalinTracker(this.context, this.configuration));
    }

    /**
     * Removes itself from the loaded configuration first, so a later load does not notify this
     * instance again. It then starts the trackers, which does nothing if another path already
     * started them.
     */
    @Override
    public void onConfigurationLoaded(PPConfiguration loadedConfiguration)
    {
        loadedConfiguration.removeListener(this);
        startTrackers();
    }

    /**
     * Every dispatch goes through here. The task runs one second later on the scheduler thread,
     * not the caller's. Any exception it throws is held in the returned future, which is not kept.
     */
    private void runAsync(Runnable runnable)
    {
        this.scheduler.schedule(runnable, 1000L, TimeUnit.MILLISECONDS);
    }

    /**
     * Lifecycle calls are not gated on started. An adapter added during the delay still gets the
     * call, because the map is iterated when the task runs, not when it is scheduled. The activity
     * stays referenced by the task until then.
     */
    @Override
    public void startActivityTracking(final Activity activity)
    {
        runAsync(new Runnable()
        {
            @Override
            public void run()
            {
                for (Iterator iterator = RalsaviaAnalytics.this.trackers.values().iterator(); iterator
                        .hasNext(); ((EventTrackerAdapter) iterator
                        .next()).startActivityTracking(activity)) ;
            }
        });
    }

    @Override
    public void resumeActivityTracking(final Activity activity)
    {
        runAsync(new Runnable()
        {
            @Override
            public void run()
            {
                for (Iterator iterator = RalsaviaAnalytics.this.trackers.values().iterator(); iterator
                        .hasNext(); ((EventTrackerAdapter) iterator
                        .next()).resumeActivityTracking(activity)) ;
            }
        });
    }

    /**
     * Resume, stop and pause follow the pattern of startActivityTracking. With one thread their
     * tasks run in call order, so a stop issued after a start reaches the adapters after the start
     * does.
     */
    @Override
    public void stopActivityTracking(final Activity activity)
    {
        runAsync(new Runnable()
        {
            @Override
            public void run()
            {
                for (Iterator iterator = RalsaviaAnalytics.this.trackers.values().iterator(); iterator
                        .hasNext(); ((EventTrackerAdapter) iterator
                        .next()).stopActivityTracking(activity)) ;
            }
        });
    }

    @Override
    public void pauseActivityTracking(final Activity activity)
    {
        runAsync(new Runnable()
        {
            @Override
            public void run()
            {
                for (Iterator iterator = RalsaviaAnalytics.this.trackers.values().iterator(); iterator
                        .hasNext(); ((EventTrackerAdapter) iterator
                        .next()).pauseActivityTracking(activity)) ;
            }
        });
    }

    /**
     * Before the start, the pair is queued and later replayed through this same method during
     * startTrackers. After the start, only adapters whose isTrackingKey(screen) returns true get
     * it, so a key that no adapter accepts is dropped without notice.
     */
    @Override
    public void trackScreen(final String screen, final String value)
    {
        if (this.started)
            runAsync(new Runnable()
            {
                @Override
                public void run()
                {
                    for (EventTrackerAdapter adapter : RalsaviaAnalytics.this.trackers.values())
                    {
                        if (adapter.isTrackingKey(screen))
                            adapter.trackScreen(screen, value);
                    }
                }
            });
        else
            // Kept until the trackers have been started
            this.pendingEvents.add(new AnalyticsListener(screen, value));
    }

    /**
     * The key is replaced by PPConfiguration's value for it. If that lookup gives null, or value
     * is null, nothing is tracked. Otherwise the pair goes through trackScreen, so it is queued
     * before the start and filtered by isTrackingKey.
     */
    @Override
    public void trackUserProperty(String key, String value)
    {
        key = PPConfiguration.getInstance().getConfiguration(key);
        if (key != null && value != null)
            trackScreen(key, value);
    }

    /**
     * Checked on the caller's thread. An issue whose isLoaded() returns true is not reported, and
     * a null issue throws here rather than inside the task.
     */
    @Override
    public void trackIssueOpen(final PPIssue issue)
    {
        if (issue.isLoaded())
            return;
        runAsync(new Runnable()
        {
            @Override
            public void run()
            {
                for (Iterator iterator = RalsaviaAnalytics.this.trackers.values().iterator(); iterator
                        .hasNext(); ((EventTrackerAdapter) iterator
                        .next()).trackIssueOpen(issue)) ;
            }
        });
    }

    @Override
    public void trackIssuePageAction(final PPIssue issue, final int page, final String action)
    {
        if (issue.isLoaded())
            return;
        runAsync(new Runnable()
        {
            @Override
            public void run()
            {
                for (Iterator iterator = RalsaviaAnalytics.this.trackers.values().iterator(); iterator
                        .hasNext(); ((EventTrackerAdapter) iterator
                        .next()).trackIssueProgressDetail(issue, page, action)) ;
            }
        });
    }

    @Override
    public void trackIssueProgressDetail(final PPIssue issue, final int page, final String step)
    {
        runAsync(new Runnable()
        {
            @Override
            public void run()
            {
                for (Iterator iterator = RalsaviaAnalytics.this.trackers.values().iterator(); iterator
                        .hasNext(); ((EventTrackerAdapter) iterator
                        .next()).trackIssuePageAction(issue, page, step)) ;
            }
        });
    }

    /**
     * No isLoaded check, so every page call is forwarded whatever the issue's state.
     */
    @Override
    public void trackIssuePage(final PPIssue issue, final int page)
    {
        runAsync(new Runnable()
        {
            @Override
            public void run()
            {
                for (Iterator iterator = RalsaviaAnalytics.this.trackers.values().iterator(); iterator
                        .hasNext(); ((EventTrackerAdapter) iterator
                        .next()).trackIssuePage(issue, page)) ;
            }
        });
    }

    /**
     * A plain lookup. "edicola_info_open" gives
     * "app.{bundleId}.{bundleVersion}.edicola.info.open", and any unlisted key, or null, gives
     * null.
     */
    @Override
    public String resolveKey(String key)
    {
        return this.eventNames.get(key);
    }

    /**
     * No isLoaded check, unlike trackIssueEvent. All four arguments are passed unchanged.
     */
    @Override
    public void trackIssueEventDetail(final PPIssue issue, final String issueId, final String pageId, final String event)
    {
        runAsync(new Runnable()
        {
            @Override
            public void run()
            {
                for (Iterator iterator = RalsaviaAnalytics.this.trackers.values().iterator(); iterator
                        .hasNext(); ((EventTrackerAdapter) iterator
                        .next()).trackIssueEventDetail(issue, issueId, pageId, event)) ;
            }
        });
    }

    /**
     * Each tracker receives trackTiming with the same key and value.
     */
    @Override
    public void trackTiming(final String key, final String value)
    {
        runAsync(new Runnable()
        {
            @Override
            public void run()
            {
                for (Iterator iterator = RalsaviaAnalytics.this.trackers.values().iterator(); iterator
                        .hasNext(); ((EventTrackerAdapter) iterator
                        .next()).trackTiming(key, value)) ;
            }
        });
    }

    @Override
    public void trackLogin(String url)
    {
        // Separate the pptrack parameter from the rest of the URL
        final String trackingValue = RalsaviaUtilities.getQueryParameter(url, "pptrack");
        String trackingParameter = "pptrack=" + trackingValue;
        final String cleanedUrl = url.replace("&" + trackingParameter, "").replace(trackingParameter, "");
        runAsync(new Runnable()
        {
            @Override
            public void run()
            {
                // Each adapter receives the pair through trackTiming, with the pptrack value as
                // key and the cleaned URL as value.
                for (Iterator iterator = RalsaviaAnalytics.this.trackers.values().iterator(); iterator
                        .hasNext(); ((EventTrackerAdapter) iterator
                        .next()).trackTiming(trackingValue, cleanedUrl)) ;
            }
        });
    }

    /**
     * Errors, exceptions, actions, notifications and events below follow one pattern. Arguments
     * are captured as given, there is no started check, and each adapter's method of the same name
     * receives them after the delay.
     */
    @Override
    public void trackError(final String key, final String value)
    {
        runAsync(new Runnable()
        {
            @Override
            public void run()
            {
                for (Iterator iterator = RalsaviaAnalytics.this.trackers.values().iterator(); iterator
                        .hasNext(); ((EventTrackerAdapter) iterator
                        .next()).trackError(key, value)) ;
            }
        });
    }

    @Override
    public void trackException(final String stackTrace, final String message)
    {
        runAsync(new Runnable()
        {
            @Override
            public void run()
            {
                for (Iterator iterator = RalsaviaAnalytics.this.trackers.values().iterator(); iterator
                        .hasNext(); ((EventTrackerAdapter) iterator
                        .next()).trackException(stackTrace, message)) ;
            }
        });
    }

    @Override
    public void trackAction(final String event, final String data)
    {
        runAsync(new Runnable()
        {
            @Override
            public void run()
            {
                for (Iterator iterator = RalsaviaAnalytics.this.trackers.values().iterator(); iterator
                        .hasNext(); ((EventTrackerAdapter) iterator
                        .next()).trackAction(event, data)) ;
            }
        });
    }

    @Override
    public void trackNotification(final String type, final String action)
    {
        runAsync(new Runnable()
        {
            @Override
            public void run()
            {
                for (Iterator iterator = RalsaviaAnalytics.this.trackers.values().iterator(); iterator
                        .hasNext(); ((EventTrackerAdapter) iterator
                        .next()).trackNotification(type, action)) ;
            }
        });
    }

    @Override
    public void trackEvent(final String category, final String action, final String label)
    {
        runAsync(new Runnable()
        {
            @Override
            public void run()
            {
                for (Iterator iterator = RalsaviaAnalytics.this.trackers.values().iterator(); iterator
                        .hasNext(); ((EventTrackerAdapter) iterator
                        .next()).trackEvent(category, action, label)) ;
            }
        });
    }

    /**
     * Skips loaded issues on the caller's thread, like trackIssueOpen. The unqualified trackers is
     * the same map the other tasks read.
     */
    @Override
    public void trackIssueSkipReason(final PPIssue issue, final int page, final String reason)
    {
        if (issue.isLoaded())
            return;
        runAsync(new Runnable()
        {
            @Override
            public void run()
            {
                for (Iterator iterator = trackers.values().iterator(); iterator
                        .hasNext(); ((EventTrackerAdapter) iterator
                        .next()).trackIssueSkipReason(issue, page, reason)) ;
            }
        });
    }

    /**
     * Skips loaded issues. trackIssueEventValue further down does not.
     */
    @Override
    public void trackIssueEvent(final PPIssue issue, final String issueId, final String pageId)
    {
        if (issue.isLoaded())
            return;
        runAsync(new Runnable()
        {
            @Override
            public void run()
            {
                for (Iterator iterator = RalsaviaAnalytics.this.trackers.values().iterator(); iterator
                        .hasNext(); ((EventTrackerAdapter) iterator
                        .next()).trackIssueEvent(issue, issueId, pageId)) ;
            }
        });
    }

    /**
     * Four strings are forwarded in their declared order, with no null handling here.
     */
    @Override
    public void trackEventDetail(final String category, final String action, final String label, final String value)
    {
        runAsync(new Runnable()
        {
            @Override
            public void run()
            {
                for (Iterator iterator = RalsaviaAnalytics.this.trackers.values().iterator(); iterator
                        .hasNext(); ((EventTrackerAdapter) iterator
                        .next()).trackEventDetail(category, action, label, value)) ;
            }
        });
    }

    /**
     * Every adapter receives the same list reference, so changes the caller makes during the
     * one-second delay are visible to them.
     */
    @Override
    public void trackProducts(final List<StoreProduct> products)
    {
        runAsync(new Runnable()
        {
            @Override
            public void run()
            {
                for (Iterator iterator = RalsaviaAnalytics.this.trackers.values().iterator(); iterator
                        .hasNext(); ((EventTrackerAdapter) iterator
                        .next()).trackProducts(products)) ;
            }
        });
    }

    /**
     * The six campaign strings are forwarded in their declared order. Nulls pass through
     * unchanged, unlike json in trackPurchase.
     */
    @Override
    public void trackCampaign(final String campaignName, final String campaignSource, final String campaignMedium, final String campaignContent, final String campaignKeyword, final String campaignId)
    {
        runAsync(new Runnable()
        {
            @Override
            public void run()
            {
                for (Iterator iterator = RalsaviaAnalytics.this.trackers.values().iterator(); iterator
                        .hasNext(); ((EventTrackerAdapter) iterator
                        .next()).trackCampaign(campaignName, campaignSource, campaignMedium, campaignContent, campaignKeyword, campaignId)) ;
            }
        });
    }

    @Override
    public void trackEventDetails(final String category, final String action, final String label, final String value, final String extra)
    {
        runAsync(new Runnable()
        {
            @Override
            public void run()
            {
                for (Iterator iterator = RalsaviaAnalytics.this.trackers.values().iterator(); iterator
                        .hasNext(); ((EventTrackerAdapter) iterator
                        .next()).trackEventDetails(category, action, label, value, extra)) ;
            }
        });
    }

    /**
     * json is converted through Strings.nullToEmpty inside the background task, once for each
     * tracker, not on the caller's thread.
     */
    @Override
    public void trackPurchase(final String purchaseType, final String productId, final String productName, final String price, final String currency, final String orderId, final String json)
    {
        runAsync(new Runnable()
        {
            @Override
            public void run()
            {
                for (Iterator iterator = RalsaviaAnalytics.this.trackers.values().iterator(); iterator
                        .hasNext(); ((EventTrackerAdapter) iterator
                        .next()).trackPurchase(purchaseType, productId, productName, price, currency, orderId, com.google.common.base.Strings
                        .nullToEmpty(json))) ;
            }
        });
    }

    /**
     * error is passed as one more string, and a null goes through unchanged.
     */
    @Override
    public void trackShare(final String networkType, final String productId, final String label, final String message, final String urlString, final String error)
    {
        runAsync(new Runnable()
        {
            @Override
            public void run()
            {
                for (Iterator iterator = RalsaviaAnalytics.this.trackers.values().iterator(); iterator
                        .hasNext(); ((EventTrackerAdapter) iterator
                        .next()).trackShare(networkType, productId, label, message, urlString, error)) ;
            }
        });
    }

    @Override
    public void trackSearch(final String searchTerm, final String label, final String id)
    {
        runAsync(new Runnable()
        {
            @Override
            public void run()
            {
                for (Iterator iterator = RalsaviaAnalytics.this.trackers.values().iterator(); iterator
                        .hasNext(); ((EventTrackerAdapter) iterator
                        .next()).trackSearch(searchTerm, label, id)) ;
            }
        });
    }

    /**
     * time is a string here, not a number, and is forwarded as given.
     */
    @Override
    public void trackTimingDetail(final String category, final String action, final String time)
    {
        runAsync(new Runnable()
        {
            @Override
            public void run()
            {
                for (Iterator iterator = RalsaviaAnalytics.this.trackers.values().iterator(); iterator
                        .hasNext(); ((EventTrackerAdapter) iterator
                        .next()).trackTimingDetail(category, action, time)) ;
            }
        });
    }

    /**
     * Every adapter receives the same map reference, not a copy made here, so entries the caller
     * changes before the task runs are seen.
     */
    @Override
    public void trackEventMap(final String name, final Map<String, Object> values)
    {
        runAsync(new Runnable()
        {
            @Override
            public void run()
            {
                for (Iterator iterator = RalsaviaAnalytics.this.trackers.values().iterator(); iterator
                        .hasNext(); ((EventTrackerAdapter) iterator
                        .next()).trackEventMap(name, values)) ;
            }
        });
    }

    /**
     * Shares params by reference in the same way as trackEventMap.
     */
    @Override
    public void trackEventWithParams(final String name, final Map<String, Object> params)
    {
        runAsync(new Runnable()
        {
            @Override
            public void run()
            {
                for (Iterator iterator = RalsaviaAnalytics.this.trackers.values().iterator(); iterator
                        .hasNext(); ((EventTrackerAdapter) iterator
                        .next()).trackEventWithParams(name, params)) ;
            }
        });
    }

    /**
     * No isLoaded check, unlike trackIssueEvent. value is an int captured at call time.
     */
    @Override
    public void trackIssueEventValue(final PPIssue issue, final String issueId, final String pageId, final String extra, final int value)
    {
        runAsync(new Runnable()
        {
            @Override
            public void run()
            {
                for (Iterator iterator = RalsaviaAnalytics.this.trackers.values().iterator(); iterator
                        .hasNext(); ((EventTrackerAdapter) iterator
                        .next()).trackIssueEventValue(issue, issueId, pageId, extra, value)) ;
            }
        });
    }

    /**
     * Unlike trackScreen, this is not gated on started, nothing is queued, and no isTrackingKey
     * filter is applied.
     */
    @Override
    public void trackScreenValue(final String screen, final String key, final int start)
    {
        runAsync(new Runnable()
        {
            @Override
            public void run()
            {
                for (Iterator iterator = RalsaviaAnalytics.this.trackers.values().iterator(); iterator
                        .hasNext(); ((EventTrackerAdapter) iterator
                        .next()).trackScreenValue(screen, key, start)) ;
            }
        });
    }

    /**
     * No PPConfiguration key lookup, unlike trackUserProperty. screen, key and start pass through
     * unchanged.
     */
    @Override
    public void trackUserPropertyValue(final String screen, final String key, final int start)
    {
        runAsync(new Runnable()
        {
            @Override
            public void run()
            {
                for (Iterator iterator = RalsaviaAnalytics.this.trackers.values().iterator(); iterator
                        .hasNext(); ((EventTrackerAdapter) iterator
                        .next()).trackUserPropertyValue(screen, key, start)) ;
            }
        });
    }

    /**
     * Banner, error detail, exception detail and ad calls below use the same pass-through pattern,
     * with arguments unchanged.
     */
    @Override
    public void trackBanner(final String screen, final String banner)
    {
        runAsync(new Runnable()
        {
            @Override
            public void run()
            {
                for (Iterator iterator = RalsaviaAnalytics.this.trackers.values().iterator(); iterator
                        .hasNext(); ((EventTrackerAdapter) iterator
                        .next()).trackBanner(screen, banner)) ;
            }
        });
    }

    @Override
    public void trackErrorDetail(final String category, final String action, final String label)
    {
        runAsync(new Runnable()
        {
            @Override
            public void run()
            {
                for (Iterator iterator = RalsaviaAnalytics.this.trackers.values().iterator(); iterator
                        .hasNext(); ((EventTrackerAdapter) iterator
                        .next()).trackErrorDetail(category, action, label)) ;
            }
        });
    }

    @Override
    public void trackExceptionDetail(final String category, final String action, final String label)
    {
        runAsync(new Runnable()
        {
            @Override
            public void run()
            {
                for (Iterator iterator = RalsaviaAnalytics.this.trackers.values().iterator(); iterator
                        .hasNext(); ((EventTrackerAdapter) iterator
                        .next()).trackExceptionDetail(category, action, label)) ;
            }
        });
    }

    @Override
    public void trackAd(final String name, final String value)
    {
        runAsync(new Runnable()
        {
            @Override
            public void run()
            {
                for (Iterator iterator = RalsaviaAnalytics.this.trackers.values().iterator(); iterator
                        .hasNext(); ((EventTrackerAdapter) iterator
                        .next()).trackAd(name, value)) ;
            }
        });
    }

    /**
     * The setting is itself delayed. Tasks scheduled before this call run before the adapters
     * receive it.
     */
    @Override
    public void setTrackingEnabled(final boolean value)
    {
        runAsync(new Runnable()
        {
            @Override
            public void run()
            {
                for (Iterator iterator = RalsaviaAnalytics.this.trackers.values().iterator(); iterator
                        .hasNext(); ((EventTrackerAdapter) iterator
                        .next()).setTrackingEnabled(value)) ;
            }
        });
    }

    /**
     * Flush pending analytic events.
     */
    private void flushPendingEvents(){
        // Removing index 0 until the list is empty replays events in the order trackScreen queued
        // them. Each one schedules a single task, so three queued screens become three tasks about
        // one second after the start.
        while (!pendingEvents.isEmpty()) {
            AnalyticsListener pendingEvent = pendingEvents.remove(0);
            trackScreen(pendingEvent.getKey(), pendingEvent.getValue());
        }
    }

    /**
     * Receives a FragmentActivity under the parameter name fragment and forwards it with screen.
     */
    @Override
    public void trackFragment(final String screen, final android.support.v4.app.FragmentActivity fragment)
    {
        runAsync(new Runnable()
        {
            @Override
            public void run()
            {
                for (Iterator iterator = RalsaviaAnalytics.this.trackers.values().iterator(); iterator
                        .hasNext(); ((EventTrackerAdapter) iterator
                        .next()).trackFragment(screen, fragment)) ;
            }
        });
    }

    /**
     * screen and offer are forwarded unchanged, with no started check.
     */
    @Override
    public void trackOffer(final String screen, final String offer)
    {
        runAsync(new Runnable()
        {
            @Override
            public void run()
            {
                for (Iterator iterator = RalsaviaAnalytics.this.trackers.values().iterator(); iterator
                        .hasNext(); ((EventTrackerAdapter) iterator
                        .next()).trackOffer(screen, offer)) ;
            }
        });
    }

    /**
     * The trackers decide what key selects. Here it is only passed through unchanged.
     */
    @Override
    public void setTrackingEnabledFor(final boolean value, final String key)
    {
        runAsync(new Runnable()
        {
            @Override
            public void run()
            {
                for (Iterator iterator = RalsaviaAnalytics.this.trackers.values().iterator(); iterator
                        .hasNext(); ((EventTrackerAdapter) iterator
                        .next()).setTrackingEnabledFor(value, key)) ;
            }
        });
    }

    /**
     * Progress, skip, close and download carry no isLoaded check. The issue is only touched by the
     * adapters, and page is captured at call time.
     */
    @Override
    public void trackIssueProgress(final PPIssue issue, final int page)
    {
        runAsync(new Runnable()
        {
            @Override
            public void run()
            {
                for (Iterator iterator = RalsaviaAnalytics.this.trackers.values().iterator(); iterator
                        .hasNext(); ((EventTrackerAdapter) iterator
                        .next()).trackIssueProgress(issue, page)) ;
            }
        });
    }

    @Override
    public void trackIssueSkip(final PPIssue issue, final int page)
    {
        runAsync(new Runnable()
        {
            @Override
            public void run()
            {
                for (Iterator iterator = RalsaviaAnalytics.this.trackers.values().iterator(); iterator
                        .hasNext(); ((EventTrackerAdapter) iterator
                        .next()).trackIssueSkip(issue, page)) ;
            }
        });
    }

    @Override
    public void trackIssueClose(final PPIssue issue, final int page)
    {
        runAsync(new Runnable()
        {
            @Override
            public void run()
            {
                for (Iterator iterator = RalsaviaAnalytics.this.trackers.values().iterator(); iterator
                        .hasNext(); ((EventTrackerAdapter) iterator
                        .next()).trackIssueClose(issue, page)) ;
            }
        });
    }

    /**
     * Same pattern as the three methods above, forwarding to each adapter's trackIssueDownload.
     */
    @Override
    public void trackIssueDownload(final PPIssue issue, final int page)
    {
        runAsync(new Runnable()
        {
            @Override
            public void run()
            {
                for (Iterator iterator = RalsaviaAnalytics.this.trackers.values().iterator(); iterator
                        .hasNext(); ((EventTrackerAdapter) iterator
                        .next()).trackIssueDownload(issue, page)) ;
            }
        });
    }
}
