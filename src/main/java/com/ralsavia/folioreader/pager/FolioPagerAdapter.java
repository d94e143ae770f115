package com.ralsavia.folioreader.pager;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.RelativeLayout;

import com.ralsavia.folioreader.ContentStackData;
import com.ralsavia.folioreader.Folio;
import com.ralsavia.folioreader.FolioRegistry;
import com.ralsavia.folioreader.R;
import com.ralsavia.folioreader.media.FolioMediaPlayer;
import com.ralsavia.folioreader.gesture.ContentSource;
import com.ralsavia.folioreader.gesture.StackGestureListener;
import com.ralsavia.folioreader.helper.XmlUtils;
import com.ralsavia.folioreader.view.ContentStackView;
import com.ralsavia.folioreader.view.PPFolioViewPager;
import com.ralsavia.folioreader.view.StackHorScrollView;
import com.ralsavia.folioreader.view.StackVertScrollView;
import com.ralsavia.paperlitcore.configuration.AppConfiguration;
import com.ralsavia.reader.PPApplication;
import com.ralsavia.reader.activity.PPInterstitialAdActivity;
import com.ralsavia.reader.interfaces.ReaderSession;
import com.ralsavia.reader.model.PPConfiguration;
import com.ralsavia.reader.view.BitmapCache;
import com.ralsavia.readers.ui.TocFragment;

import java.util.HashMap;
import java.util.Map;

/**
 * This is the adapter that is used to display the pager using the provided pager
 * layout.
 */
public class FolioPagerAdapter extends PagerAdapter {

    /**
     * Folio whose content stacks back this adapter.
     */
    private Folio folio;
    /** Maps a display mode to its fit-width flag. */
    private final Map<Integer, Boolean> modeFlags = new HashMap<Integer, Boolean>() {
        {
            // Only modes 0 to 3 are mapped. Any other mode makes get() return null, and unboxing
            // that in selectPage throws a NullPointerException.
            put(2, true);
            put(1, false);
            put(0, true);
            put(3, true);
        }
    };
    /**
     * Supplies the context for scale computation and ad checks, and child views for setChildMode.
     * Used without a null check in selectPage and setChildMode.
     */
    private final PPFolioViewPager pager;
    /** Current scale factor. */
    private float scale;
    /** Flag derived from the current mode. */
    private boolean fitWidth;
    /** The usual bitmap cache. */
    private final BitmapCache bitmapCache = new BitmapCache((int) (Runtime.getRuntime().maxMemory() / 1024) / 4);
    /** Target page index. */
    private int pendingPage = -1;
    /** Offset of the target page. */
    private float pendingOffset = 0f;
    /** Y position to snap to. */
    private int pendingY = -1;
    /** Whether to reset the active content on the next primary item update. */
    private boolean needsReset;
    /** Current active view. */
    private View activeView;
    /** Application configuration. */
    AppConfiguration configuration;
    /**
     * One instance is created per adapter and shared by every page bound in instantiateItem.
     */
    private FolioMediaPlayer pageState;

