/*
 * Drives the reader screen's toolbar and its overlay panels. It builds and colours the action bar,
 * finds or attaches the thumbnail, scrubber, table-of-contents, bookmark, search, edit-tool and
 * download fragments, and switches between them. Construction sets up the action bar. setupUi,
 * which setTitle also runs, must follow before the panel fields are filled, and until then most
 * show and hide calls do nothing because those fields are null. Each toggle first hides most other
 * panels before it opens or closes its own, and onTap flips the bars and scrubber together. Remote
 * config watchers recolour the bar and back icon until release is called.
 */
package com.ralsavia.readers.ui;

import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.DialogFragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.ralsavia.reader.PPApplication;
import com.ralsavia.reader.ReaderView;
import com.ralsavia.reader.activity.TopBarMode;
import com.ralsavia.reader.interfaces.IssueContent;
import com.ralsavia.reader.interfaces.ReaderSession;
import com.ralsavia.reader.model.PPConfiguration;
import com.ralsavia.reader.model.PageController;
import com.ralsavia.reader.model.issue.IssueAccessState;
import com.ralsavia.reader.n.drawable.BitmapDrawableLoader;
import com.ralsavia.reader.service.firebase.FirebaseCallback;
import com.ralsavia.reader.service.firebase.FirebaseConfigWatcher;
import com.ralsavia.reader.support.RalsaviaUtilities;
import com.ralsavia.reader.view.PPToolbar;
import com.ralsavia.readers.BaseReaderActivity;
import com.ralsavia.readers.DownloadProgressFragment;
import com.ralsavia.readers.HighlightFragment;
import com.ralsavia.readers.NoteFragment;
import com.ralsavia.readers.R;
import com.ralsavia.readers.ReaderInjectors;
import com.ralsavia.readers.SelectionFragment;
import com.ralsavia.readers.bookmark.BookmarksFragment;
import com.ralsavia.readers.search.SearchFragment;
import com.ralsavia.readers.thumbnail.GridThumbnailsFragment;
import com.ralsavia.readers.thumbnail.ListThumbnailsFragment;
import com.ralsavia.readers.thumbnail.ThumbnailsFragment;
import com.ralsavia.readers.toc.TableOfContentsFragment;
import com.ralsavia.readers.toc.TableOfContentsView;
import com.ralsavia.readers.ui.scrubber.ScrubberController;
import com.ralsavia.readers.ui.scrubber.ScrubberFragment;
import com.ralsavia.readers.ui.scrubber.ScrubberPanelFragment;

import java.util.Timer;

public class ReaderToolbarController implements ReaderSession {

    private final BaseReaderActivity activity;
    private final ReaderSession.ReaderType readerType;
    private final TopBarMode autoHideMode;
    private final ReaderPanelListener panelListener;
    private final IssueContent issueData;
    /**
     * Supplies colours as plain ints: getPageCount for the toolbar and popup background,
     * getFirstPage for icon tints, and getCurrentPage for the status bar.
     */
    private PageController theme;
    private final ActionBar actionBar;
    /**
     * Static, so it is shared by every controller instance. setupActionBar assigns it only when no
     * header logo loads, so otherwise it keeps whatever value it already had, which is null at
     * first.
     */
    private static BitmapDrawable backIcon;

    /**
     * Remote config watchers created by setupNavigationColors and unregistered by release. They
     * are null until setupUi runs.
     */
    private FirebaseConfigWatcher tintColorSetting;
    private FirebaseConfigWatcher navigationColorSetting;
    /**
     * This class only ever cancels the timer, through cancelHideTimer, and schedules no task on
     * it.
     */
    private final Timer hideTimer = new Timer();

    private ScrubberController scrubberView;
    private ScrubberFragment scrubberFragment;
    private ThumbnailsFragment thumbnailsFragment;
    private ScrubberPanelFragment scrubberPanelFragment;
    private BookmarksFragment bookmarksFragment;
    private SearchFragment searchFragment;
    private SelectionFragment selectionFragment;
    private HighlightFragment highlightFragment;
    private NoteFragment noteFragment;
    /**
     * Left unattached when it is a DialogFragment. Otherwise it is placed in R.id.toc_fragment. It
     * stays null until setupTocFragment assigns it.
     */
    TableOfContentsView tocFragment;
    private DownloadProgressFragment downloadPanelFragment;

    /**
     * Set by disableDownloadPanel, and no method in this class clears it. While it is true,
     * configuration changes do not rebuild the download panel.
     */
    private boolean downloadPanelSuspended;

    /**
     * A new popup is built on every setupEditPopup call. It is null before setupUi runs, which is
     * why onTap checks it.
     */
    private PopupWindow editPopup;

    /**
     * The action bar is built at once, but fragment lookups wait for setupUi.
     */
    public ReaderToolbarController(
            ReaderSession.ReaderType readerType,
            TopBarMode autoHideMode,
            BaseReaderActivity activity,
            ReaderPanelListener listener,
            IssueContent issueData,
            PageController theme
    ) {
        this.readerType = readerType;
        this.autoHideMode = autoHideMode;
        this.activity = activity;
        this.panelListener = listener;
        this.issueData = issueData;
        this.theme = theme;
        // Expects the activity layout to already hold R.id.toolbar, so the controller must be
        // created after the activity's content view is set.
        this.actionBar = setupActionBar(activity, readerType, autoHideMode, theme);
        ReaderInjectors.injectToolbarController(this);
    }

