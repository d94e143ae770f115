/*
 * Declares the host that reader code calls for shared services. These include display metrics,
 * typefaces, the current issue and its metadata, session and login status, and connectivity. They
 * also include downloads and local storage, analytics, viewer and URL launching, status messages,
 * and page counts. Viewer listeners and tasks are registered through add methods with matching
 * remove methods.
 */
package com.ralsavia.reader;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.util.DisplayMetrics;

import com.ralsavia.reader.activity.folioreader.FolioReaderListener;
import com.ralsavia.reader.advertising.service.AdvertisingController;
import com.ralsavia.reader.model.rects.PageRectsList;
import com.ralsavia.reader.model.PPUser;
import com.ralsavia.reader.model.remotearchive.IssueArchive;
import com.ralsavia.reader.model.favorites.FavoritesList;
import com.ralsavia.reader.model.issue.PPIssue;
import com.ralsavia.reader.model.notes.NoteList;
import com.ralsavia.reader.share.ShareResultHandler;
import com.ralsavia.reader.share.ShareResultListener;
import com.ralsavia.reader.support.DownloadNotification;
import com.ralsavia.reader.support.StringCallback;
import com.ralsavia.reader.support.content.ContentManager;
import com.ralsavia.reader.model.DownloadQueue;

import java.io.File;
import java.util.List;

public interface ReaderHost {

   DisplayMetrics getDisplayMetrics();
   
   void refresh();

   void reload();

   void clearCache();

   Context getApplicationContext();

   /** The network type, e.g. "wifi". */
   String getConnectionType();

   ShareResultHandler getViewer();

   void launchUrlViewer(Context context, String url, String title, String author, String publisher, String price, String bundleId);

   void setIssue(PPIssue issue);


   PPIssue getCurrentIssue();

   void setFullscreen(boolean fullscreen);

   Typeface getTypefaceById(int style);

   /**
    * The four typeface lookups differ by key: a style id, a configured name with a fallback value,
    * a font file, or a family name.
    */
   Typeface getTypefaceByName(String cfgName, String defaultValue);

   Typeface getTypefaceFromFile(File file);

   Typeface getTypefaceByFamily(String family);

   FavoritesList getSearchFilter();

   PPUser getSession();

   boolean isPaused();

   boolean isLoggedIn();

   boolean isConnected();

   ContentManager getDownloadManager();

   FavoritesList createFilter(List<String> publicationIds, List<String> issueIds);

   IssueArchive getIssueModel();

   void openViewer(Context context, String platform, String url, ShareResultListener shareResultListener);

   void setFolioListener(FolioReaderListener folioReaderListener);

   boolean deleteFile(String name);

   Bitmap loadBitmap(String url);

   void showMessageResource(Context context, int panelIndex);

   void showStatus(String message);

   /**
    * These five calls let an activity report attach, pause, resume, stop and destroy to the host,
    * each taking the activity concerned.
    */
   void attachActivity(Activity activity);

   void destroyActivity(Activity activity);

   void pauseActivity(Activity activity);

   void resumeActivity(Activity activity);

   void stopActivity(Activity activity);

   DownloadNotification getSettingsManager();

   void addViewerListener(ShareResultHandler shareResultHandler);

   void setOrientation(int orientation);

   boolean isReady();

   int getPageCount();

   int getCurrentPage();

   void removeTask(StringCallback stringCallback);

   void addTask(StringCallback stringCallback);

   void removeViewerListener(ShareResultHandler shareResultHandler);

   /**
    * Passes SEO title, description and keywords together with the issue they describe.
    */
   void updateIssueInfo(PPIssue issue, String seoTitle, String seoDesc, String seoKeywords);

   PageRectsList getDownloadQueue();

   DownloadQueue getLocalStore();

   NoteList getReaderSettings();

   void trackUrl(String url);

   AdvertisingController getAnalytics();

   /**
    * getPackageManager, getSharedPreferences, getResources and getString share Context signatures,
    * as do getApplicationContext and deleteFile above. A Context subclass therefore implements all
    * six by inheritance.
    */
   PackageManager getPackageManager();

   SharedPreferences getSharedPreferences(String name, int mode);

   Resources getResources();

   String getString(int resId);

   void finishReading();
}
