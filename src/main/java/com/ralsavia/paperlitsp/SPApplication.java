/*
 * Concrete reader Application. It sets PPApplication's static activity and icon settings and
 * builds the dependency graph. It then wires each reader module to its component and starts device
 * id tracking, crash reporting, notifications and billing restore. initComponent hands this object
 * to appComponent.inject before onCreate reads applicationState and eventTracker. The overrides
 * read the other fields in the same way, so they rely on onCreate having run. Most overrides are
 * thin delegations: favourites, rects and notes come from their stores, tracking calls go to the
 * EventTracker, and images are fetched with the current auth token.
 */
package com.ralsavia.paperlitsp;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.text.TextUtils;

import assertion.util.AssertUtils;

import com.crashlytics.android.Crashlytics;
import com.ralsavia.billing.BillingInjector;
import com.ralsavia.folioreader.FolioRegistry;
import com.ralsavia.gap.GapBridge;
import com.ralsavia.hpubreader.HpubReaderInjector;
import com.ralsavia.paperlitcore.configuration.AppConfiguration;
import com.ralsavia.paperlitcore.domain.AuthInfo;
import com.ralsavia.paperlitcore.manager.DeviceIdManager;
import com.ralsavia.paperlitcore.util.FontManager;
import com.ralsavia.paperlitsp.app.SessionTracker;
import com.ralsavia.paperlitsp.di.AnalyticsComponent;
import com.ralsavia.paperlitsp.di.AnalyticsComponentImpl;
import com.ralsavia.paperlitsp.di.AppComponent;
import com.ralsavia.paperlitsp.di.BillingComponent;
import com.ralsavia.paperlitsp.di.BillingComponentImpl;
import com.ralsavia.paperlitsp.di.DaggerAppComponent;
import com.ralsavia.paperlitsp.di.FolioComponent;
import com.ralsavia.paperlitsp.di.FolioReaderComponentImpl;
import com.ralsavia.paperlitsp.di.GapComponent;
import com.ralsavia.paperlitsp.di.GapComponentImpl;
import com.ralsavia.paperlitsp.di.HpubReaderComponent;
import com.ralsavia.paperlitsp.di.HpubReaderComponentImpl;
import com.ralsavia.paperlitsp.di.PdfReaderComponent;
import com.ralsavia.paperlitsp.di.PdfReaderComponentImpl;
import com.ralsavia.paperlitsp.di.ReadersComponent;
import com.ralsavia.paperlitsp.di.ReadersComponentImpl;
import com.ralsavia.paperlitsp.di.factory.AppModule;
import com.ralsavia.paperlitsp.util.Injector;
import com.ralsavia.paperlitsp.bitmapcache.ImageLoader;
import com.ralsavia.paperlitsp.presentation.view.activity.SPSplashScreenActivity;
import com.ralsavia.paperlitsp.app.services.BillingRestorer;
import com.ralsavia.paperlitsp.app.services.CrashReportingInitializer;
import com.ralsavia.paperlitsp.app.services.NotificationSetup;
import com.ralsavia.reader.ApplicationState;
import com.ralsavia.reader.PPApplication;
import com.ralsavia.reader.model.favorites.FavoritesList;
import com.ralsavia.reader.model.favorites.store.FavoriteStore;
import com.ralsavia.reader.model.issue.IssueBuilder;
import com.ralsavia.reader.model.issue.PPIssue;
import com.ralsavia.reader.model.notes.NoteList;
import com.ralsavia.reader.model.notes2.NotesStorage;
import com.ralsavia.reader.model.rects.PageRectsList;
import com.ralsavia.reader.model.rects.store.RectStore;
import com.ralsavia.reader.model.remotearchive.IssueArchive;
import com.ralsavia.reader.pdf.GestureRegistry;
import com.ralsavia.reader.support.DownloadNotification;
import com.ralsavia.reader.support.HttpConnectionHelper;
import com.ralsavia.reader.support.Loadable;
import com.ralsavia.reader.support.ReaderCallbacks;
import com.ralsavia.reader.support.content.CachedContentManager;
import com.ralsavia.reader.support.content.ContentManager;
import com.ralsavia.reader.download.cache.ConnectionOpener;
import com.ralsavia.reader.download.cache.PageCache;
import com.ralsavia.reader.logging.Logger;
import com.ralsavia.reader.tracking.EventTracker;
import com.ralsavia.readers.ReaderInjectors;

