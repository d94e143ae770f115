/*
 * Base Application for the reader that answers ReaderHost with defaults. Most callbacks do
 * nothing, and most getters return null, false or 0, leaving real behaviour to subclasses such as
 * SPApplication. Lifecycle callbacks forward to the superclass except inside the A4S process.
 * MultiDex is installed while the base context is attached. The only state kept is the current
 * issue, a DownloadQueue created at construction and a cached screen size.
 */
package com.ralsavia.paperlitsp;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.support.multidex.MultiDex;
import android.support.multidex.MultiDexApplication;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;
import android.webkit.WebView;

import com.ad4screen.sdk.A4S;
import com.ralsavia.reader.NetworkState;
import com.ralsavia.reader.PPApplication;
import com.ralsavia.reader.ReaderHost;
import com.ralsavia.reader.activity.folioreader.FolioReaderListener;
import com.ralsavia.reader.advertising.service.AdvertisingController;
import com.ralsavia.reader.model.DownloadQueue;
import com.ralsavia.reader.model.PPUser;
import com.ralsavia.reader.model.favorites.FavoritesList;
import com.ralsavia.reader.model.issue.PPIssue;
import com.ralsavia.reader.model.notes.NoteList;
import com.ralsavia.reader.model.rects.PageRectsList;
import com.ralsavia.reader.model.remotearchive.IssueArchive;
import com.ralsavia.reader.share.ShareResultHandler;
import com.ralsavia.reader.share.ShareResultListener;
import com.ralsavia.reader.support.DownloadNotification;
import com.ralsavia.reader.support.RalsaviaUtilities;
import com.ralsavia.reader.support.StringCallback;
import com.ralsavia.reader.support.content.ContentManager;

import java.io.File;
import java.util.List;

public class BaseReaderApplication extends MultiDexApplication implements ReaderHost {

    /**
     * Created in the constructor, so getLocalStore returns the same queue from before onCreate
     * onward.
     */
    private final DownloadQueue sessionHolder;
    private static BaseReaderApplication instance;
    private PPIssue currentIssue;
    /**
     * -1 means the screen is not yet measured; getPageCount fills it on the first call.
     */
    private int screenMinSize = -1;


    public BaseReaderApplication() {
        sessionHolder = new DownloadQueue();
    }

