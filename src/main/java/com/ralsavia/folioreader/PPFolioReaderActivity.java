/*
 * Runs the folio reader screen: it reads the issue parameters from the launching intent, builds a
 * toolbar controller and a ViewPager adapter, and starts the folio load through the share helper,
 * which later hands the loaded folio back through setIssue. Once a folio is set with notify,
 * onPanelOpened wires the pager, jumps to the requested page and loads the banner. Page selection
 * flows through showPage, which tracks analytics, updates the controller and records a back
 * history. The many getters answer the toolbar controller and thumbnail panels, some indexing all
 * content stacks and others only the visible ones from listPages. The folio field is shared state
 * that stays null until loaded, and several members guard against that.
 */
package com.ralsavia.folioreader;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.Rect;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.ralsavia.folioreader.content.ContentResource;
import com.ralsavia.folioreader.gesture.PageChangeListener;
import com.ralsavia.folioreader.helper.XmlUtils;
import com.ralsavia.folioreader.pager.FolioPagerAdapter;
import com.ralsavia.folioreader.pager.FolioThumbnailAdapter;
import com.ralsavia.folioreader.view.ContentStackView;
import com.ralsavia.folioreader.view.PPFolioViewPager;
import com.ralsavia.reader.PPApplication;
import com.ralsavia.reader.ReaderHost;
import com.ralsavia.reader.activity.TopBarMode;
import com.ralsavia.reader.advertising.AdBannerLoader;
import com.ralsavia.reader.advertising.BannerParams;
import com.ralsavia.reader.advertising.service.AdvertisingController;
import com.ralsavia.reader.exceptions.MissingConfigKeyException;
import com.ralsavia.reader.interfaces.IssueContent;
import com.ralsavia.reader.interfaces.ReaderSession;
import com.ralsavia.reader.model.IdentifiedItem;
import com.ralsavia.reader.model.ImageLoader;
import com.ralsavia.reader.model.PPConfiguration;
import com.ralsavia.reader.model.PageController;
import com.ralsavia.reader.model.folio.FolioModelListener;
import com.ralsavia.reader.model.issue.PPIssue;
import com.ralsavia.reader.support.Callback;
import com.ralsavia.reader.logging.DebugChecks;
import com.ralsavia.reader.view.BitmapCache;
import com.ralsavia.readers.BaseReaderActivity;
import com.ralsavia.readers.LinkOpenListener;
import com.ralsavia.readers.ui.ReaderPanelListener;
import com.ralsavia.readers.ui.ReaderToolbarController;
import com.ralsavia.readers.ui.TocFragment;

import java.util.ArrayList;
import java.util.List;

