/*
 * Base screen for reading one issue, left abstract so subclasses supply the page fragments, the
 * slider fragment, the publication name and the content loading. onCreate takes the publication
 * and issue ids, tags, page, cover URI and preview flag from saved state or the launch intent,
 * then loadIssue resolves the issue through the injected loader. An archived issue goes to
 * showIssuePages; otherwise a DownloadFragment cover is shown, and that fragment's
 * onDownloadComplete later calls showIssuePages as well. The options menu stays empty until pages
 * are loaded. Page changes, pauses and downloads are reported to the injected tracker.
 */
package com.ralsavia.hpubreader.parser.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.Toast;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.ralsavia.hpubreader.HpubReaderInjector;
import com.ralsavia.hpubreader.R;
import com.ralsavia.hpubreader.parser.HpubUtils;
import com.ralsavia.hpubreader.reader.fragments.BaseReaderFragment;
import com.ralsavia.hpubreader.reader.fragments.DownloadFragment;
import com.ralsavia.hpubreader.reader.fragments.PageNavigationFragment;
import com.ralsavia.hpubreader.reader.fragments.PageSliderFragment;
import com.ralsavia.hpubreader.reader.toolbar.ToolbarAutoHider;
import com.ralsavia.hpubreader.parser.exception.ParseFailedException;
import com.ralsavia.paperlitcore.configuration.AppConfiguration;
import com.ralsavia.paperlitcore.configuration.ToolbarCommand;
import com.ralsavia.reader.BaseReader;
import com.ralsavia.reader.PPApplication;
import com.ralsavia.reader.ReaderHost;
import com.ralsavia.reader.interfaces.ReadyCallback;
import com.ralsavia.reader.executor.SafeTaskExecutor;
import com.ralsavia.reader.fragment.dialogs.LoadingDialog;
import com.ralsavia.reader.callbacks.UrlOpenHandler;
import com.ralsavia.reader.model.ImageLoader;
import com.ralsavia.reader.model.ResultCallback;
import com.ralsavia.reader.model.favorites.FavoriteItem;
import com.ralsavia.reader.model.favorites.store.FavoriteStore;
import com.ralsavia.reader.model.issue.IssueBuilder;
import com.ralsavia.reader.model.issue.PPIssue;
import com.ralsavia.reader.model.remotearchive.IssueArchive;
import com.ralsavia.reader.support.RalsaviaUtilities;
import com.ralsavia.reader.support.ReaderCallbacks;
import com.ralsavia.reader.support.SettingsHost;
import com.ralsavia.reader.download.cache.CacheCallback;
import com.ralsavia.reader.download.cache.PageCache;
import com.ralsavia.reader.tracking.EventTracker;
import com.ralsavia.readers.bookmark.BookmarksFragment;
import com.ralsavia.readers.ui.TocFragment;

import java.io.File;
import java.util.List;

/**
 * Implements the listener interfaces of the download, reader, page-navigation and slider
 * fragments, so those fragments report downloads, attach and detach events, page changes and
 * slider selections back through the overrides below.
 */