import io.fabric.sdk.android.Fabric;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.List;

import org.acra.annotation.ReportsCrashes;
import org.acra.sender.HttpSender;

import ralsavia.com.analytics.AnalyticsHub;

@ReportsCrashes(formUri = "", reportType = HttpSender.Type.JSON)
public class SPApplication extends BaseReaderApplication {

    FontManager fontManager;

    DownloadNotification downloadNotification;

    PageCache pageCache;
    private ContentManager contentManager;

    FavoriteStore favoriteStore;

    RectStore rectStore;

    NotesStorage notesStorage;

    ApplicationState applicationState;

    IssueArchive issueArchive;

    AuthInfo authInfo;

    Loadable loadable;

    ReaderCallbacks readerCallbacks;

    EventTracker eventTracker;

    AppConfiguration appConfiguration;

    IssueBuilder issueBuilder;

    ImageLoader imageLoader;

    NotificationSetup notificationSetup;

    /**
     * Shadows the base class's private field. setIssue and getCurrentIssue here use only this one.
     */
    private PPIssue currentIssue;

    @Override
    public void onCreate() {
        // These static settings are made before super.onCreate, so they are in place even in the
        // A4S process, where the base class skips its superclass call.
        PPApplication.setHomeActivityClass(SPSplashScreenActivity.class);
        PPApplication.setPlaceholderIcon(R.drawable.sp_splash);
        PPApplication.setDefaultIconResId(R.mipmap.sp_icon);
        super.onCreate();
        Fabric.with(this, new Crashlytics());

        Logger.setEnabled(false);
        // PPApplication receives this instance before the components are built.
        PPApplication.setInstance(this);
        PPApplication.initDisplayType(this);

        // Must come before DeviceIdManager.initialize, which receives applicationState and
        // eventTracker.
        initComponent();
        DeviceIdManager.getInstance().initialize(applicationState, this, eventTracker);
        initAnalytics();
        initServices();

        // The id is read from a string resource, and an empty value fails the assertion.
        String bundleId = getResources().getString(R.string.ralsavia_bundle_id);
        // The check runs before the bundle id is stored.
        AssertUtils.assertTrueWithMessage("App cannot start without a valid Ralsavia bundle Id", !TextUtils.isEmpty(bundleId));
        applicationState.setBundleId(bundleId);

        // SessionTracker sees only lifecycle events that occur after this registration.
        registerActivityLifecycleCallbacks(new SessionTracker());
        // Runs last, after the bundle id is stored and the components are wired.
        new BillingRestorer().restore();
    }

    private void initServices() {
        notificationSetup.setup();
    }

    private void initAnalytics() {
        new CrashReportingInitializer().initialize(this);
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        Logger.debug("onLowMemory called");
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        Logger.debug("onTrimMemory called. Level: " + level);
    }

    private void setupEmpty() {
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        setupEmpty();
    }

    private void initComponent() {
        AppComponent appComponent = buildAppComponent();
        Injector.inject(appComponent);
        // Injector and this application receive the same component instance.
        appComponent.inject(this);
    }

    @Override
    public FavoritesList getSearchFilter() {
        // Loads all favourites; createFilter below narrows them by issue names and categories.
        return favoriteStore.loadFavorites();
    }

    @Override
    public FavoritesList createFilter(List<String> issueNames, List<String> categories) {
        return favoriteStore.loadFilteredFavorites(issueNames, categories);
    }

    /** The web content's field registry, over the app's page cache, as PPApplication gives it. */
    @Override
    public ContentManager getDownloadManager() {
        // Built once, on the first call, from pageCache, and reused afterwards.
        if (contentManager == null) {
            contentManager = new CachedContentManager(this, pageCache);
        }
        return contentManager;
    }

    @Override
    public PageRectsList getDownloadQueue() {
        // Each call loads a fresh list from its store. The same holds for getReaderSettings and
        // the favourite filters.
        return rectStore.load();
    }

    @Override
    public NoteList getReaderSettings() {
        return notesStorage.load();
    }

    @Override
    public boolean isPaused() {
        // Reports whether platform billing is enabled in the app configuration.
        return appConfiguration.isPlatformBillingEnabled();
    }