public class PPFolioReaderActivity extends BaseReaderActivity implements IssueContent,
        FolioModelListener, LinkOpenListener, ReaderPanelListener {

    private Folio folio = null;
    private final ReaderHost readerHost = PPApplication.getInstance();

    /**
     * Restarts the issue download whenever connectivity changes while a folio is loaded and the
     * device reports a network. It is registered in onResume and unregistered in onPause, so the
     * two must stay paired, since unregistering a receiver that is not registered throws
     * IllegalArgumentException.
     */
    private BroadcastReceiver connectivityReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (folio != null) {
                if (isConnected(context)) {
                    try {
                        // A failure to start the download is only printed, so a broken request
                        // never crashes the receiver.
                        new IssueDownloadRequest().forIssue(folio.getIssue()).start();
                    } catch (Exception e1) {
                        com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e1);
                    }
                }
            }
        }

        // A network that is still connecting also counts as connected; with no active network at
        // all, getActiveNetworkInfo gives null and this returns false.
        private boolean isConnected(Context context) {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo netInfo = cm.getActiveNetworkInfo();
            return netInfo != null && netInfo.isConnectedOrConnecting();
        }
    };

    private String publicationId;
    private String issueId;
    private int[] tags;
    private String publicationName;
    private String purchaseReason;
    private String issueName;
    private Boolean issuePreview;
    /**
     * One-based page to open, from the intent; setupPages subtracts one to get the pager index.
     */
    private Integer pageNumber;

    //Reference to the pager adapter
    private FolioPagerAdapter pagerAdapter;

    private android.support.v4.content.LocalBroadcastManager fragmentManager;

    FolioOpener shareHelper;

    //Thumbnail adapter
    private FolioThumbnailAdapter listAdapter;
    /**
     * Display height in pixels, refreshed before each thumbnail adapter rebuild, because the
     * thumbnail adapter is built with it.
     */
    private int screenHeight;

    private Uri cdnUri;
    private Uri galleryUri;

    private ReaderSession folioController;

    //Current page that is being displayed
    private int currentPage;

    //Current page history
    private final ArrayList<Integer> pageHistory = new ArrayList<>();

    //Reference to the folio pager
    private PPFolioViewPager pager;

    //Touch listener that receives forwarded touch events
    private TocFragment touchListener;

    /**
     * Set once the download reports complete, so the next onResume also calls stopIssueDownload.
     */
    private boolean needsReload = false;

    PageController issue;

    /**
     * True between onResume and onPause, read through isReaderResumed.
     */
    private boolean resumed;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        FolioRegistry.attachActivity(this);

        fragmentManager = android.support.v4.content.LocalBroadcastManager.getInstance(this);

        TopBarMode topbarMode = createToolbarStyle("folio");

        if (topbarMode == TopBarMode.TOPFIXED) {
            setContentView(R.layout.folio_reader_activity);
        } else {
            setContentView(R.layout.folio_reader_activity_overlay);
        }

        // getExtras is dereferenced without a check, so the launching intent must carry extras;
        // getInt yields 0 when the page number is absent.
        publicationId = getIntent().getExtras().getString("READER_INTENT_PUBLICATION_ID");
        issueId = getIntent().getExtras().getString("READER_INTENT_ISSUE_ID");
        tags = getIntent().getExtras().getIntArray("READER_INTENT_TAGS");
        pageNumber = getIntent().getExtras().getInt("READER_INTENT_PAGE_NUMBER");

        publicationName = getIntent().getExtras().getString("READER_INTENT_PUBLICATION_NAME");
        issueName = getIntent().getExtras().getString("READER_INTENT_ISSUE_NAME");
        purchaseReason = getIntent().getExtras().getString("READER_INTENT_PURCHASE_REASON");
        issuePreview = getIntent().getBooleanExtra("READER_INTENT_ISSUE_PREVIEW", false);

        //Prepare the reader layout
        folioController = new ReaderToolbarController(ReaderSession.ReaderType.TYPE_FOLIO, topbarMode, this, this, this, issue);

        // Must run before the adapter is used, as it sets screenHeight and rebuilds the thumbnail
        // adapter when a folio is already present.
        updateScreenHeight();

        //Load the pager adapter
        pager = (PPFolioViewPager) findViewById(R.id.folio_pager);
        pagerAdapter = new FolioPagerAdapter(folioController, folio, resolveOrientation(), pager);

        final PPConfiguration config = PPConfiguration.getInstance();
        // A missing or invalid background colour key is logged and the pager keeps its layout
        // colour.
        try {
            int bgcolor = config.getColorOrThrow("ui-background-color");
            pager.setBackgroundColor(bgcolor);
            Log.d("Ralsavia", "PPFolioReaderActivity.onCreate - backgroundcolor: " + bgcolor);
        } catch (MissingConfigKeyException | IllegalArgumentException ames) {
            Log.d("Ralsavia", ames.getMessage());
        }

        loadContent();

    }

    @Override
    protected String getShownPages() {
        // One-based, so pager item 0 is shown as "1".
        return String.valueOf(pager.getCurrentItem() + 1);
    }

    @Override
    protected void resetReader() {
    }

    @Override
    protected void onResume() {
        super.onResume();

        this.resumed = true;

        PPApplication.activityResumed(this);

        //Register necessary receivers
        registerReceiver(connectivityReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));

        // Runs the stop that the completed download requested, now that the activity is in front
        // again.
        if (needsReload) {
            stopIssueDownload();
        }

        // When the action bar is hidden on return, the reader goes straight back into immersive
        // mode.
        if (!folioController.isActionBarShowing()) { //Enter immersive mode
            enterImmersiveMode();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        this.resumed = false;

        PPApplication.scheduleBackgroundPause(this);

        // Must mirror the registration in onResume; see the receiver above.
        unregisterReceiver(connectivityReceiver);
    }

    @Override
    protected void onDestroy() {
        if (folio != null) {
            // Detaches this activity as a model listener before teardown so later onChanged calls
            // do not reach a destroyed activity.
            folio.removeListener(this);
        }
        super.onDestroy();
    }

    @Override
    protected void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
        // Stores the one-based page from getCurrentPage.
        bundle.putInt("pageNumber", getCurrentPage());
    }

    @Override
    public void onBackPressed() {
        // The default back action, which can finish the screen, runs only when closeOpenPanels
        // returns false.
        if (!folioController.closeOpenPanels()) {
            super.onBackPressed();
        }
    }

    @Override
    protected void openBookmarks() {
        folioController.toggleBookmarks();
    }

    @Override
    protected void openSearch() {
        folioController.toggleSearch();
    }

    @Override
    protected void openEdit() {
        folioController.showEditPopup();
    }

    @Override
    protected void openTableOfContents() {
        folioController.toggleTableOfContents();
    }

    @Override
    protected void openThumbnails() {
        folioController.toggleThumbnails();
    }

    @Override
    protected void capturePageBitmap(final ImageLoader.BitmapCallback callback) {
        try {
            // The callback gets onError when there is no adapter, no current view, or any
            // exception. Bitmap.createBitmap throws for a zero width or height, and that also ends
            // here.
            if (pagerAdapter == null) {
                callback.onError();
            } else {
                final ContentStackView stackView = pagerAdapter.getContentStack();
                if (stackView == null) {
                    callback.onError();
                } else {
                    Bitmap bmpOverlay = Bitmap.createBitmap(
                            stackView.getWidth(),
                            stackView.getHeight(),
                            Bitmap.Config.ARGB_8888
                    );
                    Canvas canvas = new Canvas(bmpOverlay);
                    Rect visibleBounds = stackView.getVisibleBounds();

                    // Clipping limits drawing to the visible part; the crop below then keeps just
                    // that part, so a 1080 by 1920 view with visible bounds (0, 100, 1080, 1800)
                    // yields a 1080 by 1700 bitmap.
                    canvas.clipRect(
                            visibleBounds.left,
                            visibleBounds.top,
                            visibleBounds.right,
                            visibleBounds.bottom
                    );
                    stackView.draw(canvas);

                    callback.onBitmap(Bitmap.createBitmap(
                            bmpOverlay,
                            visibleBounds.left,
                            visibleBounds.top,
                            visibleBounds.width(),
                            visibleBounds.height())
                    );
                }
            }
        } catch (Exception e) {
            com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
            callback.onError();
        }
    }

    private void loadContent() {
        reload(false);
    }

    /**
     * Rebuilds the controller UI, saves the issue parameters with the pager's current one-based
     * page, then asks the share helper to start the folio; with retry set, the last argument is
     * false.
     */
    public void reload(final boolean retry) {
        folioController.setupUi();

        //Get the current page so that we can reload folio at the correct position
        int currentPage = getCurrentPage();
        //Save parameters for later reload
        storeIssueParams(publicationId, issueId, tags, currentPage, publicationName, issueName, 1.4f);

        // A first load sets the pages up once the folio is there; a retry keeps those it has.
        shareHelper.startFolio(this, folio, issuePreview, purchaseReason, !retry);
    }

    /**
     * A null folio is ignored. Otherwise it stores the folio, copies its archive and cover URIs
     * for getArchiveUri and getCoverUri, refreshes the panels and rebuilds the thumbnail adapter;
     * with notify set it continues into onPanelOpened, which builds the pages.
     */
    public void setIssue(final Folio folio, boolean notify) {
        if (folio != null) {
            invalidateOptionsMenu();

            this.folio = folio;

            this.cdnUri = folio.getIssue().getCdnUri();
            this.galleryUri = folio.getIssue().getGalleryUri();
            folioController.refreshPanels();
            rebuildAdapter();

            if (notify) {
                onPanelOpened();
            }
        }
    }

    //Initializes pages
    private void setupPages() {
        // Also locks the screen to the folio's orientation when it declares one.
        int orientation = resolveOrientation();
        pagerAdapter.setFolio(folio, orientation, false);
        pagerAdapter.notifyDataSetChanged();

        String folioNumber = folio.getFolioNumber();
        folioController.setTitle(folioNumber);

        pager.setAdapter(pagerAdapter);
        // Page changes on the pager reach this activity through this listener.
        pager.addOnPageChangeListener(new PageChangeListener(this));

        int page = 0;
        try {
            // pageNumber is one-based, so page 3 from the intent becomes pager index 2.
            page = pageNumber - 1;
        } catch (Exception e) {
        }

        //Track the first page manually
        if (page == 0) {
            ContentStackData stackData = folio.getContentStacks().get(page);
            String targetUrl = getPageTitle(stackData);
            trackingHandler.trackIssuePageAction(folio.getIssue(), page + 1, targetUrl);
        }

        pager.setCurrentItem(page, false); //Go to the specified page
    }

    /*
     * Advertising
     */

    private void loadBanner() {
        //Get banner configuration and create configured banner into banner layout
        String bannerUrl = getBannerUrl();
        if (bannerUrl != null) {
            BannerParams params = new BannerParams(bannerUrl);
            if (!params.isSizeMissing()) {
                String adapter = Uri.parse(bannerUrl).getScheme();
                RelativeLayout bannerLayout = (RelativeLayout) findViewById(R.id.adv_banner_layout);
                new AdBannerLoader().forScheme(adapter).showBannerWithConfig(this, bannerLayout, bannerUrl, 5, params);
            }
        }
    }

    /**
     * Reads the banner URL from configuration; the debug check flags a missing configuration, and
     * the null check still returns null in that case.
     */
    private String getBannerUrl() {
        PPConfiguration configuration = PPConfiguration.getInstance();
        DebugChecks.assertNotNull(configuration);
        return configuration == null ? null : configuration.getConfiguration("advertising-banner-url");
    }

    /*
     * Orientation management
     */

    /*
     * Locks the device orientation to the folio's orientation, if it has one,
     * and returns the orientation to use for the pages.
     */
    private int resolveOrientation() {
        // With no folio, or a folio of any other orientation, the current configuration
        // orientation is returned and nothing is locked.
        int orientation = getResources().getConfiguration().orientation;
        if (folio != null) {
            if (folio.getOrientation() == Folio.Orientation.LANDSCAPE) {
                orientation = Configuration.ORIENTATION_LANDSCAPE;
                // The sensor variant still lets the device turn between both landscape directions.
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
            } else if (folio.getOrientation() == Folio.Orientation.PORTRAIT) {
                orientation = Configuration.ORIENTATION_PORTRAIT;
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
            }
        }
        return orientation;
    }

    //Update pager orientation and screen size on orientation change
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Without a folio, only the panel refresh below can run.
        super.onConfigurationChanged(newConfig);
        if (folio != null) {
            updateScreenHeight();
            if (pagerAdapter != null) {
                // The true flag passes the new orientation to an adapter that already holds this
                // folio, unlike the false used by setupPages.
                pagerAdapter.setFolio(folio, newConfig.orientation, true);
            }
            folioController.onConfigurationChanged(newConfig);
        }
        // Panels are refreshed only while the share helper is idle.
        if (shareHelper.isIdle()) {
            folioController.refreshPanels();
        }
    }

    //Update screen height and rebuild the thumbnail adapter
    private void updateScreenHeight() {
        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        Point size = new Point();
        // getSize fills the Point with the display size; only the height is kept.
        display.getSize(size);
        screenHeight = size.y;
        rebuildAdapter();
    }

    //Rebuild thumbnail adapter
    public void rebuildAdapter() {
        if (folio != null) {
            listAdapter = new FolioThumbnailAdapter(this, screenHeight, folio.getContentStacks(), getResources().getConfiguration().orientation);
        }
    }

    @Override
    public void onLinkOpened(final String href, final boolean isExternal, final boolean isPopup) {
        // Link handling is delegated to a fresh NavigationHandler on each call.
        new NavigationHandler(this).onLinkOpened(href, isExternal, isPopup);
    }

    //Switch to the page holding the given content stack
    public void showContentPage(ContentStackData stackData) {
        //We need to calculate position of page within folio
        int page = folio.indexOfContentStack(stackData);
        // Compares with the zero-based currentPage. When the stack is already shown, no page
        // change follows, so the pending scroll is applied directly.
        if (page != currentPage) {
            //If the page is different from the current one, change page
            pager.setCurrentItem(page, false);
        } else {
            //Otherwise show page
            pagerAdapter.applyPendingScroll();
        }
    }

    //When a page is selected
    @Override
    public void onPositionChanged(final int index, final boolean automatic) {
        // Jumps without animation, then refreshes the panels.
        pager.setCurrentItem(index, false);
        folioController.refreshPanels();
    }

    //Return the current page being displayed in the folio, one-based as the base reader takes it
    @Override
    public int getCurrentPage() {
        // Adds one to the zero-based pager item, e.g. item 4 gives page 5.
        return pager.getCurrentItem() + 1;
    }

    //Register touchListener, needed for onTouch event forwarding
    @Override
    public void setTouchListener(final TocFragment tocFragment) {
        this.touchListener = tocFragment;
        // The pager adapter gets the same fragment as its touch filter, so both paths reach it.
        pagerAdapter.setTouchFilter(touchListener);
    }

    @Override
    public void onViewerReady() {
    }

    @Override
    public void onPanelOpened() {
        // Builds the pages first; help and banner follow only after that.
        setupPages();

        //Show help once
        super.showHelpOnce();

        //Finally show banner
        loadBanner();
    }

    @Override
    public void onPanelClosed() {
        // Pages read is the folio size scaled by its percentage progress; a size of 200 at 40
        // percent gives (int) (200 * 0.4) = 80. The float division keeps progress below 100 from
        // rounding to zero.
        int totalRead = folio != null ? (int) (folio.getTotalSize() * (folio.getProgress() / 100f)) : 0;
        String userId = readerHost.getConnectionType();
        if (folio != null) {
            trackingHandler.trackIssueEventDetail(folio.getIssue(), "close", userId, String.valueOf(totalRead));
        }
        // The callback adds the issue to the issue model and clears the cache; finish is called
        // right after the hand-off.
        shareHelper.openFolio(this, folio, new Callback() {
            @Override
            public void execute() {
                if (folio != null) {
                    readerHost.getIssueModel().addIssue(folio.getIssue());
                }
                clearCache();
            }
        });
        finish();
    }

    @Override
    public boolean dispatchTouchEvent(final MotionEvent event) {
        boolean handled = super.dispatchTouchEvent(event);
        // Parsed as (not handled, or a single-finger ACTION_DOWN) and a listener present: then the
        // fragment's onTouch result is returned instead. A handled two-finger move, or any event
        // with no listener, returns the normal result.
        return (!handled || event.getActionMasked() == MotionEvent.ACTION_DOWN && event.getPointerCount() == 1) && touchListener != null ? touchListener.onTouch(null, event) : handled;
    }

    /*
     * Page navigation logic
     */

    public void showPage(int index) {
        trackingHandler.trackIssueSkip(folio.getIssue(), currentPage);
        // For a loaded issue with 10 highlighted pages, index 10 or above shows loading and
        // returns before currentPage or the history changes.
        if (folio.getIssue().isLoaded() && index > folio.getIssue().getHighlightedPages().size() - 1) {
            showLoading();
            return;
        }
        ContentStackData stackData = folio.getContentStacks().get(index);
        String targetUrl = getPageTitle(stackData);
        trackingHandler.trackIssuePageAction(folio.getIssue(), index + 1, targetUrl);

        // Taken before currentPage is overwritten; moving from 2 to 5 gives true.
        boolean forward = currentPage < index;

        // The fullpage interstitial is enabled unless configuration sets the key to false; the
        // default is "true".
        if (PPConfiguration.getInstance().getConfigurationBooleanWithDefault("advertising-interstitial-fullpage-enable-folio", "true")) {
            showFullPageInterstitial(forward);
        }

        currentPage = index;

        // The base reader takes the index one-based.
        setPageIndex(currentPage + 1);

        folioController.refreshPanels();

        int contentViewIndex = stackData.getCurrentIndex();
        // A stack already scrolled past its first view is reopened at that view through a pending
        // scroll.
        if (contentViewIndex != 0) {
            pagerAdapter.setPendingScroll(contentViewIndex, 0f);
        }

        folioController.setCurrentPage(currentPage);

        int historySize = pageHistory.size();
        // The Integer from the list is unboxed, so values are compared, not objects. With history
        // [0, 3], showing 3 again leaves it unchanged and showing 5 gives [0, 3, 5].
        if (historySize == 0 || historySize > 0 && pageHistory.get(historySize - 1) != currentPage) {
            pageHistory.add(currentPage);
        }
    }

    public void goBack() {
        // Needs at least two entries. From [0, 3, 5] it drops 5 and moves the pager to 3, the new
        // last entry, so a later showPage(3) adds nothing.
        int lastIndex = pageHistory.size();
        if (lastIndex > 1) {
            pageHistory.remove(lastIndex - 1);
            pager.setCurrentItem(pageHistory.get(lastIndex - 2));
        }
    }

    //Get specific label
    public String getPageTitle(ContentStackData stackData) {
        List<PageBounds> ranges = stackData.getRegions();
        String label = stackData.getId();
        if (ranges != null) {
            if (!ranges.isEmpty()) {
                String l = ranges.get(0).getTitle();
                if (!TextUtils.isEmpty(l)) {
                    label = l;
                }
            }
        }

        return label;
    }

    /*
     * Overlay and debug features
     */

    @Override
    public boolean dispatchKeyEvent(final KeyEvent event) {
        boolean handled = true;
        int action = event.getAction();
        int keyCode = event.getKeyCode();

        // Until the application is ready, every key follows default handling.
        if (!PPApplication.getInstance().isReady()) {
            handled = super.dispatchKeyEvent(event);
        } else {
            switch (keyCode) {
                // Both volume keys are consumed for down and up actions, since handled stays true,
                // so they never change the volume here; the toast shows the debug flag state on
                // release.
                case KeyEvent.KEYCODE_VOLUME_DOWN:
                    if (action == KeyEvent.ACTION_UP) {
                        Toast.makeText(this, "Overlay debug: " + PPApplication.enabled, Toast.LENGTH_SHORT).show();
                    }
                    break;
                case KeyEvent.KEYCODE_VOLUME_UP:
                    if (action == KeyEvent.ACTION_UP) {
                        // Flips the application-wide overlay debug flag and has the adapter
                        // rebuild its pages so the change shows at once.
                        PPApplication.enabled = !PPApplication.enabled;
                        if (pagerAdapter != null) {
                            pagerAdapter.notifyDataSetChanged();
                        }
                        Toast.makeText(this, "Overlay debug: " + PPApplication.enabled, Toast.LENGTH_SHORT).show();
                    }
                    break;
                default:
                    handled = super.dispatchKeyEvent(event);
                    break;
            }
        }

        return handled;
    }

    /*
     * Lifecycle management
     */

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only result code 42 is handled, and it reads the "progress" extra, default 0, from data,
        // which must then be non-null.
        switch (resultCode) {
            case 42:
                PPApplication.getInstance().setOrientation(data.getIntExtra("progress", 0));
                break;
            default:
                break;
        }
    }

    //Callback from model
    @Override
    public void onChanged(String event) {
        // Any model event first applies a pending scroll; folio must be set here because its
        // progress is read next.
        if (pagerAdapter != null) {
            pagerAdapter.applyPendingScroll();
        }
        int progress = folio.getProgress();
        switch (event) {
            case "DownloadProgress":
                // Divides the total size by 1024 × 1024, so 5,242,880 becomes 5.0.
                float currentSize = folio.getTotalSize() / 1048576f;
                folioController.updateDownloadProgress(progress, currentSize);
                folioController.refreshPanels();
                break;
            case "AlreadyDownloaded":
                folioController.updateDownloadStatus(progress);
                // Only a complete download reopens the issue and requests the stop, also flagging
                // needsReload for the next onResume.
                if (progress == 100) {
                    needsReload = true;
                    showIssue(folio.getIssue(), "folio");
                    stopIssueDownload();
                }
                folioController.refreshPanels();
                break;
            default:
                break;
        }
    }

    @Override
    public int getPageCount() {
        // Counts every content stack, hidden ones included, unlike getIssueCount.
        return folio.getContentStacks().size();
    }

    @Override
    public Object getPageBlock(int pagePosition) {
        return folio.getContentStacks().get(pagePosition);
    }

    @Override
    public Uri getPageImageUri(int pagePosition) {
        Uri imageUri = null;

        if (folio != null) {
            List<ContentStackData> pagesList = folio.getContentStacks();
            // An index at or past the end gives null rather than throwing.
            if (pagesList != null && pagesList.size() > pagePosition) {
                imageUri = pagesList.get(pagePosition).getTocUri();
            }
        }

        return imageUri;
    }

    //Get page number
    @Override
    public String getPageNumber(int pagePosition) {
        List<PageBounds> ranges = folio.getContentStacks().get(pagePosition).getRegions();
        // The first region's number, or an empty string when the stack has no regions.
        return (ranges != null && !ranges.isEmpty()) ? ranges.get(0).getNumber() : "";
    }

    @Override
    public String getPageName(int pagePosition) {
        if (folio == null) {
            return "";
        }
        List<PageBounds> ranges = folio.getContentStacks().get(pagePosition).getRegions();
        return (ranges != null && !ranges.isEmpty()) ? ranges.get(0).getName() : "";
    }

    //Get page title
    @Override
    public String getPageTitle(int pagePosition) {
        if (folio == null) {
            return "";
        }
        List<PageBounds> ranges = folio.getContentStacks().get(pagePosition).getRegions();
        return (ranges != null && !ranges.isEmpty()) ? ranges.get(0).getTitle() : "";
    }

    //Get page label
    @Override
    public String getPageLabel(int pagePosition) {
        if (folio == null) {
            return null;
        }
        List<PageBounds> ranges = folio.getContentStacks().get(pagePosition).getRegions();
        String label = (ranges != null && !ranges.isEmpty()) ? ranges.get(0).getLabel() : null;
        // Upper-cases the first region's label; a missing label stays null.
        return label != null ? label.toUpperCase() : null;
    }

    @Override
    public Uri getPageThumbUri(int pagePosition) {
        // Uri.EMPTY is returned when no asset matches the current orientation or it has no
        // scrubber rendition.
        Uri imageUri = Uri.EMPTY;
        ContentStackData stackData = folio.getContentStacks().get(pagePosition);

        List<AssetData> assets = stackData.getAssets();
        if (assets != null && assets.size() > 0) {
            AssetData asset = findAssetForOrientation(assets);
            if (asset != null) {
                // Takes the first rendition of the scrubber kind.
                ContentResource resource = XmlUtils.findFirstOfKind(asset.getRenditions(), Folio.ViewType.SCRUBBER);
                if (resource != null) {
                    imageUri = resource.getSourceUri();
                }
            }
        }
        return imageUri;
    }

    private AssetData findAssetForOrientation(List<AssetData> assets) {
        for (AssetData assetData : assets) {
            // Picks the first asset whose landscape flag matches the current configuration; on a
            // portrait device that is the first asset that is not landscape.
            if (assetData.isLandscape() == (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)) {
                return assetData;
            }
        }
        return null;
    }

    /*
     * Convert from content data to page data
     */

    @Override
    public int getPageWidth(int pagePosition) {
        // Maps a position among visible pages to its index in the full stack list. With stacks A
        // (hidden), B and C, position 0 is B and yields 1.
        return indexOfPage(listPages(folio).get(pagePosition));
    }

    //Index of the content stack with the same identifier, or 0
    private int indexOfPage(ContentStackData stackData) {
        List<ContentStackData> stacks = folio.getContentStacks();

        for (ContentStackData cp : stacks) {
            // Matching is by id, returning the first stack with that id; with no match the result
            // is 0, the same as the first stack.
            if (cp.getId().equals(stackData.getId())) {
                return stacks.indexOf(cp);
            }
        }
        return 0;
    }

    @Override
    public int getIssueCount() {
        // Counts only the visible pages from listPages.
        return listPages(folio).size();
    }

    @Override
    public Object getPageData(int pageNumber) {
        // The index counts visible pages, not all stacks.
        return listPages(folio).get(pageNumber);
    }

    //Content stacks whose first page bounds are not hidden
    private List<ContentStackData> listPages(Folio folio) {
        // Keeps stacks whose first region is not hidden; stacks without regions are dropped, and a
        // null folio yields an empty list.
        List<ContentStackData> result = new ArrayList<>();
        List<ContentStackData> stacks = new ArrayList<>();
        if (folio != null) {
            stacks = folio.getContentStacks();
        }
        for (int i = 0; i < stacks.size(); i++) {
            ContentStackData s = stacks.get(i);
            List<PageBounds> pages = s.getRegions();
            if (pages != null && !pages.isEmpty()) {
                if (!pages.get(0).isHidden()) {
                    result.add(s);
                }
            }
        }
        return result;
    }

    @Override
    public Uri getPageLinkUri(int pageNumber) {
        List<ContentStackData> stacks = folio != null ? folio.getContentStacks() : null;
        // Unlike getPageData, this indexes all content stacks.
        return stacks != null ? stacks.get(pageNumber).getTocUri() : null;
    }

    @Override
    public String getPageHtml(int pageNumber) {
        // Both this and getPageText index visible pages through getPageData.
        ContentStackData stackData = (ContentStackData) getPageData(pageNumber);
        if (stackData != null) {
            List<PageBounds> pageBounds = stackData.getRegions();
            // Gives the first region's name, or an empty string.
            return pageBounds != null && !pageBounds.isEmpty() ? pageBounds.get(0).getName() : "";
        }
        return "";
    }

    @Override
    public String getPageText(int pageNumber) {
        ContentStackData stackData = (ContentStackData) getPageData(pageNumber);
        if (stackData != null) {
            List<PageBounds> pageBounds = stackData.getRegions();
            return (pageBounds != null && !pageBounds.isEmpty()) ? pageBounds.get(0).getTitle() : "";
        }
        return "";
    }

    public String getPublicationId() {
        return publicationId;
    }

    @Override
    public String getIssueName() {
        return issueId;
    }

    @Override
    public Uri getArchiveUri() {
        return cdnUri;
    }

    @Override
    public Uri getCoverUri() {
        return galleryUri;
    }

    @Override
    public PPIssue getIssue() {
        return folio == null ? null : folio.getIssue();
    }

    @Override
    protected boolean isSameIssue(String publicatioId, String issueId, boolean forcePreview) {
        return false;
    }

    @Override
    protected void clearIssueState() {
    }

    @Override
    public void openIssue(String publicationId, String issueId, int page, String title, boolean forcePreview, int[] tags) {
        // Must run before folio is cleared, because clearBitmapCache returns early when folio is
        // null.
        clearBitmapCache();
        folio = null;

        this.publicationId = publicationId;
        this.issueId = issueId;
        this.issuePreview = forcePreview;
        this.tags = tags;

        // Starts a fresh load with the new parameters, not a retry.
        reload(false);
    }

    private void clearBitmapCache() {
        //Remove the cached bitmaps of all assets
        if (folio == null) {
            return;
        }
        // Uses the pager adapter's cache, so pagerAdapter must exist whenever a folio is set.
        BitmapCache cache = pagerAdapter.getCache();
        List<ContentStackData> oldStacks = folio.getContentStacks();
        for (ContentStackData stack : oldStacks) {
            List<AssetData> assets = stack.getAssets();
            for (int i = 0; i < assets.size(); i++) {
                // Entries are evicted by each asset's source, for every asset of every stack.
                cache.removeBitmap(assets.get(i).getSource());
            }
        }
    }

    @Override
    public ReaderSession getViewerDelegate() {
        return folioController;
    }

    @Override
    public BaseAdapter createPageAdapter() {
        return listAdapter;
    }

    @Override
    public void onResult(AdvertisingController advertising) {
    }

    @Override
    public Activity getActivity() {
        return this;
    }

    /**
     * This and the getters below return fields under other names: publicationId as the title,
     * publicationName as the subtitle, purchaseReason as the publication title and issueName as
     * the language.
     */
    @Override
    public String getCurrentTitle() {
        return publicationId;
    }

    @Override
    public String getSubtitle() {
        return publicationName;
    }

    @Override
    protected String getIssueTitle() {
        return "folio";
    }

    @Override
    public IssueContent getReaderState() {
        return this;
    }

    @Override
    public String getCoverName() {
        // The options menu asks for the bookmark of the current page before the folio is loaded.
        return folio == null ? null : folio.getIssue().getArchiveUrl();
    }

    @Override
    public String getPublicationTitle() {
        return purchaseReason;
    }

    /**
     * Zero-based, unlike getCurrentPage.
     */
    @Override
    public int getCurrentPosition() {
        return currentPage;
    }

    @Override
    public List<IdentifiedItem> getIssues() {
        // A new empty list on each call.
        List<IdentifiedItem> result = new ArrayList<>();

        return result;
    }

    public int[] getTags() {
        return tags;
    }

    public boolean isReaderResumed() {
        return resumed;
    }

    @Override
    public boolean isActive() {
        // Unboxes issuePreview, which onCreate sets from getBooleanExtra with a false default.
        return issuePreview;
    }

    @Override
    public String getLanguage() {
        return issueName;
    }

    public ContentStackData findPage(String href) {
        return folio.findContentStack(href);
    }

    //Scroll the stack that is shown next to the given page of it, at the given offset within that page
    public void scrollToPage(int page, float offset) {
        // Stored as pending in the adapter and applied later, for example on the next model change
        // or showContentPage on the same page.
        pagerAdapter.setPendingScroll(page, offset);
    }

    public ContentStackData getPageAt(int pagePosition) {
        List<ContentStackData> contentList = folio.getContentStacks();
        // Returns null for an index at or past the end.
        return contentList != null && contentList.size() > pagePosition ?
                contentList.get(pagePosition) : null;
    }

    public void setProgress(int progress, float total) {
        // Forwards the values to the controller unchanged, without refreshing the panels as
        // onChanged does.
        folioController.updateDownloadProgress(progress, total);
    }
}