public abstract class ReaderActivity extends AppCompatActivity implements DownloadFragment.DownloadFragmentListener,
        BaseReaderFragment.BaseReaderFragmentListener, PageNavigationFragment.PageNavigationListener, PageSliderFragment.PageSliderListener, BaseReader, SettingsHost {

    public static final String TAG = ReaderActivity.class.getSimpleName();
    /**
     * These launch parameters are filled in onCreate and written back in onSaveInstanceState.
     * getStringExtra and Bundle.getString return null for a missing key, so the "" defaults can
     * become null.
     */
    protected String coverImageUri = "";
    /**
     * Set true only in showIssuePages' onLoaded; until then onCreateOptionsMenu inflates nothing.
     */
    protected boolean contentReady = false;
    protected String issueId = "";
    /**
     * May be null when no tags were passed; it goes unchanged to issueLoader.withIdentifiers.
     */
    protected int[] tags = null;
    protected boolean issuePreview = false;
    /**
     * Holds one more than the index last passed to onPageChanged, and is 0 before any page change.
     */
    protected int pageNumber = 0;
    protected String pageTitle = "";
    protected String publicationId = "";
    /**
     * Assigned by ReaderActivityInjector's static setters; used from onCreate onward.
     */
    protected IssueBuilder issueLoader;
    protected PPIssue issue;
    protected ReaderCallbacks downloader;
    protected IssueArchive contentStore;
    protected FavoriteStore issueCache;
    protected com.ralsavia.reader.callbacks.ReaderCallbacks shareHandler;
    AppConfiguration toolbarConfig;
    EventTracker readingTracker;
    UrlOpenHandler exitHandler;
    SafeTaskExecutor backgroundExecutor;
    protected FavoriteItem currentBookmark;
    /**
     * Maps each toolbar command's menu item id, which is its index in the command list, to that
     * command's URL for onOptionsItemSelected.
     */
    private SparseArray<String> menuCommandIds = new SparseArray<>();
    private Toolbar toolbar;
    private BookmarksFragment bookmarksFragment;
    private ReadyCallback bookmarksController;

    /**
     * Called by showPagesOrCover each time the slider overlay is added; it must return a new
     * fragment.
     */
    public abstract PageSliderFragment createReaderFragment();

    /**
     * Called by showIssuePages once content has loaded, to fill the content frame.
     */
    public abstract PageNavigationFragment createPagesFragment();

    /**
     * Part of the favorite URI built in updateBookmarkIcon.
     */
    public abstract String getPublicationName();

    /**
     * Must end in exactly one of callback.onLoaded or callback.onFallback; throwing
     * ParseFailedException instead makes showIssuePages show the cover.
     */
    public abstract void loadIssueContent(LoadCallback callback) throws ParseFailedException;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Injection runs before any code below reads the injected fields, such as issueLoader in
        // loadIssue.
        HpubReaderInjector.inject(this);

        //prevent screen timeout while reading
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        setContentView(R.layout.activity_reader);

        setupToolbar();

        // Saved state takes precedence over the intent. The keys match those written by
        // createIntent and onSaveInstanceState.
        if (savedInstanceState != null) {
            publicationId = savedInstanceState.getString("READER_INTENT_PUBLICATION_ID");
            issueId = savedInstanceState.getString("READER_INTENT_ISSUE_ID");
            tags = savedInstanceState.getIntArray("READER_INTENT_TAGS");
            pageNumber = savedInstanceState.getInt("READER_INTENT_PAGE_NUMBER", 0);
            coverImageUri = savedInstanceState.getString("READER_INTENT_COVER_IMAGE_URI");
            issuePreview = savedInstanceState.getBoolean("READER_INTENT_ISSUE_PREVIEW", false);
        } else {

            Intent intent = getIntent();
            if (intent != null) {
                publicationId = intent.getStringExtra("READER_INTENT_PUBLICATION_ID");
                issueId = intent.getStringExtra("READER_INTENT_ISSUE_ID");
                tags = intent.getIntArrayExtra("READER_INTENT_TAGS");
                pageNumber = intent.getIntExtra("READER_INTENT_PAGE_NUMBER", 0);
                coverImageUri = intent.getStringExtra("READER_INTENT_COVER_IMAGE_URI");
                issuePreview = intent.getBooleanExtra("READER_INTENT_ISSUE_PREVIEW", false);
            }
        }

        // The bookmarks fragment comes from the layout and may be null; every later use checks for
        // that.
        bookmarksFragment = (BookmarksFragment) getSupportFragmentManager().findFragmentById(com.ralsavia.readers.R.id.bookmarks_fragment);


        // Only a first creation loads the issue; after a recreation the FragmentManager restores
        // the fragments already added. The issue field is assigned only inside loadIssue's
        // callback.
        if (savedInstanceState == null) {
            loadIssue();
        }

        // Needs toolbar, set by setupToolbar, and bookmarksFragment, found above.
        setupBookmarks();
    }


    /**
     * No READER_INTENT_ISSUE_PREVIEW extra is written here, so onCreate reads false for intents
     * built by this method.
     */
    protected static Intent createIntent(Context context, Class targetActivity, String publicationId, String issueId, int pageNumber, String coverImageUri, int tags[]) {
        Intent intent = new Intent(context, targetActivity);
        intent.putExtra("READER_INTENT_PUBLICATION_ID", publicationId);
        intent.putExtra("READER_INTENT_ISSUE_ID", issueId);
        intent.putExtra("READER_INTENT_TAGS", tags);
        intent.putExtra("READER_INTENT_PAGE_NUMBER", pageNumber);
        intent.putExtra("READER_INTENT_COVER_IMAGE_URI", coverImageUri);

        return intent;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs each time the screen returns: WebView timers restart, the menu is rebuilt, the
        // downloader is notified, and any loading dialog left from sharing is closed.
        PPApplication.activityResumed(this);
        resumeWebViews();
        supportInvalidateOptionsMenu();
        resumeDownload();
        dismissLoadingDialog();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Built from the stored ids rather than the loaded issue, so this also works while issue
        // is still null.
        PPIssue currentIssue = new PPIssue(publicationId, issueId);
        readingTracker.trackIssuePage(currentIssue, pageNumber);

        PPApplication.scheduleBackgroundPause(this);

    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("READER_INTENT_PUBLICATION_ID", publicationId);
        outState.putString("READER_INTENT_ISSUE_ID", issueId);
        outState.putIntArray("READER_INTENT_TAGS", tags);
        outState.putInt("READER_INTENT_PAGE_NUMBER", pageNumber);
        outState.putString("READER_INTENT_COVER_IMAGE_URI", coverImageUri);
        outState.putBoolean("READER_INTENT_ISSUE_PREVIEW", issuePreview);
    }

    @Override
    public int getCurrentPosition() {
        return this.pageNumber;
    }

    public PPIssue getIssue() {
        return issue;
    }

    @Override
    public boolean isActive() {
        // Reports the preview flag read at launch.
        return issuePreview;
    }

    @Override
    public void onBackPressed() {
        // Back first closes the slider overlay, then the bookmarks panel; only when neither is
        // shown does the default handling run.
        if (hasReaderFragment()) {
            showPagesOrCover();
        } else if (bookmarksFragment != null && bookmarksFragment.isShown()) {
            bookmarksFragment.hide();
        } else {
            super.onBackPressed();
        }
        // Runs after every back press, including one that finishes the activity, and cancels any
        // download in the DownloadFragment.
        dismissHint();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        // The menu is built only after content is ready and while no slider fragment is shown.
        // Returning true still shows the menu, which may be empty.
        if (contentReady && findReaderFragment() == null) {
            inflater.inflate(R.menu.menu_reader, menu);
            // Order matters: commands are appended after the inflated items, so items 0 and 1 stay
            // the bookmark and share entries, and tinting runs last so it covers the icons set
            // just before it.
            addToolbarCommands(menu);
            updateBookmarkIcon(menu);
            setupShareIcon(menu);
            tintMenuIcons(menu);
        }
        return true;
    }

    @Override
    public void onDownloadComplete() {
        // Reports the completed download on a background thread, then loads the pages in place of
        // the cover.
        recordReadPage();
        showIssuePages();
    }

    @Override
    public void onFragmentAttached() {
        // The menu depends on whether the slider fragment is present, so it is rebuilt on each
        // attach and detach.
        invalidateOptionsMenu();
    }

    @Override
    public void onFragmentDetached() {
        invalidateOptionsMenu();
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        super.onOptionsItemSelected(item);
        int id = item.getItemId();
        // Yields null for the inflated bookmark and share items. Whenever exitHandler answers true
        // for this id's URL, the activity finishes instead of handling the item.
        String url = menuCommandIds.get(id);
        if (exitHandler.shouldOpenUrl(this, url)) {
            finish();
        } else {
            Log.d(TAG, "action=" + item.getTitle());
            if (id == R.id.action_bookmark) {
                toggleBookmark();
            } else if (id == R.id.action_share) {
                shareCurrentPage();
            }
        }
        return true;
    }

    @Override
    public void onPageChanged(int pageNumber, String title) {
        // The incoming index is shifted by one, so index 0 is stored as page 1.
        pageNumber += 1;
        // Called before the field below is updated, so inside recordPageView pageNumber still
        // holds the previous page.
        recordPageView(pageNumber);
        this.pageNumber = pageNumber;
        this.pageTitle = title;
        // Rebuilds the menu so the bookmark icon matches the new page.
        invalidateOptionsMenu();
    }

    @Override
    public boolean canNavigateBack() {
        return false;
    }

    @Override
    public void onSliderPageSelected(int position) {
        PageNavigationFragment pagesFragment = getPagesFragment();
        if (pagesFragment != null) {
            pagesFragment.goToPage(position);
        }
        // The slider is shown at this point, so this call removes it after navigating.
        showPagesOrCover();
    }

    public PageNavigationFragment getPagesFragment() {
        FragmentManager fm = getSupportFragmentManager();
        PageNavigationFragment pagesFragment = (PageNavigationFragment) fm.findFragmentByTag(PageNavigationFragment.TAG);
        return pagesFragment;
    }

    public void shareCurrentPage() {
        // Sharing needs a loaded issue; without one the menu action does nothing.
        if (issue != null && pageNumber >= 0) {
            //start loading
            showLoadingDialog();

            //get page bitmap
            captureViewBitmap(new ImageLoader.BitmapCallback() {

                @Override
                public void onBitmap(Bitmap b) {

                    dismissLoadingDialog();

                    String playstoreUrl = RalsaviaUtilities.getPlayStoreUrl(ReaderActivity.this);
                    // The text carries the stored page number, the issue's download URL and the
                    // store link from RalsaviaUtilities.
                    String message = "Page " + pageNumber + " from issue " + issue.getDownloadUrl()
                            + ", " + playstoreUrl;

                    Intent share = new Intent(Intent.ACTION_SEND);
                    share.putExtra(Intent.EXTRA_TEXT, message); // Add text. Always.

                    share.setType("*/*");
                    // Stores the captured bitmap in the shared image store and returns its content
                    // URI as a string, which is attached as the stream.
                    String pathofBmp = MediaStore.Images.Media.insertImage(ReaderActivity.this.getContentResolver(),
                            b, "title", null);
                    Uri bmpUri = Uri.parse(pathofBmp);
                    share.putExtra(Intent.EXTRA_STREAM, bmpUri);

                    share.setType("*/*");

                    startActivity(Intent.createChooser(share, (getResources().getText(R.string.sp_share))));

                }

                @Override
                public void onError() {
                    dismissLoadingDialog();
                    Toast.makeText(ReaderActivity.this, "Impossible to share", Toast.LENGTH_LONG).show();
                }
            });

        }
    }

    public void showIssueDetails() {
        if (shareHandler != null) {
            shareHandler.onIssueSelected(this, issue);
        }
    }

    /**
     * Toggles the slider overlay: it is removed if found by tag, or else a new one is added under
     * the tag findReaderFragment searches.
     */
    public void showPagesOrCover() {
        if (hasReaderFragment()) {
            removeFragment(findReaderFragment());
        } else {
            Fragment readerFragment = createReaderFragment();
            addToContentFrame(readerFragment, PageSliderFragment.TAG);
        }
    }

    /**
     * Asks the controller created in setupBookmarks to refresh; before setupBookmarks runs this
     * does nothing.
     */
    public void updateBookmarks() {
        if (bookmarksController != null) {
            bookmarksController.onReady();
        }
    }

    protected void resumeDownload() {
        // Delegates to downloader.onDismiss. It is called on every resume and again right after
        // content loads.
        downloader.onDismiss();
    }

    protected void captureViewBitmap(ImageLoader.BitmapCallback callback) {
        try {
            PageNavigationFragment pagesFragment = getPagesFragment();
            // The callback runs synchronously on the calling thread. Bitmap.createBitmap throws
            // for a zero width or height, for example on a view not yet laid out, and the catch
            // below turns that into onError.
            if (pagesFragment != null && pagesFragment.getView() != null) {
                View v1 = getPagesFragment().getView();
                Bitmap b = Bitmap.createBitmap(v1.getWidth(), v1.getHeight(), Bitmap.Config.ARGB_8888);
                v1.draw(new Canvas(b));
                callback.onBitmap(b);
            } else {
                callback.onError();
            }
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
            callback.onError();
        }
    }

    protected void startDownload(PPIssue issue) {
        // Hands the issue to the downloader with the "hpub" type and this activity as context and
        // listener.
        downloader.onIssueOpen(this, issue, "hpub", this);
    }


    protected void loadIssue() {
        // The builder is configured before downloadNotifying starts, with the preview flag passed
        // as the purchased setting.
        issueLoader.withIdentifiers(publicationId, issueId, tags)
                .withPurchased(issuePreview);
        issueLoader.downloadNotifying(new CacheCallback() {

                                          @Override
                                          public void onFailure(Exception e) {
                                              // The read-issue event is tracked on failure as
                                              // well, when an issue has already been set.
                                              if (issue != null) {
                                                  recordReadIssue();
                                              }
                                              super.onFailure(e);
                                          }

                                          @Override
                                          public void onIssueReady(PPIssue loadedIssue) {
                                              super.onIssueReady(loadedIssue);
                                              Log.d(TAG, "onIssueLoaded: " + "issueId=" + loadedIssue.getIssueId());
                                              // Stored before the archive check so showIssuePages
                                              // and showIssueCover can use it.
                                              issue = loadedIssue;

                                              contentStore.checkIssueArchived(publicationId, issueId,
                                                      new ResultCallback<Boolean>() {
                                                          @Override
                                                          public void onResult(Boolean result) {
                                                              // An archived issue goes straight to its pages;
                                                              // otherwise the cover with its download UI is shown.
                                                              if (result) {
                                                                  showIssuePages();
                                                              } else {
                                                                  showIssueCover();
                                                              }
                                                          }
                                                      });
                                          }
                                      },
                false);
    }

    /**
     * commit throws IllegalStateException once state has been saved; the exception is swallowed,
     * so the fragment is then simply not added.
     */
    private void addToContentFrame(Fragment fragment, String id) {
        try {
            getSupportFragmentManager()
                    .beginTransaction()
                    .add(R.id.content_frame, fragment, id)
                    .commit();
        } catch (IllegalStateException e) {
        }
    }

    private void setTouchListener(View.OnTouchListener listener, int resId) {
        View athView = findViewById(resId);
        if (athView != null) {
            athView.setOnTouchListener(listener);
            // Clears any click listener so only the touch listener reacts on this view.
            athView.setOnClickListener(null);
        }
    }

    private void registerIssueView() {
        //register issue view
        contentStore.addIssue(issue);
    }

    private void dismissHint() {
        // The download fragment is found by its tag and its download cancelled; without one
        // nothing happens.
        Fragment hint = getSupportFragmentManager().findFragmentByTag(DownloadFragment.TAG);
        if (hint != null) {
            ((DownloadFragment) hint).cancelDownload();
        }
    }

    private void resumeWebViews() {
        PPApplication.postToMain(new Runnable() {
            @Override
            public void run() {

                // WebView timers are process-wide, any instance resumes them
                WebView webView = new WebView(ReaderActivity.this);
                webView.resumeTimers();
            }
        });
    }

    private boolean hasReaderFragment() {
        return findReaderFragment() != null;
    }

    private void showIssuePages() {
        try {
            // Either outcome of the subclass loader is handled: onLoaded shows the pages, and
            // onFallback shows the cover.
            loadIssueContent(new LoadCallback() {

                @Override
                public void onFallback() {
                    showIssueCover();
                }

                @Override
                public void onLoaded() {
                    // Pages replace whatever fills the content frame, cover included. The issue is
                    // then registered, published to the application and passed to the downloader,
                    // and contentReady is set last.
                    replaceFragment(R.id.content_frame, createPagesFragment(), PageNavigationFragment.TAG);
                    registerIssueView();

                    ((ReaderHost) getApplication()).setIssue(issue);

                    startDownload(issue);
                    resumeDownload();
                    contentReady = true;
                }

            });
        } catch (ParseFailedException e) {
            ThrowableExtension.printStackTrace(e);
            // A parse failure falls back to the cover, the same as onFallback.
            showIssueCover();
        }
    }

    private PageSliderFragment findReaderFragment() {
        FragmentManager fm = getSupportFragmentManager();
        PageSliderFragment readerFragment = (PageSliderFragment) fm.findFragmentByTag(PageSliderFragment.TAG);
        return readerFragment;
    }

    private void removeFragment(Fragment frag) {
        try {
            getSupportFragmentManager().beginTransaction()
                    .remove(frag)
                    .commit();
        } catch (IllegalStateException e) {
        }
    }

    private void dismissLoadingDialog() {
        FragmentManager fm = getSupportFragmentManager();
        Fragment end = fm.findFragmentByTag("loading_dialog");
        if (end != null) {
            ((DialogFragment) end).dismiss();
        }
    }

    private void replaceFragment(final int viewResourceId, Fragment fragment, final String tag) {
        try {
            getSupportFragmentManager().beginTransaction()
                    .replace(viewResourceId, fragment, tag)
                    .commit();
        } catch (IllegalStateException e) {
        }
    }

    private void setMenuIcon(MenuItem item, int resId) {
        // A positive resource id shows and enables the item with that icon; any other value hides
        // and disables it.
        if (resId > 0) {
            item.setVisible(true);
            item.setEnabled(true);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // From Lollipop on, the drawable is resolved against the activity theme.
                item.setIcon(getResources().getDrawable(resId, this.getTheme()));
            } else {
                item.setIcon(getResources().getDrawable(resId));
            }
        } else {
            item.setVisible(false);
            item.setEnabled(false);
        }
    }

    private void setupToolbar() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();


        if (actionBar != null) {
            // The title is hidden, and the navigation icon routes through onBackPressed, so
            // toolbar back follows the same three-step order.
            actionBar.setDisplayShowTitleEnabled(false);
        }

        toolbar.setNavigationIcon(R.drawable.ic_back);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    private void addToolbarCommands(Menu menu) {
        List<ToolbarCommand> commands = toolbarConfig.getReaderCommands();
        // Item ids are list positions, so disabled commands leave gaps: with commands [A disabled,
        // B enabled], B gets id 1.
        for (int i = 0; i < commands.size(); i++) {
            final ToolbarCommand command = commands.get(i);
            if (command.isEnabled()) {
                try {

                    final MenuItem menuItem = menu.add(0, i, 0, command.getTitle());
                    menuCommandIds.put(menuItem.getItemId(), command.getUrl());

                    if (!TextUtils.isEmpty(command.getIconUrl())) {

                        // The icon bitmap is fetched on the executor thread and applied to the
                        // menu item back on the main thread.
                        backgroundExecutor.executeTask(new Runnable() {

                            @Override
                            public void run() {
                                final Bitmap bitmap = PPApplication.getInstance().loadBitmap(command.getIconUrl());

                                PPApplication.postToMain(new Runnable() {

                                    @Override
                                    public void run() {
                                        BitmapDrawable b = new BitmapDrawable(getResources(), bitmap);
                                        menuItem.setIcon(b);
                                    }
                                });
                            }
                        });
                    }

                    android.support.v4.view.MenuItemCompat.setShowAsAction(menuItem,
                            MenuItem.SHOW_AS_ACTION_IF_ROOM);
                } catch (Exception e) {
                    ThrowableExtension.printStackTrace(e);
                }
            }
        }
    }

    private void setupBookmarks() {
        // The auto-hider built from the toolbar and the bookmarks fragment becomes the controller
        // that updateBookmarks notifies.
        bookmarksController = new ToolbarAutoHider(toolbar, bookmarksFragment);

        TocFragment tocFragment = new TocFragment(this, bookmarksController);
        setTouchListener(tocFragment, com.ralsavia.readers.R.id.reader_bookmarks_empty_space);

        String autoHide = "bottom";
        // autoHide is fixed to "bottom", so only the bottom touch area receives the listener.
        switch (autoHide) {
            case "top":
                setTouchListener(tocFragment, R.id.ui_touch_area_top);
                break;

            case "bottom":
                setTouchListener(tocFragment, R.id.ui_touch_area_bottom);
                break;
        }
    }

    private void showIssueCover() {
        PageCache cache = PageCache.getInstance();
        // The cover fragment gets the issue's files directory from PageCache and the cover URI
        // given at launch, and replaces the content frame.
        String issueRoot = cache.getIssueFilesDir(issue);
        DownloadFragment fragment = DownloadFragment.newInstance(issue, issueRoot, coverImageUri);
        replaceFragment(R.id.content_frame, fragment, DownloadFragment.TAG);
    }

    private void showLoadingDialog() {
        DialogFragment fragment = new LoadingDialog();
        fragment.show(getSupportFragmentManager(), "loading_dialog");
        // Shown now, not on the next round of the main loop: the page's capture may call back, and
        // dismiss it, at once.
        getSupportFragmentManager().executePendingTransactions();
    }

    private void toggleBookmark() {
        if (bookmarksFragment != null) {
            if (bookmarksFragment.isShown()) {
                bookmarksFragment.hide();
            } else {
                bookmarksFragment.show();
            }
        }
    }

    private void recordReadIssue() {

        Runnable task = new Runnable() {
            @Override
            public void run() {
                // The connection type is passed as the user argument of the tracking call.
                String userId = PPApplication.getInstance().getConnectionType();
                readingTracker.trackIssueEvent(issue, issue.getTagline(), userId);
            }
        };
        // Each call starts a new thread, and the issue field is read on that thread.
        new Thread(task)
                .start();
    }

    private void recordReadPage() {

        Runnable task = new Runnable() {

            @Override
            public void run() {

                String userId = PPApplication.getInstance().getConnectionType();
                PageCache cache = PageCache.getInstance();
                // The byte size reported is the cached content length for the issue's tagline.
                int sizeBytes = RalsaviaUtilities.getContentLength(cache, issue.getTagline());

                readingTracker.trackIssuePageAction(issue, sizeBytes, userId);
            }
        };
        new Thread(task)
                .start();

    }

    private void recordPageView(int pageNr) {
        PPIssue currentIssue = new PPIssue(publicationId, issueId);
        // Two events are sent: trackIssuePage with the stored field value, and the progress detail
        // with the new page number.
        readingTracker.trackIssuePage(currentIssue, pageNumber);
        readingTracker.trackIssueProgressDetail(currentIssue, pageNr, null);
    }

    private void updateBookmarkIcon(Menu menu) {
        // The first menu item is treated as the bookmark item. A favorite URI built for the
        // current page is looked up among the stored favorites; a match sets currentBookmark and
        // shows the filled icon.
        final MenuItem item = menu.getItem(0);
        if (item != null) {
            String pageId = FavoriteItem.buildUri(publicationId, issueId, pageNumber, getPublicationName(), issuePreview);
            List<FavoriteItem> bookmarks = issueCache.loadFavorites();
            currentBookmark = HpubUtils.findBookmark(bookmarks, pageId);
            setMenuIcon(item, currentBookmark != null ? R.drawable.ic_bookmark_fill : R.drawable.ic_bookmark);
        }
    }


    private void tintMenuIcons(Menu menu) {

        // SRC_IN recolours every icon present at this moment with the primary tint colour.
        for (int i = 0; i < menu.size(); i++) {
            MenuItem item = menu.getItem(i);
            if (item.getIcon() != null) {
                item.getIcon().setColorFilter(getResources().getColor(R.color.primary_tint_color_1), PorterDuff.Mode.SRC_IN);
            }
        }
    }

    private void setupShareIcon(Menu menu) {
        // The second menu item is treated as the share item.
        final MenuItem item = menu.getItem(1);
        if (item != null) {
            setMenuIcon(item, R.drawable.share);
        }
    }

    /**
     * The contract for loadIssueContent: an implementation reports either loaded pages or a
     * fallback to the cover.
     */
    public interface LoadCallback {

        void onLoaded();

        void onFallback();
    }
}
