/*
 * Base activity shared by the reader screens. During onCreate it receives its collaborators
 * through ReaderInjectors and builds the toolbar menu from configuration. Subclasses supply issue
 * opening, page capture and panel opening through abstract methods. Toolbar item ids map to URLs
 * through toolbarActions. Web messages, activity results and share requests go to subclass hooks,
 * to WebMessageFragment instances or to registered ActivityResultListener objects. A full-page
 * interstitial moves through onInterstitialReady (fragment placed, overlay hidden),
 * onInterstitialShow (slide in, fling detector attached) and hideInterstitial (slide out, fragment
 * removed), and interstitialShown tracks which stage is visible.
 */
package com.ralsavia.readers;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.GestureDetectorCompat;
import android.support.v7.app.ActionBar;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;
import android.view.GestureDetector;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.facebook.Session;
import com.ralsavia.pdf.PdfEngine;
import com.ralsavia.reader.ActivityResultListener;
import com.ralsavia.reader.ActivityResultSource;
import com.ralsavia.reader.ApplicationState;
import com.ralsavia.reader.PagedView;
import com.ralsavia.reader.PPApplication;
import com.ralsavia.reader.ReaderActivity;
import com.ralsavia.reader.ReaderHost;
import com.ralsavia.reader.activity.TopBarMode;
import com.ralsavia.reader.advertising.InterstitialListener;
import com.ralsavia.reader.advertising.service.AdvertisingController;
import com.ralsavia.reader.fragment.panel.content.FragmentFactory;
import com.ralsavia.reader.fragment.dialogs.LoadingDialog;
import com.ralsavia.reader.fragment.dialogs.RemoteArchiveDialog;
import com.ralsavia.reader.fragment.web.WebMessageFragment;
import com.ralsavia.reader.callbacks.UrlOpenHandler;
import com.ralsavia.reader.model.ImageLoader;
import com.ralsavia.reader.model.PageController;
import com.ralsavia.reader.model.PPConfiguration;
import com.ralsavia.reader.model.favorites.FavoriteItem;
import com.ralsavia.reader.model.issue.PPIssue;
import com.ralsavia.reader.model.remotearchive.IssueArchive;
import com.ralsavia.reader.service.firebase.FirebaseCallback;
import com.ralsavia.reader.service.firebase.FirebaseConfigWatcher;
import com.ralsavia.reader.share.ShareResultHandler;
import com.ralsavia.reader.tracking.EventTracker;
import com.ralsavia.reader.support.FileHelper;
import com.ralsavia.reader.support.IssueListener;
import com.ralsavia.reader.support.MergedJsonLoader;
import com.ralsavia.reader.support.PageStore;
import com.ralsavia.reader.support.RalsaviaUtilities;
import com.ralsavia.reader.support.ReaderCallbacks;
import com.ralsavia.reader.support.ResultCallback;
import com.ralsavia.reader.support.SettingsHost;
import com.ralsavia.reader.support.StringPair;
import com.ralsavia.reader.cache.PdfPageCache;
import com.ralsavia.reader.n.drawable.MenuBuilder;
import com.ralsavia.reader.n.drawable.MenuBuilderFactory;
import com.ralsavia.reader.logging.Logger;
import com.ralsavia.reader.interfaces.IssueContent;
import com.ralsavia.reader.interfaces.ReaderSession;
import com.ralsavia.reader.webview.JsInvoker;
import com.ralsavia.readers.receiver.ReasonReceiver;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public abstract class BaseReaderActivity extends android.support.v7.app.AppCompatActivity implements InterstitialListener, ActivityResultSource, JsInvoker, ReaderActivity, ShareResultHandler, SettingsHost, ResultCallback {
    /**
     * Injected through ReaderInjector.setIssueDownloader. It opens an issue in showIssue, stops
     * its download in stopIssueDownload, and is told before an issue is removed for re-download.
     */
    public ReaderCallbacks issueDownloader;
    /**
     * Set by ReaderInjector. showLoading skips its call while this is null.
     */
    com.ralsavia.reader.callbacks.ReaderCallbacks issueDetailsHandler;
    /**
     * createBuilder in onCreate dereferences this, so injection has to set it before that line
     * runs.
     */
    MenuBuilderFactory toolbarConfig;
    /**
     * Decides in onOptionsItemSelected whether a toolbar URL is handled by finishing this
     * activity.
     */
    UrlOpenHandler linkHandler;
    public EventTracker trackingHandler;
    private MenuBuilder toolbarBuilder;
    /**
     * Shared PdfPageCache instance, taken when the activity object is constructed.
     */
    public PdfPageCache settingsStore = PdfPageCache.getInstance();
    /**
     * Receives page positions from setPageIndex, keyed by issue name and title.
     */
    private final PageStore pageTracker = new PageStore();
    /**
     * Filled in onCreate from PPConfiguration merged with this activity.
     */
    private final MergedJsonLoader readerRegistry = new MergedJsonLoader();
    public PageController readerModel;
    /**
     * Starts at Integer.MAX_VALUE and is replaced by readerModel.getFirstPage() each time the
     * options menu is built. That value goes to the menu builder and to the delegate's
     * onBookmarksChanged.
     */
    protected int maxPages = 2147483647;
    /**
     * Passed to the toolbar builder alongside maxPages.
     */
    protected int maxVisibleItems = 24;
    protected PdfEngine accountHandler;
    /**
     * Null until onResult(AdvertisingController) supplies it. Until then, showFullPageInterstitial
     * stores the direction but shows nothing.
     */
    private AdvertisingController readerListener;
    /**
     * Returned by getPageLayout and redrawn by refreshViewer.
     */
    protected PagedView readerContext;
    /**
     * Created at the end of onCreate. It is registered for "issue_archive_state_changed" only
     * between onResume and onPause.
     */
    private ReasonReceiver issueArchiveReceiver;
    private ReaderHost readerApp;
    private FirebaseConfigWatcher tintColorFetcher;
    private boolean rightToLeft;
    /**
     * True only from the end of the slide-in animation until hideInterstitial starts the
     * slide-out.
     */
    private boolean interstitialShown;
    private ApplicationState readerSettings;
    /**
     * Non-null while the republish dialog is open, so saveSettings never stacks a second one.
     */
    private Dialog republishDialog;
    /**
     * Maps toolbar item ids to actions whose key is the URL to open. It is rebuilt with every
     * menu.
     */
    private SparseArray<StringPair> toolbarActions;
    /**
     * Called in insertion order after each activity result. Duplicates are allowed.
     */
    private ArrayList<ActivityResultListener> listeners = new ArrayList<>();

    /**
     * The order of steps matters. The application and state singletons are read first, then
     * injection fills toolbarConfig and the other collaborators, and only then does createBuilder
     * use toolbarConfig to make the "ui-toolbar" builder for the "pdf" variant.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        this.readerApp = (ReaderHost)this.getApplication();
        this.readerSettings = ApplicationState.getInstance();
        // Runs before super.onCreate. It throws if ReaderInjectors.setInjector has not been called
        // yet.
        ReaderInjectors.injectReaderActivity(this);
        super.onCreate(savedInstanceState);
        this.readerRegistry.loadMerged(PPConfiguration.getInstance(), this);
        this.toolbarBuilder = this.toolbarConfig.createBuilder("ui-toolbar", "pdf");
        this.readerApp.pauseActivity(this);
        // The call below is made only when the application reports itself ready. onResume and
        // onDestroy guard their matching calls the same way.
        if(this.readerApp.isReady()) {
            com.android.a.a.a_2.a((Context) this).a(this);
        }

        this.issueArchiveReceiver = new ReasonReceiver(this);
    }

    /**
     * Opens the configured "reader-help" URL the first time only, writing the "reader-help-showed"
     * flag after opening it. If no help URL is configured, nothing is stored, so a URL added later
     * is still shown once.
     */
    public void showHelpOnce() {
        PPConfiguration config = PPConfiguration.getInstance();
        String helpPage = config.getConfiguration("reader-help");
        if(!TextUtils.isEmpty(helpPage)) {
            SharedPreferences prefs = this.getSharedPreferences("Ralsavia", Context.MODE_PRIVATE);
            if(!prefs.getBoolean("reader-help-showed", false)) {
                PPApplication.openUrl(this, helpPage);
                SharedPreferences.Editor editor = prefs.edit();
                editor.putBoolean("reader-help-showed", true);
                editor.apply();
            }
        }

    }

    /**
     * Reads the style label from the key "ui-toolbar-style-" plus prefix and falls back to
     * "topautohide". For prefix "pdf" the key is "ui-toolbar-style-pdf".
     */
    protected TopBarMode createToolbarStyle(String prefix) {
        return TopBarMode.fromLabel(PPConfiguration.getInstance().getConfigurationWithDefault("ui-toolbar-style-" + prefix, "topautohide"));
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
    }

    /**
     * Registers with the application as a viewer listener. If a viewer delegate already exists, it
     * rebuilds its UI. Any attached "loading_dialog" fragment is dismissed, and nothing happens if
     * there is none.
     */
    @Override
    protected void onResume() {
        super.onResume();
        PPApplication.getInstance().addViewerListener(this);
        if(this.readerApp.isReady()) {
            com.android.a.a.a_2.a((Context) this).c(this);
        }

        ReaderSession viewer = this.getViewerDelegate();
        if(viewer != null) {
            viewer.setupUi();
        }

        if(this.issueArchiveReceiver != null) {
            LocalBroadcastManager.getInstance(this).registerReceiver(this.issueArchiveReceiver, new IntentFilter("issue_archive_state_changed"));
        }

        this.hideLoadingDialog();
    }

    @Override
    protected void onPause() {
        super.onPause();
        if(this.issueArchiveReceiver != null) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(this.issueArchiveReceiver);
        }

    }

    /**
     * Unregisters the tint watcher and releases the viewer delegate before the superclass tears
     * down the activity. The viewer listener added in onResume is removed afterwards.
     */
    @Override
    protected void onDestroy() {
        if(this.tintColorFetcher != null) {
            this.tintColorFetcher.unregister();
        }

        if(this.getViewerDelegate() != null) {
            this.getViewerDelegate().release();
        }

        super.onDestroy();
        PPApplication.getInstance().removeViewerListener(this);
        if(this.readerApp.isReady()) {
            com.android.a.a.a_2.a((Context) this).b(this);
        }

    }

    /**
     * Saves the title, the issue name and the active flag under the keys "publicationId",
     * "isseuId" and "issuePreview", exactly as written.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putString("publicationId", this.getCurrentTitle());
        outState.putString("isseuId", this.getIssueName());
        outState.putBoolean("issuePreview", this.isActive());
        super.onSaveInstanceState(outState);
    }

    /**
     * Deletes Reader/infoReader.json before leaving, as the home item in onOptionsItemSelected
     * also does.
     */
    @Override
    public void onBackPressed() {
        new FileHelper(PPApplication.getInstance().getApplicationContext()).getDirectory("Reader", "infoReader.json").delete();
        super.onBackPressed();
    }

    /**
     * May return null. The callers in onResume, onDestroy and hideLoading allow a null result.
     */
    @Override
    public abstract ReaderSession getViewerDelegate();

    @Override
    public abstract IssueContent getReaderState();

    public abstract BaseAdapter createPageAdapter();

    @Override
    public abstract void onViewerReady();

    protected abstract String getCurrentTitle();

    protected abstract String getCoverName();

    public abstract String getPublicationTitle();

    public abstract int getCurrentPage();

    protected abstract String getIssueTitle();

    /**
     * Its callback is what hides the loading dialog shown by onPanelOpened, through either
     * onBitmap or onError.
     */
    protected abstract void capturePageBitmap(ImageLoader.BitmapCallback callback);

    /**
     * Called from onNewIntent and after a re-download. In both cases page is 0 when the issue
     * changes.
     */
    public abstract void openIssue(String publicationId, String issueId, int page, String purchaseReason, boolean preview, int[] tags);

    /**
     * onNewIntent uses this to decide whether the requested page is kept.
     */
    protected abstract boolean isSameIssue(String publicationId, String issueId, boolean preview);

    protected abstract void resetReader();

    /**
     * onResult passes this value to launchUrlViewer.
     */
    protected abstract String getShownPages();

    protected abstract void openBookmarks();

    protected abstract void openSearch();

    protected abstract void openEdit();

    protected abstract void openTableOfContents();

    protected abstract void openThumbnails();

    protected abstract String getIssueName();

    @Override
    public abstract PPIssue getIssue();

    /**
     * Runs on the main thread right before a re-downloaded issue is opened.
     */
    protected abstract void clearIssueState();

    protected void clearCache() {
        this.readerApp.clearCache();
    }

    /**
     * Results are delivered in this order: the active Facebook session first, then a local
     * broadcast, then the superclass, which routes them to fragments, and finally each registered
     * listener.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Session session = Session.getActiveSession();
        if(session != null) {
            session.onActivityResult(this, requestCode, resultCode, data);
        }

        // The broadcast is a copy of data with action "PPReaderActivity.Result.Intent" and the
        // request and result codes as extras. Without data nothing is broadcast, but the listeners
        // still run.
        if(data != null) {
            Intent copy = new Intent(data);
            copy.setAction("PPReaderActivity.Result.Intent");
            copy.putExtra("Activity.Result.reqcode", requestCode);
            copy.putExtra("Activity.Result.rescode", resultCode);
            LocalBroadcastManager.getInstance(this).sendBroadcast(copy);
        }

        super.onActivityResult(requestCode, resultCode, data);
        for (int i = 0; i < this.listeners.size(); i++) {
            this.listeners.get(i).onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * For the same issue, resetReader runs and the requested page is kept; for another issue, page
     * is forced to 0. For example, page 12 of the issue already shown reopens at 12, while page 12
     * of a different issue opens at 0. A missing page extra reads as 0.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        String publicationID = intent.getStringExtra("READER_INTENT_PUBLICATION_ID");
        String issueID = intent.getStringExtra("READER_INTENT_ISSUE_ID");
        int[] tags = intent.getIntArrayExtra("READER_INTENT_TAGS");
        int page = intent.getIntExtra("READER_INTENT_PAGE_NUMBER", 0);
        String purchaseReason = intent.getStringExtra("READER_INTENT_PURCHASE_REASON");
        boolean isActive = intent.getBooleanExtra("READER_INTENT_ISSUE_PREVIEW", false);
        if(this.isSameIssue(publicationID, issueID, isActive)) {
            this.resetReader();
        } else {
            page = 0;
        }

        this.openIssue(publicationID, issueID, page, purchaseReason, isActive, tags);
    }

    /**
     * Stores page - 1 as a string, so page 1 is kept as "0".
     */
    protected void storePageId(int page) {
        this.readerSettings.putSafely("pageId", String.valueOf(page - 1));
    }

    /**
     * Writes the issue identity and layout to ApplicationState, using the same page - 1 rule as
     * storePageId. It also keeps publicationId in the "Ralsavia" preferences under the widget
     * provider key.
     */
    protected void storeIssueParams(String publicationId, String issueId, int[] parameters, int pageId, String publicationName, String issueName, float aspectRatio) {
        this.readerSettings.putSafely("publicationId", publicationId);
        this.readerSettings.putSafely("issueId", issueId);
        this.readerSettings.putSafely("tags", parameters);
        this.readerSettings.putSafely("pageId", String.valueOf(pageId - 1));
        this.readerSettings.putSafely("publicationName", publicationName);
        this.readerSettings.putSafely("issueName", issueName);
        this.readerSettings.putSafely("aspectRatio", Float.valueOf(aspectRatio));
        SharedPreferences prefs = this.getSharedPreferences("Ralsavia", Context.MODE_PRIVATE);
        prefs.edit().putString("com.ralsavia.reader.widget.PPAppWidgetProvider.publicationId", publicationId).apply();
    }

    /**
     * Rebuilds toolbarActions from configuration on every menu invalidation. The favourite URI is
     * built only when an issue is loaded; otherwise an empty string goes to the builder.
     */
    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        PPConfiguration config = PPConfiguration.getInstance();
        this.maxPages = this.readerModel.getFirstPage();
        String rtcFilename = "";
        if(this.getIssue() != null) {
            rtcFilename = FavoriteItem.buildUri(this.getCurrentTitle(), this.getIssueName(), this.getCurrentPosition(), this.getCoverName(), this.isActive());
        }

        this.toolbarActions = this.toolbarBuilder.build(menu, config, this, rtcFilename, this.maxPages, 11, this.maxVisibleItems, this.isNavigationEnabled());
        // A new watcher is created and registered on every menu creation. The previous one is
        // unregistered first, and the most recent one is kept in tintColorFetcher and unregistered
        // in onDestroy.
        if(this.tintColorFetcher != null) {
            this.tintColorFetcher.unregister();
        }
        this.tintColorFetcher = new FirebaseConfigWatcher("ui-reader-navigation-tint-color", this, new FirebaseCallback() {
            @Override
            public void onValueChanged(Object newValue) {
                // A null value leaves the icons unchanged. getColorOrDefault is given "#FFFFFFFF"
                // as its default, and SRC_IN paints each icon's shape in the parsed colour.
                if(newValue != null) {
                    int color = Color.parseColor(RalsaviaUtilities.getColorOrDefault(newValue.toString(), "#FFFFFFFF"));

                    for(int i = 0; i < menu.size(); ++i) {
                        menu.getItem(i).getIcon().setColorFilter(color, PorterDuff.Mode.SRC_IN);
                    }
                }

            }
        });
        this.tintColorFetcher.register();
        // The delegate hears the new maxPages only when the superclass reports that the menu
        // should be shown.
        boolean created = super.onCreateOptionsMenu(menu);
        if(created) {
            this.getViewerDelegate().onBookmarksChanged(this.maxPages);
        }

        return created;
    }

    protected boolean isNavigationEnabled() {
        return false;
    }

    /**
     * The home item deletes Reader/infoReader.json and hands the activity to the application
     * through attachActivity. Any other id is looked up in toolbarActions, whose action key is the
     * URL. An item with no entry or an empty key returns false.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = false;
        int itemId = item.getItemId();
        switch(itemId) {
            case android.R.id.home:
                FileHelper fileHelper = new FileHelper(PPApplication.getInstance().getApplicationContext());
                File file = fileHelper.getDirectory("Reader", "infoReader.json");
                file.delete();
                this.readerApp.attachActivity(this);
                result = true;
                break;
            default:
                StringPair actionDetails = this.toolbarActions.get(itemId);
                String url = actionDetails != null?actionDetails.key:null;
                if(!TextUtils.isEmpty(url)) {
                    Log.d("Readora", "PPPdfReaderActivity.onOptionsItemSelected - itemId: " + itemId + ", url: " + url);
                    // When the link handler takes the URL, the reader finishes; otherwise the URL
                    // opens through PPApplication.
                    if(this.linkHandler.shouldOpenUrl(this, url)) {
                        this.finish();
                    } else {
                        PPApplication.openUrl(this, url);
                    }

                    result = true;
                }
                break;
        }

        return result;
    }

    /**
     * Refreshes the menu, then shows a RemoteArchiveDialog placed below the bars. Type 1 gives the
     * "added" text, type 2 the "removed" text, and any other type an empty message.
     */
    public void showIssueNotification(int _type) {
        this.supportInvalidateOptionsMenu();
        String msg = "";
        Resources mResources = this.getResources();
        RemoteArchiveDialog notification = new RemoteArchiveDialog();
        Bundle args = new Bundle();
        if(_type == 1) {
            msg = mResources.getString(R.string.ar_notify_issue_added);
        } else if(_type == 2) {
            msg = mResources.getString(R.string.ar_notify_issue_removed);
        }

        args.putString("msg", msg);
        ActionBar actionBar = this.getSupportActionBar();
        // The top offset is the action bar height (55 when there is no action bar), plus the
        // status bar height (30 if the system dimension is missing), plus 30. For example, 168 +
        // 72 + 30 = 270 px.
        int actionBarOffset = actionBar != null?actionBar.getHeight():55;
        int statusBarHeight = 30;
        int resourceId = this.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if(resourceId > 0) {
            statusBarHeight = this.getResources().getDimensionPixelSize(resourceId);
        }

        int topExtraOffset = 30;
        int topOffset = actionBarOffset + statusBarHeight + topExtraOffset;
        args.putInt("top_position", topOffset);
        int rightOffset = 20;
        args.putInt("right_position", rightOffset);
        notification.setArguments(args);
        // Skipped once finish has been called.
        if(!this.isFinishing()) {
            notification.show(this.getSupportFragmentManager(), "timer_info_dialog_fragment");
        }

    }

    public PageController getIssueInfo() {
        return this.readerModel;
    }

    public void showLoginRequired() {
        String toastMsg = this.getResources().getString(R.string.ar_notify_login_required);
        Toast toast = Toast.makeText(this, toastMsg, Toast.LENGTH_SHORT);
        toast.setGravity(17, 0, 0);
        toast.show();
    }

    /**
     * Checks substrings in a fixed order and acts on the first match only: "thumbnails", "toc",
     * "bookmarks", "search", "edit", then "share". A message holding both "toc" and "search" opens
     * the table of contents, and a message with none of them is ignored.
     */
    @Override
    public void showMessage(String message) {
        if(message.contains("thumbnails")) {
            this.openThumbnails();
        } else if(message.contains("toc")) {
            this.openTableOfContents();
        } else if(message.contains("bookmarks")) {
            this.openBookmarks();
        } else if(message.contains("search")) {
            this.openSearch();
        } else if(message.contains("edit")) {
            this.openEdit();
        } else if(message.contains("share")) {
            this.onPanelOpened();
        }

    }

    /**
     * Sharing needs a network connection, an issue with a non-empty download URL, and a page other
     * than -1.
     */
    private boolean isShareable(int page, PPIssue issue) {
        return RalsaviaUtilities.isNetworkConnected(this) && issue != null && !TextUtils.isEmpty(issue.getDownloadUrl()) && page != -1;
    }

    /**
     * Shows the loading dialog before the check, so that both the failure path and the capture
     * callbacks have a dialog to hide.
     */
    private void onPanelOpened() {
        this.showLoadingDialog();
        final PPIssue issue = this.getIssue();
        final int page = this.getCurrentPage();
        if(!this.isShareable(page, issue)) {
            this.onPanelClosed();
        } else {
            this.capturePageBitmap(new ImageLoader.BitmapCallback() {
                @Override
                public void onBitmap(Bitmap snaphot) {
                    BaseReaderActivity.this.hideLoadingDialog();
                    String link = RalsaviaUtilities.getPlayStoreUrl(BaseReaderActivity.this);
                    // Builds text such as "Page 3 from issue <download URL>, <store link>". The
                    // page number is the one read before the capture began.
                    String msg = "Page " + page + " from issue " + issue.getDownloadUrl() + ", " + link;
                    Intent sharingIntent = new Intent("android.intent.action.SEND");
                    sharingIntent.putExtra("android.intent.extra.TEXT", msg);
                    sharingIntent.setType("*/*");
                    // The image goes into the MediaStore to obtain a content URI. If insertImage
                    // returns null, no chooser opens and no error is shown.
                    String path = MediaStore.Images.Media.insertImage(BaseReaderActivity.this.getContentResolver(), snaphot, "title", (String)null);
                    if(path != null) {
                        sharingIntent.putExtra("android.intent.extra.STREAM", Uri.parse(path));
                        sharingIntent.setType("*/*");
                        BaseReaderActivity.this.startActivity(Intent.createChooser(sharingIntent, BaseReaderActivity.this.getResources().getText(R.string.sp_share)));
                    }

                }

                @Override
                public void onError() {
                    BaseReaderActivity.this.onPanelClosed();
                }
            });
        }
    }

    /**
     * Hides the loading dialog and reports the failure with a long toast.
     */
    private void onPanelClosed() {
        this.hideLoadingDialog();
        Toast.makeText(this, "Impossible to share", Toast.LENGTH_LONG).show();
    }

    /**
     * Opens the URL viewer for the given ids, together with this reader's shown pages, title,
     * issue name and issue title.
     */
    @Override
    public void onResult(String publicationId, String issueId) {
        String albumToken = this.getShownPages();
        String refreshToken = this.getCurrentTitle();
        String clientId = this.getIssueName();
        String accessToken = this.getIssueTitle();
        this.readerApp.launchUrlViewer(this, publicationId, issueId, albumToken, refreshToken, clientId, accessToken);
    }

    /**
     * Remembers the position for the current issue name and title in pageTracker.
     */
    public void setPageIndex(int position) {
        this.pageTracker.savePage(position, this.getIssueName(), this.getCurrentTitle());
    }

    /**
     * This method and stopIssueDownload both delegate to the injected issueDownloader.
     */
    protected void showIssue(PPIssue issue, String publicationId) {
        this.issueDownloader.onIssueOpen(this, issue, publicationId, this);
    }

    protected void stopIssueDownload() {
        this.issueDownloader.onDismiss();
    }

    /**
     * The flag chooses the direction of the interstitial slide-in animation used by
     * onInterstitialShow.
     */
    public void showFullPageInterstitial(boolean forward) {
        this.rightToLeft = forward;
        // Without an advertising controller, the direction is stored but nothing is shown.
        if(this.readerListener != null) {
            this.readerListener.showInterstitial(this);
        }

    }

    /**
     * Puts the fragment under the tag "INTERSTITIAL", which hideInterstitial and
     * onInterstitialShow look up. If the layout has no overlay, the fragment is dropped.
     */
    @Override
    public void onInterstitialReady(FragmentFactory f) {
        FrameLayout overlay = (FrameLayout)this.findViewById(R.id.interstitial_overlay);
        if(overlay != null) {
            // The overlay is made invisible (4) while the fragment is replaced into its container.
            // onInterstitialShow later slides it in.
            overlay.setVisibility(View.INVISIBLE);
            FragmentTransaction ft = this.getSupportFragmentManager().beginTransaction();
            ft.replace(R.id.interstitial_overlay_container, f, "INTERSTITIAL");
            ft.commit();
        }

    }

    /**
     * Needs both the overlay and the "INTERSTITIAL" fragment, and does nothing otherwise.
     * interstitialShown drops to false at once, before the 250 ms slide. Only when the animation
     * ends is the overlay hidden, its gesture layer's touch listener cleared and the fragment
     * removed. When rightSwipe is true, the overlay slides out to the right.
     */
    public void hideInterstitial(boolean rightSwipe) {
        final FrameLayout overlay = (FrameLayout)this.findViewById(R.id.interstitial_overlay);
        final FragmentManager fm = this.getSupportFragmentManager();
        final Fragment f = fm.findFragmentByTag("INTERSTITIAL");
        if(overlay != null && f != null) {
            this.interstitialShown = false;
            Animation anim;
            if(rightSwipe) {
                anim = AnimationUtils.loadAnimation(this, R.anim.slide_out_to_right);
            } else {
                anim = AnimationUtils.loadAnimation(this, R.anim.slide_out_to_left);
            }

            anim.setDuration(250L);
            anim.setInterpolator(new DecelerateInterpolator());
            anim.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    overlay.setVisibility(View.INVISIBLE);
                    View gestureLayer = overlay.findViewById(R.id.interstitial_overlay_gesture_listener);
                    gestureLayer.setOnTouchListener(null);
                    FragmentTransaction ft = fm.beginTransaction();
                    ft.remove(f);
                    ft.commit();
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
            overlay.startAnimation(anim);
        }

    }

    /**
     * Slides the overlay in and marks the interstitial as shown. The
     * gesture detector it attaches dismisses the interstitial on a horizontal fling faster than
     * 300 px/s, with the direction choosing the slide-out side.
     */
    @Override
    public void onInterstitialShow() {
        final FrameLayout overlay = (FrameLayout)this.findViewById(R.id.interstitial_overlay);
        final Fragment f = this.getSupportFragmentManager().findFragmentByTag("INTERSTITIAL");
        if(overlay != null && f != null) {
            Animation anim;
            if(this.rightToLeft) {
                anim = AnimationUtils.loadAnimation(this, R.anim.slide_in_from_right);
            } else {
                anim = AnimationUtils.loadAnimation(this, R.anim.slide_in_from_left);
            }

            anim.setDuration(250L);
            anim.setInterpolator(new DecelerateInterpolator());
            anim.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // Visibility and interstitialShown change only after the slide finishes, so
                    // isInterstitialShown stays false during the 250 ms animation.
                    overlay.setVisibility(View.VISIBLE);
                    BaseReaderActivity.this.interstitialShown = true;
                    GestureDetector gestureDetector = new GestureDetector(BaseReaderActivity.this, new GestureDetector.SimpleOnGestureListener() {
                        @Override
                        public boolean onDown(MotionEvent e) {
                            View container = overlay.findViewById(R.id.interstitial_overlay_container);
                            container.onTouchEvent(e);
                            return true;
                        }

                        @Override
                        public boolean onSingleTapUp(MotionEvent e) {
                            View container = overlay.findViewById(R.id.interstitial_overlay_container);
                            container.onTouchEvent(e);
                            return false;
                        }

                        @Override
                        public boolean onSingleTapConfirmed(MotionEvent e) {
                            View container = overlay.findViewById(R.id.interstitial_overlay_container);
                            container.onTouchEvent(e);
                            return false;
                        }

                        @Override
                        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                            boolean result = false;
                            if(velocityX > 300.0F) {
                                BaseReaderActivity.this.hideInterstitial(true);
                                result = true;
                            } else if(velocityX < -300.0F) {
                                BaseReaderActivity.this.hideInterstitial(false);
                                result = true;
                            }

                            return result;
                        }
                    });
                    // The detector reaches the touch stream only through a FragmentFactory
                    // fragment; other fragment types get no fling dismissal.
                    if(f instanceof FragmentFactory) {
                        ((FragmentFactory)f).setGestureDetector(gestureDetector);
                    }
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
            overlay.startAnimation(anim);
        }

    }

    /**
     * Logs the argument's text ("null" when there are no args) and forwards the call to every
     * WebMessageFragment attached to the support fragment manager. It always returns null, and
     * null list entries fail the instanceof test.
     */
    @Override
    public Object invoke(String functionName, Object args) {
        String message = args != null?args.toString():"null";
        Logger.debug("PPReaderActivity.onMessage - message sent to readora gap plugin: " + message);
        List<Fragment> fragments = this.getSupportFragmentManager().getFragments();
        Iterator<Fragment> iterator = fragments.iterator();

        while(iterator.hasNext()) {
            Fragment f = iterator.next();
            if(f instanceof WebMessageFragment) {
                ((WebMessageFragment)f).onMessage(functionName, args);
            }
        }

        return null;
    }

    /**
     * Supplies the controller that showFullPageInterstitial uses.
     */
    @Override
    public void onResult(AdvertisingController listener) {
        this.readerListener = listener;
    }

    public boolean isInterstitialShown() {
        return this.interstitialShown;
    }

    /**
     * Newer platforms get system UI visibility flags on the decor view; older ones fall back to
     * the full-screen window flag.
     */
    protected void enterImmersiveMode() {
        if(Build.VERSION.SDK_INT >= 16) {
            this.getWindow().getDecorView().setSystemUiVisibility(1284);
        } else {
            this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }

    }

    /**
     * Asks whether to republish, with at most one dialog open at a time. No (BUTTON_NEGATIVE, -2)
     * writes defaultValue under key. Yes (BUTTON_POSITIVE, -1) removes the key and starts
     * downloadIssue. Either button, or a cancel, clears republishDialog so the next call can show
     * the dialog again; a cancel writes nothing.
     */
    @Override
    public void saveSettings(final String key, final String defaultValue, final SharedPreferences preferences, final String publicationId, final String issueId, final Boolean download, final int[] tags) {
        DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                SharedPreferences.Editor editor = preferences.edit();
                switch(which) {
                    case -2:
                        editor.putString(key, defaultValue);
                        break;
                    case -1:
                        editor.remove(key);
                        BaseReaderActivity.this.downloadIssue(publicationId, issueId, tags, download);
                }

                editor.apply();
                BaseReaderActivity.this.republishDialog = null;
            }
        };
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(this.getString(R.string.sp_republish_title));
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                BaseReaderActivity.this.republishDialog = null;
            }
        });
        if(this.republishDialog == null) {
            this.republishDialog = builder.setMessage(this.getString(R.string.sp_republish_message)).setPositiveButton(this.getString(R.string.sp_yes), dialogClickListener).setNegativeButton(this.getString(R.string.sp_no), dialogClickListener).show();
        }

    }

    /**
     * Tells issueDownloader first, then asks the archive to remove the issue, passing a listener
     * that reopens it. The reopen runs on the main thread: issue state is cleared, then the issue
     * opens at page 0 with an empty purchase reason and selectedIssue.isLoaded() as the preview
     * flag.
     */
    private void downloadIssue(final String publicationId, final String issueId, final int[] tags, Boolean download) {
        IssueArchive archive = PPApplication.getInstance().getIssueModel();
        IssueListener listener = new IssueListener() {
            @Override
            public void onIssueSelected(final PPIssue selectedIssue) {
                PPApplication.postToMain(new Runnable() {
                    @Override
                    public void run() {
                        BaseReaderActivity.this.clearIssueState();
                        BaseReaderActivity.this.openIssue(publicationId, issueId, 0, "", selectedIssue.isLoaded(), tags);
                    }
                });
            }
        };
        this.issueDownloader.onMessage(publicationId, issueId);
        archive.removeIssueAndNotify(publicationId, issueId, download, listener, true);
    }

    private void showLoadingDialog() {
        // A new LoadingDialog is added on each call, always under the tag "loading_dialog".
        // hideLoadingDialog dismisses only the one that findFragmentByTag returns.
        LoadingDialog loading = new LoadingDialog();
        loading.show(this.getSupportFragmentManager(), "loading_dialog");
        // Shown now, not on the next round of the main loop: the page's capture may call back, and
        // hide it, at once (the folio) or from its own thread (the PDF).
        this.getSupportFragmentManager().executePendingTransactions();
    }

    protected void hideLoadingDialog() {
        DialogFragment fragment = (DialogFragment)this.getSupportFragmentManager().findFragmentByTag("loading_dialog");
        if(fragment != null) {
            fragment.dismiss();
        }

    }

    /**
     * Hands the current issue to issueDetailsHandler. Nothing happens when no handler was
     * injected.
     */
    public void showLoading() {
        if(this.issueDetailsHandler != null) {
            this.issueDetailsHandler.onIssueSelected(this, this.getIssue());
        }

    }

    @Override
    public PagedView getPageLayout() {
        return this.readerContext;
    }

    /**
     * Redraws the pages on screen, so that new highlights, notes and search hits show at once.
     */
    @Override
    public void refreshViewer() {
        // Only direct children are invalidated, and only when the page layout is a ViewGroup.
        if (this.readerContext instanceof ViewGroup) {
            ViewGroup pages = (ViewGroup) this.readerContext;
            for (int i = 0; i < pages.getChildCount(); i++) {
                pages.getChildAt(i).invalidate();
            }
        }
    }

    /**
     * Closes the viewer delegate's download panel when a delegate exists.
     */
    public void hideLoading() {
        if(this.getViewerDelegate() != null) {
            this.getViewerDelegate().dismissDownloadPanel();
        }

    }

    @Override
    public PdfEngine getTracker() {
        return this.accountHandler;
    }

    /**
     * Duplicates are kept, so a listener added twice is called twice for each result.
     */
    @Override
    public void addActivityResultListener(ActivityResultListener listener) {
        this.listeners.add(listener);
    }

    @Override
    public void removeActivityResultListener(ActivityResultListener listener) {
        // Removes only the first occurrence. An unknown listener is ignored.
        int index = this.listeners.indexOf(listener);
        if(index >= 0) {
            this.listeners.remove(index);
        }

    }
}