    @Override
    public void onCreate() {
        // Assigned before the A4S check, so it is set in every process.
        instance = this;
        // Only the superclass call is skipped in the A4S process. A subclass's own code after its
        // super.onCreate() still runs there.
        if (!A4S.isInAccengageProcess(this)) {
            super.onCreate();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        if (!A4S.isInAccengageProcess(this)) {
            super.onConfigurationChanged(newConfig);
        }
    }

    @Override
    public void onLowMemory() {
        if (!A4S.isInAccengageProcess(this)) {
            super.onLowMemory();
        }
    }

    @Override
    public void onTerminate() {
        if (!A4S.isInAccengageProcess(this)) {
            super.onTerminate();
        }
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Installed right after the base context is attached, so classes in secondary dex files
        // can load before onCreate.
        MultiDex.install(this);
    }

    @Override
    public void attachActivity(Activity activity) {

    }

    @Override
    public void destroyActivity(Activity activity) {
    }

    @Override
    public void resumeActivity(Activity activity) {
        // resumeTimers acts on all WebViews in the process, so a throwaway WebView is enough to
        // restart timers paused elsewhere.
        WebView webView = new WebView(activity);
        webView.resumeTimers();
    }

    @Override
    public void pauseActivity(Activity activity) {
    }

    @Override
    public void stopActivity(Activity activity) {
    }

    /**
     * Returns null here. SPApplication overrides this and several other null getters with injected
     * objects, while getAnalytics, getViewer and getSession stay null.
     */
    @Override
    public ContentManager getDownloadManager() {
        return null;
    }

    @Override
    public void showStatus(String status) {
    }

    @Override
    public void openViewer(Context context, String path, String pcode,
                           ShareResultListener listener) {
        // Delegates to PPApplication's static helper with the same arguments, as launchUrlViewer
        // does below.
        PPApplication.shareShortUrl(context, path, pcode, listener);
    }

    @Override
    public AdvertisingController getAnalytics() {
        return null;
    }

    @Override
    public void reload() {
    }

    @Override
    public void launchUrlViewer(Context context, String url, String pcode,
                                String section, String subsection, String settingsVersion, String encoding) {
        PPApplication.shareReaderUrl(context, url, pcode, section, subsection, settingsVersion, encoding);
    }

    @Override
    public void clearCache() {
    }

    @Override
    public void addTask(StringCallback task) {
    }

    @Override
    public void removeTask(StringCallback task) {
    }

    @Override
    public void setFullscreen(boolean fullscreen) {
    }

    /**
     * Always false. isLoggedIn below reports network connectivity instead.
     */
    @Override
    public boolean isConnected() {
        return false;
    }

    @Override
    public void refresh() {
    }

    @Override
    public void trackUrl(String pcode) {
    }

    @Override
    public PPIssue getCurrentIssue() {
        return currentIssue;
    }

    @Override
    public ShareResultHandler getViewer() {
        return null;
    }

    @Override
    public boolean isLoggedIn() {
        // Returns whether the network is connected, whatever the state of any user session.
        return RalsaviaUtilities.isNetworkConnected(this);
    }

    @Override
    public void showMessageResource(Context context, int resId) {
    }

    @Override
    public IssueArchive getIssueModel() {
        return null;
    }

    @Override
    public String getConnectionType() {
        // The type is queried through a new NetworkState on each call.
        return new NetworkState(this).getNetworkType();
    }

    @Override
    public DownloadQueue getLocalStore() {
        return sessionHolder;
    }

    @Override
    public int getPageCount() {
        // Measures the default display once and keeps the smaller side in pixels. Because min
        // ignores orientation, a 1080x1920 screen gives 1080 in either rotation. The value is a
        // pixel length, not a page number.
        if (screenMinSize == -1) {
            WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
            Display display = wm.getDefaultDisplay();
            DisplayMetrics displaymetrics = new DisplayMetrics();
            display.getMetrics(displaymetrics);
            screenMinSize = Math.min(displaymetrics.widthPixels, displaymetrics.heightPixels);
        }
        return screenMinSize;
    }

    @Override
    public int getCurrentPage() {
        return 0;
    }

    @Override
    public void setOrientation(int orientation) {
    }

    @Override
    public boolean isReady() {

        return false;
    }

    @Override
    public void addViewerListener(ShareResultHandler listener) {
    }

    @Override
    public void removeViewerListener(ShareResultHandler listener) {
    }

    @Override
    public PPUser getSession() {
        return null;
    }

    @Override
    public DisplayMetrics getDisplayMetrics() {
        // Unlike getPageCount, nothing is cached here. Metrics are read on each call, so width and
        // height follow the current rotation.
        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        DisplayMetrics displaymetrics = new DisplayMetrics();
        display.getMetrics(displaymetrics);
        return displaymetrics;
    }

    @Override
    public Typeface getTypefaceByName(String name, String style) {
        return null;
    }

    /**
     * Family and file lookups fall back to Typeface.DEFAULT, while name and id lookups return
     * null, so callers of the latter must handle null.
     */
    @Override
    public Typeface getTypefaceByFamily(String family) {
        return Typeface.DEFAULT;
    }

    @Override
    public Typeface getTypefaceById(int id) {
        return null;
    }

    @Override
    public Typeface getTypefaceFromFile(File file) {
        return Typeface.DEFAULT;
    }

    @Override
    public boolean isPaused() {
        return false;
    }

    @Override
    public void updateIssueInfo(PPIssue pPIssue, String settingsVersion, String section, String subsection) {
    }

    @Override
    public Bitmap loadBitmap(String path) {
        return null;
    }

    @Override
    public FavoritesList getSearchFilter() {
        return null;
    }

    @Override
    public FavoritesList createFilter(List<String> pcodeList, List<String> categoryList) {
        return null;
    }

    @Override
    public PageRectsList getDownloadQueue() {
        return null;
    }

    /**
     * SPApplication overrides this pair with its own field, so on that class this field stays
     * unset.
     */
    @Override
    public void setIssue(PPIssue pPIssue) {
        currentIssue = pPIssue;
    }

    @Override
    public void setFolioListener(FolioReaderListener listener) {
    }

    @Override
    public NoteList getReaderSettings() {
        return null;
    }

    @Override
    public void finishReading() {
    }

    @Override
    public DownloadNotification getSettingsManager() {
        return null;
    }

}