    /**
     * Installs R.id.toolbar as the support action bar, colours it from theme and picks one of two
     * home styles. A 'header-logo' asset becomes the logo with no up or home button; otherwise the
     * home button is enabled with a tinted back icon. In TOPAUTOHIDE mode the window starts
     * fullscreen and the bar starts hidden.
     */
    private static ActionBar setupActionBar(
            AppCompatActivity activity,
            ReaderSession.ReaderType readerType,
            TopBarMode autoHite,
            PageController theme
    ) {
        Toolbar toolbar = (Toolbar) activity.findViewById(R.id.toolbar);
        activity.setSupportActionBar(toolbar);
        ActionBar actionBar = activity.getSupportActionBar();
        // Both values are used as ARGB colour ints: the background goes into the ColorDrawable
        // below, and the foreground tints the back icon.
        int toolbarBackgroundColor = theme.getPageCount();
        int toolbarForegroundColor = theme.getFirstPage();
        actionBar.setBackgroundDrawable(new ColorDrawable(toolbarBackgroundColor));
        BitmapDrawableLoader loader = new BitmapDrawableLoader(activity.getResources(), activity.getAssets());
        // A null result selects the back-icon branch.
        BitmapDrawable headerLogo = loader.load("header-logo", 24);
        if (headerLogo != null) {
            actionBar.setDisplayHomeAsUpEnabled(false);
            actionBar.setHomeButtonEnabled(false);
            actionBar.setDisplayUseLogoEnabled(true);
            actionBar.setLogo(headerLogo);
        } else {
            actionBar.setHomeButtonEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(false);
            // Stored in the static field so the tint watcher and onConfigurationChanged can reach
            // it later.
            backIcon = createBackIcon(loader, readerType, toolbarForegroundColor);
            if (backIcon != null) {
                toolbar.setNavigationIcon(backIcon);
            }
            actionBar.setDisplayShowHomeEnabled(true);
        }

        actionBar.setDisplayShowTitleEnabled(false);

        // SYSTEM_UI_FLAG_FULLSCREEN needs API 16, so older devices fall back to the window's
        // FLAG_FULLSCREEN.
        if (autoHite == TopBarMode.TOPAUTOHIDE) {
            if (RalsaviaUtilities.isApi16OrHigher()) {
                activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_FULLSCREEN);
            } else {
                activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
            }
            actionBar.hide();
        }
        // The status bar takes the int from theme.getCurrentPage.
        applyStatusBarColor(activity, theme.getCurrentPage());