    private Handler handler = new Handler();
    /**
     * Cleared while an interstitial interval runs, so setPrimaryItem does not try to show another
     * ad.
     */
    private boolean adAllowed = true;
    /**
     * The default filter never consumes touches until setTouchFilter replaces it. Pages bound
     * earlier keep the filter they were given.
     */
    private TocFragment touchFilter = new TocFragment(PPApplication.getInstance().getApplicationContext(), null) {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            return false;
        }
    };
    private final ReaderSession readerSession;

    /**
     * @param readerSession the active reader session
     * @param folio the folio for which this pager is instantiated.
     * @param pager the pager that contains this adapter.
     */
    public FolioPagerAdapter(ReaderSession readerSession, Folio folio,
                             int pageSelectionMode, PPFolioViewPager pager) {
        super();
        // Registers this adapter before any field is set. Code reached from here sees null pager
        // and folio.
        FolioRegistry.attachPager(this);
        this.readerSession = readerSession;
        this.pager = pager;
        this.folio = folio;
        pageState = new FolioMediaPlayer();
    }

    /**
     * Sets pages.
     * @param folio the new pages.
     * @param mode mode that fits the current screen orientation.
     * @param reset whether the active content is reset before applying the mode.
     */
    public void setFolio(Folio folio, int mode, boolean reset) {
        this.folio = folio;
        selectPage(mode, reset);
    }

    @Override
    public int getCount() {
        return folio.getContentStacks().size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // Obtain layout.
        LayoutInflater inflater = (LayoutInflater) container.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.folio_asset_container, null);

        ContentStackData data = folio.getContentStacks().get(position);
        // Any download still running for this page's data is cancelled before the page is rebound.
        data.cancelDownload();

        // Look up required views.
        StackHorScrollView scrollViewHor = (StackHorScrollView) layout.findViewById(R.id.folio_asset_scrollview_hor);
        StackVertScrollView scrollViewVer = (StackVertScrollView) layout.findViewById(R.id.folio_asset_scrollview);
        ContentStackView layers = (ContentStackView) layout.findViewById(R.id.folio_contentstack);
        RelativeLayout loadingPanel = (RelativeLayout) layout.findViewById(R.id.stack_loading_panel);

        StackGestureListener gestureDetector = new StackGestureListener(configuration, readerSession,
                this);
        ContentSource contentSource = new ContentSource(PPApplication.getInstance()
                .getApplicationContext(), gestureDetector);

        // Scale and fitWidth are read at bind time, so selectPage must run before instantiation
        // for new values to apply. The forced POSITION_NONE causes rebinding after each
        // notifyDataSetChanged.
        layers.init(data, scale, bitmapCache, pager, pageState, loadingPanel, fitWidth,
                scrollViewHor, scrollViewVer, touchFilter, contentSource);

        // The layout is inflated without a parent, so it must be added here for the pager to
        // display it.
        container.addView(layout);

        return layout;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        View layout = (View) object;
        ContentStackView layers = (ContentStackView) layout.findViewById(R.id.folio_contentstack);
        // Moving to None lets the page release its content before the view leaves the container.
        layers.setState(Folio.ContentState.None, fitWidth);

        container.removeView((View) object);
    }

    @Override
    public void startUpdate(ViewGroup container) {
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        super.setPrimaryItem(container, position, object);
        // The first primary item is simply activated; no scroll views need resetting yet.
        if (activeView == null) {
            activateContent((View) object, fitWidth);
        } else {
            // A pending reset applies to the previously active view, before any swap to the new
            // one.
            if (needsReset) {
                resetContent();
            }
            // Check whether we need to swap active content.
            if (!activeView.equals(object)) {
                prepareContentView((View) object);
            }
        }

        // Move viewport after materialization of the "new" active view.
        ((View) object).post(new Runnable() {
            @Override
            public void run() {
                applyPendingScroll();
            }
        });

        if (adAllowed) {
            scheduleAd();
        }
    }

    private void scheduleAd() {
        // This is cleared even when no ad is shown. In that case no timer re-enables it, so no
        // further ads are attempted from this adapter.
        adAllowed = false;
        if (!PPApplication.getInstance().isPaused() && pager != null && PPInterstitialAdActivity.maybeShowInterstitial(pager.getContext(),
                true)) {
            // Configured in seconds and converted to milliseconds below. A missing or non-numeric
            // value leaves ads off for this adapter.
            int adIntervalInSec;
            try {
                adIntervalInSec = Integer.parseInt(PPConfiguration.getInstance().getConfiguration("advertising-interstitial-refresh"));
            } catch (NumberFormatException e) {
                return;
            }
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    adAllowed = true;
                }
            }, adIntervalInSec * 1000);
        }
    }

    private void activateContent(View layout, boolean fitWidth) {
        ContentStackView layers = (ContentStackView) layout.findViewById(R.id.folio_contentstack);
        layers.setState(Folio.ContentState.ContentActive, fitWidth);
        activeView = layout;
    }

    /** Swap out and in contentstack views. */
    private void prepareContentView(View layout) {
        // These views are looked up from the previous activeView before activateContent replaces
        // it. The resets below therefore target the old page.
        final ContentStackView contentStack = getContentStack();
        final StackHorScrollView horScroll = getHorScroll();
        final StackVertScrollView vertScroll = getVertScroll();

        contentStack.reset(fitWidth);

        // Reset both scroll views once the layout has settled.
        contentStack.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // The method was renamed on API 16. The older name is used below that level so the
                // one-shot listener is still removed.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    contentStack.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                } else {
                    contentStack.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                }

                horScroll.resetScroll();
                vertScroll.realignToPage();
            }
        });

        activateContent(layout, fitWidth);
    }

    /** Sets the content view to invisible and back to visible. */
    private void resetContent() {
        ContentStackView layers = getContentStack();
        // Reset only active content.
        if (layers.getmRenderingMode() != Folio.ContentState.ContentInvisible) {
            // Hide all cached/cacheable contents.
            layers.setState(Folio.ContentState.ContentInvisible, fitWidth);
            // Display (new) content again.
            layers.setState(Folio.ContentState.ContentVisible, fitWidth);
            layers.setState(Folio.ContentState.ContentActive, fitWidth);
        }

        // Cleared even when nothing was reset, so one request triggers at most one reset attempt.
        needsReset = false;
    }

    public ContentStackView getContentStack() {
        if (activeView != null) {
            return (ContentStackView) activeView.findViewById(R.id.folio_contentstack);
        }
        return null;
    }

    public StackVertScrollView getVertScroll() {
        if (activeView != null) {
            return (StackVertScrollView) activeView.findViewById(R.id.folio_asset_scrollview);
        }
        return null;
    }

    public StackHorScrollView getHorScroll() {
        if (activeView != null) {
            return (StackHorScrollView) activeView.findViewById(R.id.folio_asset_scrollview_hor);
        }
        return null;
    }

    /**
     * Starts scrolling to pendingY or pendingPage,pendingOffset.
     */
    public void applyPendingScroll() {
        ContentStackView contentStack = getContentStack();
        StackVertScrollView scrollView = getVertScroll();
        // With no active view, the pending values are kept and will be used on the next post.
        if (scrollView == null || contentStack == null) {
            return;
        }

        if (pendingPage != -1) {
            scrollView.animateToY(pendingPage, pendingOffset);
        } else if (pendingY != -1) {
            scrollView.snapToY(pendingY);
        }
        // Reset indices
        pendingPage = -1;
        pendingOffset = 0f;
        pendingY = -1;
    }

    /**
     * Applies the given mode and align to all contained views.
     * @param mode One of fit width/fit height on top or vertical center.
     * @param reset Set to true when mode changes; clears content before applying mode.
     */
    public void selectPage(int mode, boolean reset) {
        // Convert mode to flags.
        fitWidth = modeFlags.get(mode);
        needsReset = reset;

        // Calculate the new scale.
        int width = folio.getWideDimension();
        int height = folio.getNarrowDimension();
        // Computed from the folio's page size and the mode's flag. New pages pick it up on their
        // next instantiateItem.
        scale = XmlUtils.computeScale(pager.getContext(), fitWidth, width, height);
        // Force snap to the beginning of the current page.
        StackVertScrollView scrollView = getVertScroll();
        if (scrollView != null) {
            // The current page is remembered so the view returns to its start after rebinding. Any
            // pendingPage set earlier is overwritten.
            this.pendingPage = scrollView.getCurrPage();
        }

        notifyDataSetChanged();
    }

    /**
     * Sets which page to scroll to once the new page is displayed on screen.
     * @param pendingPage the target page.
     * @param pendingOffset the offset within the target page.
     */
    public void setPendingScroll(int pendingPage, float pendingOffset) {
        this.pendingPage = pendingPage;
        this.pendingOffset = pendingOffset;
    }

    /**
     * Sets the absolute vertical position to scroll to once the new page is displayed on screen.
     * @param pendingY the target position.
     */
    public void setPendingY(int pendingY) {
        this.pendingY = pendingY;
    }

    /**
     * Sets all views to update. This enforces a fresh (hence conservative)
     * update.
     */
    @Override
    public int getItemPosition(Object object) {
        // Returning POSITION_NONE makes every notifyDataSetChanged destroy and recreate all pages,
        // so they pick up the new scale and fitWidth.
        return POSITION_NONE;
    }

    public void setTouchFilter(TocFragment filter) {
        this.touchFilter = filter;
    }

    public void setChildMode(int position, int mode) {
        // The position is a child index of the pager, not a page index. Children that are not laid
        // out are skipped.
        View layout = pager.getChildAt(position);
        if (layout == null) {
            return;
        }
        ContentStackView layers = (ContentStackView) layout.findViewById(R.id.folio_contentstack);
        layers.setState(layers.renderingMode, modeFlags.get(mode));
    }

    public BitmapCache getCache() {
        return bitmapCache;
    }
}