    @Override
    public void destroyActivity(Activity activity) {
        // Destroying an activity pauses its tracking, and stopping one resumes it.
        eventTracker.pauseActivityTracking(activity);
    }

    @Override
    public void stopActivity(Activity activity) {
        eventTracker.resumeActivityTracking(activity);
    }

    @Override
    public void trackUrl(String pcode) {
        // The publication code is recorded as a login event.
        eventTracker.trackLogin(pcode);
    }

    @Override
    public void updateIssueInfo(PPIssue issue, String settingsVersion, String section, String subsection) {
        // The issue, settings version, section and subsection are passed unchanged to the
        // EventTracker.
        eventTracker.trackIssueEventDetail(issue, settingsVersion, section, subsection);
    }

    @Override
    public void finishReading() {
    }

    @Override
    public IssueArchive getIssueModel() {
        // Returns the archive as it is; no loading happens here.
        return issueArchive;
    }

    @Override
    public DownloadNotification getSettingsManager() {
        return downloadNotification;
    }

    /**
     * Builds the app component first, because each feature component is created from it. Each
     * feature component is then handed to its module's holder, so those modules can resolve
     * dependencies only after this method runs.
     */
    public AppComponent buildAppComponent() {
        AppModule appModule = new AppModule(SPApplication.this);
        AppComponent appComponent = DaggerAppComponent.builder()
                .appModule(appModule)
                .build();

        // All seven feature components are built from the same app component instance.
        HpubReaderComponent hpubReaderComponent = HpubReaderComponentImpl.builder()
                .appComponent(appComponent)
                .build();
        BillingComponent billingComponent = BillingComponentImpl.builder()
                .appComponent(appComponent)
                .build();
        AnalyticsComponent analyticsComponent = AnalyticsComponentImpl.builder()
                .appComponent(appComponent)
                .build();
        GapComponent gapComponent = GapComponentImpl.builder()
                .appComponent(appComponent)
                .build();
        ReadersComponent readersComponent = ReadersComponentImpl.builder()
                .appComponent(appComponent)
                .build();
        PdfReaderComponent pdfReaderComponent = PdfReaderComponentImpl.builder()
                .appComponent(appComponent)
                .build();
        FolioComponent folioReaderComponent = FolioReaderComponentImpl.builder()
                .appComponent(appComponent)
                .build();

        // Hands each module's component to its static holder
        HpubReaderInjector.setComponent(hpubReaderComponent);
        BillingInjector.setComponent(billingComponent);
        AnalyticsHub.setDelegate(analyticsComponent);
        GapBridge.setDispatcher(gapComponent);
        ReaderInjectors.setInjector(readersComponent);
        GestureRegistry.setComponent(pdfReaderComponent);
        FolioRegistry.setComponent(folioReaderComponent);

        // The page cache is taken directly from the module's provider method and passed to
        // injectPageCache before the component is returned.
        appComponent.injectPageCache(appModule.provideCacheManager());

        return appComponent;
    }

    @Override
    public void setIssue(PPIssue issue) {
        this.currentIssue = issue;
    }

    @Override
    public PPIssue getCurrentIssue() {
        return currentIssue;
    }

    @Override
    public Bitmap loadBitmap(String url) {
        // Each connection the loader opens is made by HttpConnectionHelper. It gets an
        // Authorization header only when authInfo holds a non-empty token, and the header is
        // "Bearer " followed by the token. TextUtils.isEmpty also covers a null token, so
        // anonymous requests go out without the header.
        return imageLoader.decodeBitmap(url, 0, 0, new ConnectionOpener() {
            @Override
            public HttpURLConnection openConnection(String url) throws IOException {
                HttpURLConnection connection = new HttpConnectionHelper().openConnection(url);
                // Add Authentication headers to the original request
                if (!TextUtils.isEmpty(authInfo.getAuthToken())) {
                    Logger.debug("Api request image: " + url + " - with Bearer token");
                    connection.setRequestProperty("Authorization", "Bearer " + authInfo.getAuthToken());
                }
                return connection;
            }
        });
    }

    @Override
    public Typeface getTypefaceById(int id) {
        // The id is ignored, and every id gets the single typeface from FontManager.
        return fontManager.getTypeface();
    }

}