        return actionBar;
    }

    /**
     * Does nothing below API 21, where Window.setStatusBarColor does not exist.
     */
    private static void applyStatusBarColor(AppCompatActivity activity, int color) {
        if (RalsaviaUtilities.isApi21OrHigher()) {
            Window window = activity.getWindow();

            // setStatusBarColor only takes effect while the window draws its own system bar
            // backgrounds.
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

            // finally change the color
            window.setStatusBarColor(color);
        }

    }

    /**
     * Both lookups tint to iconColor. For example, with TYPE_FOLIO the reader icon is loaded but
     * discarded and ui-back-icon is returned. With TYPE_PDF the reader icon is returned unless it
     * loaded as null.
     */
    private static BitmapDrawable createBackIcon(BitmapDrawableLoader loader, ReaderType readerType, int iconColor) {
        BitmapDrawable pdfDrawable = loader.loadWithFallback("ui-reader-back-icon", 24, iconColor);
        // the reader-specific icon is only used by the PDF reader
        if (readerType != ReaderType.TYPE_PDF || pdfDrawable == null) {
            return loader.loadWithFallback("ui-back-icon", 24, iconColor);
        }

        return pdfDrawable;
    }

    /**
     * Every title change re-runs the full setupUi, which re-finds fragments, rebuilds the edit
     * popup and restarts the colour watchers.
     */
    @Override
    public void setTitle(String title) {
        if (actionBar != null) {
            actionBar.setTitle(title);
        }
        setupUi();
    }

    /**
     * System UI and the scrubber toolbar are hidden first. Each setup step then looks up its
     * fragment again and usually hides it, and disableDownloadPanel sets downloadPanelSuspended.
     * Repeated calls do not pile up thumbnails or watchers: ensureThumbnails adds a fragment only
     * when none is held, and setupNavigationColors unregisters the previous watchers first.
     */
    @Override
    public void setupUi() {
        hideSystemUi();
        hideScrubberToolbar();
        ensureThumbnails();
        setupScrubber();
        setupTocFragment();
        setupBookmarks();
        setupSearch();
        setupEditPopup();
        setupSelection();
        setupHighlight();
        setupNote();
        setupTouchAreas();
        disableDownloadPanel();
        setupNavigationColors();
    }

    /**
     * The null checks let this run before setupUi. It is also the first step of
     * setupNavigationColors.
     */
    @Override
    public void release() {
        if (navigationColorSetting != null) {
            navigationColorSetting.unregister();
        }
        if (tintColorSetting != null) {
            tintColorSetting.unregister();
        }
    }

    /**
     * Each call stops the earlier watchers before making new ones, so calling setupUi again leaves
     * only the latest watchers running until release.
     */
    private void setupNavigationColors() {
        release();
        // The config value goes through getColorOrDefault with "#FF000000" as the default, and the
        // result is parsed into the bar background colour.
        navigationColorSetting = new FirebaseConfigWatcher("ui-reader-navigation-background-color", activity, new FirebaseCallback() {
            @Override
            public void onValueChanged(Object value) {
                if (value != null) {
                    int color = Color.parseColor(RalsaviaUtilities.getColorOrDefault(value.toString(), "#FF000000"));
                    ColorDrawable drawable = new ColorDrawable(color);
                    actionBar.setBackgroundDrawable(drawable);
                    // Switching the title on and back off leaves it disabled, as setupActionBar
                    // set it.
                    actionBar.setDisplayShowTitleEnabled(true);
                    actionBar.setDisplayShowTitleEnabled(false);
                }
            }
        });
        navigationColorSetting.register();

        tintColorSetting = new FirebaseConfigWatcher("ui-reader-navigation-tint-color", activity, new FirebaseCallback() {
            @Override
            public void onValueChanged(Object value) {
                if (value != null) {
                    int color = Color.parseColor(RalsaviaUtilities.getColorOrDefault(value.toString(), "#FFFFFFFF"));
                    // Tints the shared static back icon, so every toolbar showing that drawable
                    // changes colour. Nothing happens when no back icon was made.
                    if (ReaderToolbarController.backIcon != null) {
                        ReaderToolbarController.backIcon.setColorFilter(color, PorterDuff.Mode.SRC_IN);
                    }
                }
            }
        });
        tintColorSetting.register();
    }

    /**
     * Forwards the int to the toolbar view's setIconTint. The view under R.id.toolbar must be a
     * PPToolbar, or the cast throws ClassCastException.
     */
    @Override
    public void setCurrentPage(int currentPage) {
        ((PPToolbar) activity.findViewById(R.id.toolbar)).setIconTint(currentPage);
    }

    @Override
    public void resetToolbar() {
        ((PPToolbar) activity.findViewById(R.id.toolbar)).applyIconTint();
    }

    /**
     * Reuses a fragment already registered under the tag "downloadPanel", resetting its progress
     * and showing it. Otherwise it creates one for topic and name and adds it under that tag.
     * Either way the fragment is kept in downloadPanelFragment for the progress and visibility
     * calls below.
     */
    private void showDownloadPanel(String topic, String name)
    {
            FragmentManager fragmentManager = activity.getSupportFragmentManager();
            Fragment fragment = fragmentManager.findFragmentByTag("downloadPanel");
            if(fragment != null){
                this.downloadPanelFragment = (DownloadProgressFragment) fragment;
                downloadPanelFragment.resetProgress();
                downloadPanelFragment.showPanel();
            }else{
                FragmentTransaction transaction = fragmentManager.beginTransaction();
                this.downloadPanelFragment = DownloadProgressFragment.newInstance(topic, name);
                transaction.add(R.id.download_panel_fragment_container, this.downloadPanelFragment, "downloadPanel");
                transaction.commit();
            }
    }

    /**
     * Links the scrubber toolbar fragment to the scrubber owned by the panel fragment. If the
     * panel or its scrubber is missing, scrubberFragment keeps its earlier value, which is null on
     * first setup.
     */
    private void setupScrubber() {
        FragmentManager fragmentManager = activity.getSupportFragmentManager();
        scrubberPanelFragment = (ScrubberPanelFragment) fragmentManager.findFragmentById(R.id.scrubber_panel_fragment);
        if (scrubberPanelFragment != null) {
            scrubberView = scrubberPanelFragment.getScrubber();
            if (scrubberView != null) {
                scrubberFragment = (ScrubberFragment) fragmentManager.findFragmentById(R.id.scrubber_toolbar_fragment);
                scrubberFragment.setScrubber(scrubberView);
            }
        }
    }

    public void setupTocFragment(){
        // Before the issue is loaded there is nothing to show; the reader calls this again once it is.
        if (issueData.getCoverUri() == null) {
            return;
        }
        // A new TableOfContentsFragment is created only when the cover URI string is empty.
        // Otherwise the tocFragment already held is reused.
        if (TextUtils.isEmpty(issueData.getCoverUri().toString()) ) {
            tocFragment = new TableOfContentsFragment();
        }
        // Dialog-style contents are not put into the layout; any other kind replaces the contents
        // of R.id.toc_fragment.
        if (!(tocFragment instanceof DialogFragment)) {
            FragmentManager tocFragmentManager = activity.getSupportFragmentManager();
            FragmentTransaction ft = tocFragmentManager.beginTransaction();
            // Skips the commit when the fragment is already added or the activity is finishing or
            // destroyed. isDestroyed is only called from API 17, where it was added.
            // commitAllowingStateLoss avoids the exception a plain commit throws once state has
            // been saved.
            if (!tocFragment.isAdded() && !activity.isFinishing() && !((Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) && activity.isDestroyed() )) {
                ft.replace(R.id.toc_fragment, (Fragment) tocFragment);
                ft.commitAllowingStateLoss();
            }
        }

        String imageUri = issueData.getCoverUri().toString();
        String archiveUri = issueData.getArchiveUri().toString();
        String issueId = issueData.getIssueName();
        String language = issueData.getLanguage();
        String issueName = issueData.getCurrentTitle();
        String subTitle = issueData.getSubtitle();
        // Description and variants are empty, rate is 0 and the access state is FORSALE for every
        // issue.
        String description = "";
        int rate = 0;
        String variants = "";

        tocFragment.onIssueChanged(false, imageUri, IssueAccessState.FORSALE, issueId, language, issueName, subTitle, description, rate, variants);
    }

    /**
     * Found by layout id and hidden at once. It is null when the layout has no such fragment, and
     * every use of the field checks for that.
     */
    public void setupBookmarks() {
        bookmarksFragment = (BookmarksFragment) activity.getSupportFragmentManager().findFragmentById(R.id.bookmarks_fragment);
        hideBookmarks();
    }

    /**
     * Same lookup-and-hide pattern as setupBookmarks.
     */
    public void setupSearch() {
        searchFragment = (SearchFragment) activity.getSupportFragmentManager().findFragmentById(R.id.search_fragment);
        hideSearch();
    }

    /**
     * Builds a new popup from edit_popover_layout on each call, with a tinted background, a tinted
     * indicator and four tool buttons. It wraps its content and is focusable, so it receives key
     * events while shown.
     */
    public void setupEditPopup() {
        LinearLayout content = (LinearLayout) LayoutInflater.from(activity).inflate(R.layout.edit_popover_layout, null);
        setupEditPopupButtons(content);
        editPopup = new PopupWindow(activity);
        editPopup.setContentView(content);
        editPopup.setWidth(WindowManager.LayoutParams.WRAP_CONTENT);
        editPopup.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
        editPopup.setTouchable(true);
        editPopup.setFocusable(true);
        editPopup.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        editPopup.setOutsideTouchable(false);
        editPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                editPopup.dismiss();
            }
        });
    }

    /**
     * Each of the four buttons runs its tool toggle when hasPurchase is true and shows the preview
     * dialog otherwise. In both cases it then dismisses the popup.
     */
    private void setupEditPopupButtons(LinearLayout layout) {
        tintPopupBackground(layout);
        tintTopIndicator(layout);
        setupEditButton(layout, activity, R.drawable.toolbar_icon_select_tool, R.id.iv_selection_tool, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (hasPurchase()) {
                    toggleSelectionTool();
                } else {
                    showPreviewDialog();
                }
                editPopup.dismiss();
            }
        });
        setupEditButton(layout, activity, R.drawable.toolbar_icon_highlight_tool, R.id.iv_highlight_tool, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (hasPurchase()) {
                    toggleHighlightTool();
                } else {
                    showPreviewDialog();
                }
                editPopup.dismiss();
            }
        });
        setupEditButton(layout, activity, R.drawable.toolbar_icon_delete_hl_tool, R.id.iv_remove_hl_tool, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (hasPurchase()) {
                    toggleRemoveHighlightTool();
                } else {
                    showPreviewDialog();
                }
                editPopup.dismiss();
            }
        });
        setupEditButton(layout, activity, R.drawable.toolbar_icon_add_note_tool, R.id.iv_add_note_tool, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (hasPurchase()) {
                    toggleNoteTool();
                } else {
                    showPreviewDialog();
                }
                editPopup.dismiss();
            }
        });
    }

    private boolean hasPurchase(){
        return !activity.isActive();
    }

    /**
     * Back presses and outside touches do not close this dialog. The positive button calls
     * showLoading on the activity, and the negative one cancels the dialog.
     */
    @Override
    public void showPreviewDialog(){
        final BaseReaderActivity containerActivity = this.activity;
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(R.string.sp_feature_not_available);
        builder.setMessage(R.string.sp_feature_not_available_preview_mode).setCancelable(false).setPositiveButton(R.string.sp_buy,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        containerActivity.showLoading();
                    }
                }).setNegativeButton(R.string.sp_ok,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    /**
     * Tints a wrapped copy of the popup background with the toolbar background colour.
     * setBackground needs API 16, so older devices use setBackgroundDrawable.
     */
    private void tintPopupBackground(LinearLayout content) {
        LinearLayout popoverLayout = (LinearLayout) content.findViewById(R.id.icons_layout);
        Drawable layoutDrawable = DrawableCompat.wrap(ContextCompat.getDrawable(activity, R.drawable.edit_popup_background));

        DrawableCompat.setTint(layoutDrawable, this.theme.getPageCount());

        int apiVersion = Build.VERSION.SDK_INT;
        if (apiVersion < Build.VERSION_CODES.JELLY_BEAN) {
            popoverLayout.setBackgroundDrawable(layoutDrawable);
        } else {
            popoverLayout.setBackground(layoutDrawable);
        }
    }

    /**
     * The indicator arrow gets the same colour as the popup background, so the two read as one
     * shape.
     */
    private void tintTopIndicator(LinearLayout content) {
        ImageView topIndicator = (ImageView) content.findViewById(R.id.top_indicator);
        Drawable buttonBackground = DrawableCompat.wrap(topIndicator.getDrawable());
        DrawableCompat.setTint(buttonBackground, this.theme.getPageCount());
        topIndicator.setImageDrawable(buttonBackground);
    }

    /**
     * Button icons use the foreground colour from theme.getFirstPage, while the popup and
     * indicator use getPageCount.
     */
    private void setupEditButton(LinearLayout layout, AppCompatActivity activity, int drawable, int buttonResourceId, View.OnClickListener listener) {
        Drawable buttonDrawable = DrawableCompat.wrap(ContextCompat.getDrawable(activity,drawable));
        DrawableCompat.setTint(buttonDrawable, this.theme.getFirstPage());
        ImageButton button = (ImageButton) layout.findViewById(buttonResourceId);
        button.setImageDrawable(buttonDrawable);
        button.setOnClickListener(listener);
    }

    public void setupSelection() {
        selectionFragment = (SelectionFragment) activity.getSupportFragmentManager().findFragmentById(R.id.selection_fragment);
        hideSelection();
    }

    /**
     * The mode is reset to ADD on every setup, so a remove-highlight state does not survive a call
     * to setupUi.
     */
    public void setupHighlight() {
        highlightFragment = (HighlightFragment) activity.getSupportFragmentManager().findFragmentById(R.id.highlight_fragment);
        if (highlightFragment != null) {
            highlightFragment.setMode(HighlightFragment.HighlightMode.ADD);
            hideHighlight();
        }
    }

    public void setupNote() {
        noteFragment = (NoteFragment) activity.getSupportFragmentManager().findFragmentById(R.id.note_fragment);
        hideNote();
    }

    /**
     * Expects thumbnailsFragment to be non-null. When show returns false, the fragment is dropped
     * and ensureThumbnails adds a new one created with show set to false.
     */
    public void refreshThumbnails() {
        if (!thumbnailsFragment.show(this, activity)) {
            thumbnailsFragment = null;
            ensureThumbnails();
        }
    }

    /**
     * Adds a fragment only when none is held and the activity is still alive. SDK_INT > 16 is the
     * same API 17 guard for isDestroyed used in setupTocFragment.
     */
    private void ensureThumbnails() {
        if (thumbnailsFragment == null && (!activity.isFinishing()
                    && !(Build.VERSION.SDK_INT > 16 && activity.isDestroyed() ))) {

            thumbnailsFragment = createThumbnailsFragment(false);

            FragmentManager thumbnailFragmentManager = activity.getSupportFragmentManager();
            FragmentTransaction thumbnailFragmentTransaction = thumbnailFragmentManager.beginTransaction();
            thumbnailFragmentTransaction.add(R.id.thumbnails_fragment_container, thumbnailsFragment);
            thumbnailFragmentTransaction.commitAllowingStateLoss();
        }
    }

    /**
     * Picks a list or a grid. A phone with a PDF reader gets ListThumbnailsFragment. A phone with
     * a Folio reader, or any non-phone display, gets GridThumbnailsFragment.
     */
    private ThumbnailsFragment createThumbnailsFragment(boolean show) {
        PPApplication.DisplayType displayType = RalsaviaUtilities.getDisplayType(this.activity);
        boolean isPhone = displayType == PPApplication.DisplayType.DISPLAY_PHONE;
        final boolean showList = isPhone && !isFolioMode();

        if (showList) {
            return ListThumbnailsFragment.newInstance(show);
        }
        return GridThumbnailsFragment.newInstance(show);
    }

    private boolean isFolioMode() {
        return readerType == ReaderType.TYPE_FOLIO;
    }

    private boolean isReaderActivity() {
        return activity != null && activity instanceof ReaderView;
    }

    /**
     * Passed straight to the panel listener given at construction.
     */
    @Override
    public void onPositionChanged(int pageNum, boolean immediately) {
        panelListener.onPositionChanged(pageNum, immediately);
    }

    /**
     * Closing the thumbnails brings the scrubber back, and opening them shows the bars first if
     * they are hidden. Nothing opens while no thumbnails fragment is held.
     */
    @Override
    public void toggleThumbnails() {
        hideTocPanel();
        hideBookmarks();
        hideSearch();
        hideSelection();
        hideHighlight();
        if (thumbnailsFragment != null) {
            if (thumbnailsFragment.isShowing()) {
                thumbnailsFragment.hide();
                showScrubber();
            } else {
                if (!isActionBarShowing()) {
                    showSystemUi();
                }
                refreshThumbnails();
            }
        }
    }

    /**
     * java.util.Timer.cancel is final: after the first call the timer can never run tasks again,
     * and later calls have no effect.
     */
    @Override
    public void cancelHideTimer() {
        hideTimer.cancel();
    }

    @Override
    public int getCurrentPosition() {
        return activity.getCurrentPosition();
    }

    public void hideThumbnails() {
        if (thumbnailsFragment != null) {
            thumbnailsFragment.hide();
        }
    }

    /**
     * Puts the static back icon on the toolbar again. Then, in one transaction, it swaps in a new
     * thumbnails fragment of whichever kind the display type now calls for and, unless suspended,
     * a new download panel.
     */
    @Override
    public void onConfigurationChanged(Configuration configuration) {
        if (backIcon != null) {
            Toolbar toolbar = (Toolbar) activity.findViewById(R.id.toolbar);
            toolbar.setNavigationIcon(backIcon);
        }

        FragmentManager fragmentManager = activity.getSupportFragmentManager();
        FragmentTransaction ft = fragmentManager.beginTransaction();
        replaceThumbnailsFragment(ft);
        // Once setupUi has run, this flag is true, so after that only the thumbnails are rebuilt
        // here.
        if (!downloadPanelSuspended) {
            replaceDownloadPanel(ft);
        }
        ft.commitAllowingStateLoss();
    }

    /**
     * Carries visibility over: a fragment that was showing is recreated with show set to true.
     */
    private void replaceThumbnailsFragment(FragmentTransaction ft) {
        final boolean visible = thumbnailsFragment != null && thumbnailsFragment.isShowing();
        thumbnailsFragment = createThumbnailsFragment(visible);
        ft.replace(R.id.thumbnails_fragment_container, thumbnailsFragment);
    }

    /**
     * Copies the label and progress so the new panel continues where the old one stopped. With no
     * previous panel, it starts at 0 with a null label.
     */
    private void replaceDownloadPanel(FragmentTransaction ft) {
        String oldTitle = null;
        int oldProgress = 0;
        if (downloadPanelFragment != null) {
            oldTitle = downloadPanelFragment.getLabel();
            oldProgress = downloadPanelFragment.getProgress();
        }
        downloadPanelFragment = DownloadProgressFragment.newInstanceWithProgress(
                issueData.getCurrentTitle(),
                issueData.getIssueName(),
                oldProgress,
                oldTitle
        );
        ft.replace(R.id.download_panel_fragment_container, downloadPanelFragment);
    }

    /**
     * Refreshes only the panels that currently exist.
     */
    @Override
    public void refreshPanels() {
        if (thumbnailsFragment != null) {
            thumbnailsFragment.refresh();
        }
        if (scrubberFragment != null) {
            scrubberFragment.refresh();
        }
        if (tocFragment != null) {
            tocFragment.refresh();
        }
    }

    /**
     * Hides the scrubber inside the panel, whereas hideScrubber hides the panel fragment itself.
     */
    public void hideScrubberPanel() {
        if (scrubberView != null) {
            scrubberView.hide();
        }
    }

    /**
     * Does nothing when setupScrubber found no scrubber toolbar. Otherwise the bars are shown even
     * when the "ui-reader-show-scrubber" config turns the scrubber off. When it is on, the
     * scrubber panel is hidden and the toolbar opens at the activity's current position.
     */
    public void showScrubber() {
        if (scrubberFragment != null) {
            showSystemUi();
            if (PPConfiguration.getInstance().getConfigurationBooleanWithDefault("ui-reader-show-scrubber", "true")) {
                hideScrubberPanel();
                scrubberFragment.show(getCurrentPosition());
            }
        }
    }

    public void hideScrubberToolbar() {
        if (scrubberFragment != null) {
            scrubberFragment.hide();
        }
    }

    public boolean isScrubberShown() {
        return ((scrubberFragment != null) && scrubberFragment.isShowing());
    }

    public void onNoAction(){

    }

    /**
     * Acts only in TOPAUTOHIDE mode. Keeping LAYOUT_FULLSCREEN and LAYOUT_STABLE while dropping
     * FULLSCREEN brings the status bar back without resizing the content beneath it.
     */
    public void showSystemUi() {
        if (actionBar != null && autoHideMode == TopBarMode.TOPAUTOHIDE) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                );
            }
            actionBar.show();
        }
    }

    /**
     * Mirror of showSystemUi. Below API 16 it only hides the action bar and does not fall back to
     * the window flag.
     */
    @Override
    public void hideSystemUi() {
        if (actionBar != null && autoHideMode == TopBarMode.TOPAUTOHIDE) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                activity.getWindow().getDecorView().setSystemUiVisibility(
                        View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                                | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                                | View.SYSTEM_UI_FLAG_FULLSCREEN
                );
            }
            actionBar.hide();
        }
    }

    /**
     * Hides the scrubber panel only. The bars are hidden by
     * closePanels(true).
     */
    public void hideScrubber() {
        onNoAction();
        if (scrubberPanelFragment != null) {
            scrubberPanelFragment.hide();
        }
    }

    @Override
    public boolean isActionBarShowing() {
        return actionBar != null && actionBar.isShowing();
    }

    /**
     * Opening the panel also cancels the hide timer.
     */
    @Override
    public void showScrubberPanel() {
        cancelHideTimer();
        if (scrubberPanelFragment != null) {
            scrubberPanelFragment.show();
        }
    }

    public void hideTocPanel() {
        if (tocFragment != null) {
            tocFragment.slideOut(activity);
        }
    }

    /**
     * Same opening order as the other show methods: show the bars if hidden, cancel the hide
     * timer, then slide the panel in.
     */
    public void showTocPanel() {
        if (!isActionBarShowing()) {
            showSystemUi();
        }
        cancelHideTimer();
        if (tocFragment != null) {
            tocFragment.slideIn(activity);
        }
    }

    /**
     * With no contents fragment, it falls back to showing the scrubber. An open contents panel is
     * closed and replaced by the scrubber.
     */
    @Override
    public void toggleTableOfContents(){
        hideScrubberToolbar();
        hideBookmarks();
        hideThumbnails();
        hideSearch();
        hideSelection();
        hideHighlight();
        if (tocFragment == null) {
            showScrubber();
            onNoAction();
        } else if (tocFragment.isShowing()) {
            hideTocPanel();
            showScrubber();
            onNoAction();
        } else {
            showTocPanel();
        }
    }

    /**
     * The position is ignored; only the add button is refreshed.
     */
    @Override
    public void onBookmarksChanged(int position) {
        if (bookmarksFragment != null) {
            bookmarksFragment.refreshAddButton();
        }
    }

    public void hideBookmarks() {
        if (bookmarksFragment != null) {
            bookmarksFragment.hide();
        }
    }

    public void hideSearch() {
        if (searchFragment != null) {
            searchFragment.hide();
        }
    }

    /**
     * The selection, highlight and note fragments all show and hide through their showHighlight
     * and hideHighlight methods.
     */
    public void hideSelection() {
        if (selectionFragment != null) {
            selectionFragment.hideHighlight();
        }
    }

    public void hideHighlight() {
        if (highlightFragment != null) {
            highlightFragment.hideHighlight();
        }
    }

    public void hideNote() {
        if (noteFragment != null) {
            noteFragment.hideHighlight();
        }
    }

    private void showBookmarks() {
        if (!isActionBarShowing()) {
            showSystemUi();
        }
        cancelHideTimer();
        if (bookmarksFragment != null) {
            bookmarksFragment.show();
        }
    }

    private void showSearch() {
        if (!isActionBarShowing()) {
            showSystemUi();
        }
        cancelHideTimer();
        if (searchFragment != null) {
            searchFragment.show();
        }
    }

    /**
     * Turns page swiping off while a tool overlay is up, but only when the activity is a
     * ReaderView. Only onTap turns it back on.
     */
    private void notifyOverlayShown() {
        if (isReaderActivity()) {
            ((ReaderView) activity).setSwipeEnabled(false);
        }
    }

    private void notifyOverlayHidden() {
        if (isReaderActivity()) {
            ((ReaderView) activity).setSwipeEnabled(true);
        }
    }

    private void showSelection() {
        if (!isActionBarShowing()) {
            showSystemUi();
        }
        cancelHideTimer();
        if (selectionFragment != null) {
            selectionFragment.showHighlight();
        }
        notifyOverlayShown();
    }

    /**
     * The mode is set to ADD after the fragment is shown.
     */
    private void showHighlight() {
        if (!isActionBarShowing()) {
            showSystemUi();
        }
        cancelHideTimer();
        if (highlightFragment != null) {
            highlightFragment.showHighlight();
            highlightFragment.setMode(HighlightFragment.HighlightMode.ADD);
        }
        notifyOverlayShown();
    }

    /**
     * Shares the highlight fragment with showHighlight and differs only in putting it in REMOVE
     * mode.
     */
    private void removeHighlight() {
        if (!isActionBarShowing()) {
            showSystemUi();
        }
        cancelHideTimer();
        if (highlightFragment != null) {
            highlightFragment.showHighlight();
            highlightFragment.setMode(HighlightFragment.HighlightMode.REMOVE);
        }
        notifyOverlayShown();
    }

    private void showNote() {
        if (!isActionBarShowing()) {
            showSystemUi();
        }
        cancelHideTimer();
        if (noteFragment != null) {
            noteFragment.showHighlight();
        }
        notifyOverlayShown();
    }

    /**
     * Checks isShown rather than isShowing. Closing bookmarks also hides the bars, whereas closing
     * search in toggleSearch brings the scrubber back.
     */
    @Override
    public void toggleBookmarks() {
        hideScrubberToolbar();
        hideThumbnails();
        hideTocPanel();
        hideSearch();
        hideSelection();
        hideHighlight();
        hideNote();

        if (bookmarksFragment == null || !bookmarksFragment.isShown()) {
            showBookmarks();
        } else {
            hideBookmarks();
            hideSystemUi();
            onNoAction();
        }
    }

    @Override
    public void toggleSearch() {
        hideScrubberToolbar();
        hideThumbnails();
        hideTocPanel();
        hideBookmarks();
        hideSelection();
        hideHighlight();
        hideNote();

        if (searchFragment == null || !searchFragment.isShowing()) {
            showSearch();
        } else {
            hideSearch();
            showScrubber();
            onNoAction();
        }
    }

    /**
     * Opens the popup only when no selection, highlight or note overlay is visible. In every case
     * it then hides all panels, including those overlays, so a call made while an overlay is
     * visible only closes that overlay.
     */
    @Override
    public void showEditPopup() {
        if ((selectionFragment == null || !selectionFragment.isHighlightVisible())
                && (highlightFragment == null || !highlightFragment.isHighlightVisible())
                && (noteFragment == null || !noteFragment.isHighlightVisible())) {

            View toolbar = activity.findViewById(R.id.toolbar);
            // The calls on debug.assertion.Assertions here are kept exactly as they are.
            debug.assertion.Assertions.assertNotNull(toolbar);

            View popover = this.editPopup.getContentView();
            View indicator = popover.findViewById(R.id.top_indicator);

            debug.assertion.Assertions.assertNotNull(popover);
            debug.assertion.Assertions.assertNotNull(indicator);

            // When the menu item R.id.edit_option_menu is on screen, the indicator is shifted to
            // line up with it; otherwise the indicator is hidden.
            View target = activity.findViewById(R.id.edit_option_menu);
            if (target != null) {
                int[] rootLoc = new int[2];
                target.getLocationInWindow(rootLoc);
                View contentView = activity.findViewById(android.R.id.content);
                int windowWidth = contentView.getWidth();
                int margin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 117, activity.getResources().getDisplayMetrics());
                int halfButton = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 28, activity.getResources().getDisplayMetrics());
                // For example, at density 2.0 the margin is 234 px and halfButton is 56 px. With a
                // content width of 1080 and the item's left edge at x 900, indicatorX = 1080 - 234
                // - 900 - 56 = -110, which scrolls the indicator's drawing 110 px to the right.
                int indicatorX = windowWidth-margin-rootLoc[0]-halfButton;
                indicator.setScrollX(indicatorX);
            } else {
                indicator.setVisibility(View.GONE);
            }

            int popupTopOffsetDip = 25;
            int popupTopOffset = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, popupTopOffsetDip, activity.getResources().getDisplayMetrics());
            // Anchored at the top end corner with a y offset of 25 dp plus the toolbar height. At
            // density 2.0 with a 112 px toolbar, that is 50 + 112 = 162 px.
            editPopup.showAtLocation(toolbar, Gravity.TOP|Gravity.END, 0, popupTopOffset+toolbar.getHeight());
        }

        hideScrubberToolbar();
        hideThumbnails();
        hideTocPanel();
        hideBookmarks();
        hideSearch();
        hideSelection();
        hideHighlight();
        hideNote();
    }

    /**
     * Opens the selection overlay unless it is already visible, in which case it closes it.
     */
    public void toggleSelectionTool() {
        hideScrubberToolbar();
        hideThumbnails();
        hideTocPanel();
        hideBookmarks();
        hideSearch();
        hideHighlight();
        hideNote();

        if (selectionFragment == null || !selectionFragment.isHighlightVisible()) {
            showSelection();
        } else {
            hideSelection();
            onNoAction();
        }
    }

    /**
     * Opens the tool unless it is already visible in ADD mode. For example, if remove mode is
     * showing, this call switches it to add mode instead of closing it.
     */
    public void toggleHighlightTool() {
        hideScrubberToolbar();
        hideThumbnails();
        hideTocPanel();
        hideBookmarks();
        hideSearch();
        hideSelection();
        hideNote();

        if (highlightFragment == null || !highlightFragment.isHighlightVisible() || highlightFragment.getMode() != HighlightFragment.HighlightMode.ADD) {
            showHighlight();
        } else {
            hideHighlight();
            onNoAction();
        }
    }

    /**
     * The reverse of toggleHighlightTool: it closes only a visible overlay in REMOVE mode, and any
     * other state ends in remove mode.
     */
    public void toggleRemoveHighlightTool() {
        hideScrubberToolbar();
        hideThumbnails();
        hideTocPanel();
        hideBookmarks();
        hideSearch();
        hideSelection();
        hideNote();

        if (highlightFragment == null || !highlightFragment.isHighlightVisible() || highlightFragment.getMode() != HighlightFragment.HighlightMode.REMOVE) {
            removeHighlight();
        } else {
            hideHighlight();
            onNoAction();
        }
    }

    public void toggleNoteTool() {
        hideScrubberToolbar();
        hideThumbnails();
        hideTocPanel();
        hideBookmarks();
        hideSearch();
        hideSelection();
        hideHighlight();

        if (noteFragment == null || !noteFragment.isHighlightVisible()) {
            showNote();
        } else {
            hideNote();
            onNoAction();
        }
    }

    /**
     * Ignored entirely while the download panel is visible. If no scrubber, bar or edit popup is
     * on screen, a tap shows the bars and scrubber. If any one of them is showing, the tap hides
     * all three and turns swiping back on. Either way, the side panels and tool overlays are then
     * closed.
     */
    @Override
    public void onTap() {
        if (!isDownloadInProgress()) {
            if (!isScrubberShown() && !isActionBarShowing() && !(editPopup != null && editPopup.isShowing())) {
                showSystemUi();
                showScrubber();
                onNoAction();
            } else {
                hideScrubberToolbar();
                hideSystemUi();
                if (editPopup != null) {
                    editPopup.dismiss();
                }
                notifyOverlayHidden();
            }
            hideTocPanel();
            hideBookmarks();
            hideSearch();
            hideSelection();
            hideHighlight();
            hideNote();
        }
    }

    /**
     * True only while a download panel fragment exists and reports its panel as visible.
     */
    @Override
    public boolean isDownloadInProgress() {
        return (downloadPanelFragment != null) ? downloadPanelFragment.isPanelVisible() : false;
    }

    /**
     * The three empty-space views always get the detector. The configured mode then adds a top or
     * bottom strip, or hands the detector to panelListener. For example, a Folio reader with no
     * "ui-touch-area" setting uses "bottom" and binds only ui_touch_area_bottom. Any non-Folio
     * reader uses "full", which reaches the default branch.
     */
    public void setupTouchAreas() {
        String touchAreaTouchType;
        
        if (readerType.equals(ReaderType.TYPE_FOLIO)) {
            touchAreaTouchType = PPConfiguration.getInstance().getConfigurationWithDefault("ui-touch-area", "bottom");
        } else {
            // only the Folio reader can have a different touch area.
            touchAreaTouchType = "full";
        }

        // A single detector instance is shared by all touch areas, and it calls onTap.
        TocFragment touchDetector = new TocFragment(PPApplication.getInstance().getApplicationContext(), this::onTap);
        
        setTouchAreaListener(touchDetector, R.id.reader_bookmarks_empty_space);
        setTouchAreaListener(touchDetector, R.id.reader_toc_empty_space);
        setTouchAreaListener(touchDetector, R.id.reader_scrubber_empty_space);

        switch (touchAreaTouchType) {
            case "top":
                setTouchAreaListener(touchDetector, R.id.ui_touch_area_top);
                break;
            case "bottom":
                setTouchAreaListener(touchDetector, R.id.ui_touch_area_bottom);
                break;
            case "full-header":
                setTouchAreaListener(touchDetector, R.id.ui_touch_area_top);
                panelListener.setTouchListener(touchDetector);
                break;
            // Also handles "full" and any unrecognised config value.
            default:
                panelListener.setTouchListener(touchDetector);
        }
    }

    /**
     * Views absent from the layout are skipped, and any click listener already set on a view is
     * cleared.
     */
    private void setTouchAreaListener(View.OnTouchListener touchDetector, int contentId) {
        View view = activity.findViewById(contentId);
        if (view != null) {
            view.setOnTouchListener(touchDetector);
            view.setOnClickListener(null);
        }
    }

    /**
     * Uses the current issue's title and name as the panel's topic and name.
     */
    @Override
    public void showIssueDownloadPanel() {
        openDownloadPanel(issueData.getCurrentTitle(), issueData.getIssueName());
    }

    @Override
    public void openDownloadPanel(String topic, String name) {
        showDownloadPanel(topic, name);
    }

    /**
     * Hides the panel if one exists, and sets the flag that stops onConfigurationChanged from
     * recreating it.
     */
    public void disableDownloadPanel() {
        if (downloadPanelFragment != null) {
            downloadPanelFragment.hidePanel();
        }
        downloadPanelSuspended = true;
    }

    @Override
    public void updateDownloadProgress(int value, float percentan) {
        // An IllegalStateException from the fragment is printed and swallowed, so progress updates
        // never pass it to the caller.
        try {
            if (downloadPanelFragment != null) {
                downloadPanelFragment.showProgressDetails(value, percentan);
            }
        } catch (IllegalStateException e) {
            com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
        }
    }

    @Override
    public void updateDownloadStatus(int level) {
        if (downloadPanelFragment != null) {
            downloadPanelFragment.setProgress(level);
        }
    }

    /**
     * Panel open and close events are passed straight to the panel listener.
     */
    @Override
    public void onPanelOpened() {
        panelListener.onPanelOpened();
    }

    @Override
    public void onPanelClosed() {
        panelListener.onPanelClosed();
    }

    /**
     * Always closes the scrubber panel, thumbnails, contents, bookmarks, search, selection and
     * highlight. The bars and scrubber toolbar are closed only when hideBars is true.
     */
    @Override
    public void closePanels(boolean hideBars) {
        hideScrubber();
        if (hideBars){
            hideSystemUi();
            hideScrubberToolbar();
        }
        hideThumbnails();
        hideTocPanel();
        hideBookmarks();
        hideSearch();
        hideSelection();
        hideHighlight();
    }

    /**
     * Returns whether anything was open, and when it was, closes everything including the bars.
     */
    @Override
    public boolean closeOpenPanels() {
        boolean hasPanels = hasOpenPanel();
        if (hasPanels){
            closePanels(true);
        }
        return hasPanels;
    }

    /**
     * Treats the scrubber toolbar as an open panel, so closeOpenPanels also closes it when it is
     * the only thing showing.
     */
    private boolean hasOpenPanel() {
        return (thumbnailsFragment != null && thumbnailsFragment.isShowing()
                || bookmarksFragment != null && bookmarksFragment.isShown()
                || searchFragment != null && searchFragment.isShowing()
                || tocFragment != null && tocFragment.isShowing()
                || scrubberFragment != null && scrubberFragment.isShowing()
                || selectionFragment != null && selectionFragment.isHighlightVisible()
                || highlightFragment != null && highlightFragment.isHighlightVisible());
    }

    /**
     * Unlike disableDownloadPanel, this leaves the suspension flag unchanged.
     */
    @Override
    public void dismissDownloadPanel() {
        if (downloadPanelFragment != null) {
            downloadPanelFragment.hidePanel();
        }
    }

}
