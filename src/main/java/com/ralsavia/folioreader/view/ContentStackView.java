/*
 * Shows one stack of folio pages as a vertical column of page views inside two scroll views, and
 * keeps page rendering and overlays in step with scrolling, zoom, orientation and a rendering
 * mode. init wires in the stack data, bitmap cache, pager, media player, loading panel and both
 * scroll views, and must run before the view is attached, because attach and detach register and
 * remove it as a listener on the stack data. Status and download-progress changes from that data
 * drive the loading panel. setState and applyState push the mode into the data, lay the pages out
 * top to bottom on the assets canvas and refresh overlays; scroll and zoom callbacks re-render
 * pages that meet the visible rectangle and release image pages that leave it. Touches are fanned
 * out to children and to a scale detector and a gesture detector taken from the content source.
 */
package com.ralsavia.folioreader.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralsavia.folioreader.AssetData;
import com.ralsavia.folioreader.ContentStackData;
import com.ralsavia.folioreader.Folio;
import com.ralsavia.folioreader.PageBounds;
import com.ralsavia.folioreader.PageSize;
import com.ralsavia.folioreader.R;
import com.ralsavia.folioreader.action.Container;
import com.ralsavia.folioreader.content.AssetConfig;
import com.ralsavia.folioreader.gesture.ContentSource;
import com.ralsavia.folioreader.gesture.ScaleDetector;
import com.ralsavia.folioreader.helper.XmlUtils;
import com.ralsavia.folioreader.media.FolioMediaPlayer;
import com.ralsavia.folioreader.overlay.OverlayData;
import com.ralsavia.folioreader.view.overlay.FolioOverlayView;
import com.ralsavia.reader.PPApplication;
import com.ralsavia.reader.ReaderHost;
import com.ralsavia.reader.model.Loadable;
import com.ralsavia.reader.model.PPConfiguration;
import com.ralsavia.reader.model.folio.FolioModelListener;
import com.ralsavia.reader.support.ThemeColorHelper;
import com.ralsavia.reader.logging.DebugChecks;
import com.ralsavia.reader.view.BitmapCache;
import com.ralsavia.readers.ui.TocFragment;

import java.util.ArrayList;
import java.util.List;

public class ContentStackView extends FrameLayout implements Container,FolioModelListener {

    private final ThemeColorHelper themeColorHelper = new ThemeColorHelper();
    /**
     * Source of assets, overlays, regions, dimensions and load state; it is null until init, and
     * several layout methods do nothing while it is null.
     */
    private ContentStackData stackData;
    /**
     * Base scale for page and overlay sizes, chosen in setupScale; zoomLevel multiplies on top of
     * it.
     */
    private float scale = 1.0f;
    private RelativeLayout contentsCanvas;
    private RelativeLayout assetsCanvas;
    private OverlaysLayout overlaysCanvas;
    private RelativeLayout diagnosticsCanvas;
    private RelativeLayout contentsPanel;
    /**
     * Stack size in zoomed pixels, rebuilt by setupStackLayout as the widest page width and the
     * sum of page heights.
     */
    private int stackWidth = 0;
    private int stackHeight = 0;
    
    private ProgressBar loadingProgress;
    private BitmapCache bitmapCache;
    private PPFolioViewPager viewPager;
    /**
     * True between onScrollStarted and onScrollEnded; it suppresses re-rendering in
     * onScrollSettled and is passed to overlay layout.
     */
    private boolean scrolling = false;
    private float zoomLevel = 1.0f;
    
    private FolioMediaPlayer mediaPlayer;
    /**
     * Starts as None, so the first setState from init always differs and is applied.
     */
    public Folio.ContentState renderingMode = Folio.ContentState.None;
    
    private TocFragment tocFragment;
    private ContentSource contentSource;
    private StackVertScrollView vertScrollView;
    private StackHorScrollView horScrollView;

    public ContentStackView(Context context) {
        super(context);
        initViews();
    }

    public ContentStackView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public ContentStackView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews();
    }

    /**
     * Called from every constructor and again from init, so the canvas lookup is repeated after
     * the view has been built.
     */
    private void initViews() {

        setWillNotDraw(false);

        contentsCanvas = (RelativeLayout) findViewById(R.id.folio_contents_canvas);

        assetsCanvas = (RelativeLayout) findViewById(R.id.folio_assets_canvas);

        overlaysCanvas = (OverlaysLayout) findViewById(R.id.folio_overlays_canvas);

        diagnosticsCanvas = (RelativeLayout) findViewById(R.id.folio_diagnostics_canvas);
    }

    public boolean isLandscape() {
        return this.getResources().getConfiguration().orientation
                == Configuration.ORIENTATION_LANDSCAPE;
    }

    /**
     * Registers for property changes on the stack data; init must have set stackData before this
     * view is attached.
     */
    @Override
    protected void onAttachedToWindow() {
        stackData.addListener(this);
        super.onAttachedToWindow();
    }

    @Override
    protected void onDetachedFromWindow() {
        stackData.removeListener(this);
        super.onDetachedFromWindow();
    }

    /**
     * Only the "Status" and "DownloadProgress" properties are acted on; any other property name is
     * ignored.
     */
    @Override
    public void onChanged(String property) {
        switch (property) {
            case "Status":
                onStatusChanged();
                break;
            case "DownloadProgress":
                onDownloadProgressChanged();
                break;
        }
    }

    /**
     * Only LOADED does anything: the loading panel is hidden and the current mode is applied again
     * even though it has not changed, so pages and overlays are laid out with the loaded data.
     */
    private void onStatusChanged() {
        Loadable.LoadState state = stackData.getStatus();
        switch (state) {
            case LOADED:
                contentsPanel.setVisibility(GONE);
                applyState(renderingMode, ContentStackView.this.isLandscape());
                break;
        }
    }

    private void onDownloadProgressChanged() {

        // post queues the update on the view's message queue, so the ProgressBar is changed on the
        // UI thread whichever thread reported the progress.
        post(new Runnable() {
            @Override
            public void run() {
                int progress = stackData.getProgress();
                // Zero means no progress yet, so the bar spins; otherwise it shows progress out of
                // 100, e.g. 45 fills 45 percent.
                if (progress == 0) {
                    loadingProgress.setIndeterminate(true);
                } else {
                    loadingProgress.setIndeterminate(false);
                    loadingProgress.setMax(100);
                    loadingProgress.setProgress(progress);
                }
            }
        });
    }

    /**
     * Applies only when the mode differs or the requested orientation differs from the current
     * configuration, so repeated calls with the same values do no layout work.
     */
    public void setState(Folio.ContentState state, boolean landscape) {
        if (this.renderingMode != state || isLandscape() != landscape) {
            applyState(state, landscape);
        }
    }

    /**
     * The previous mode is kept so hasStateChanged can decide whether page visibility is
     * refreshed; e.g. ContentVisible to ContentInvisible moves from CONTENT to THUMBNAIL and
     * returns true, while ContentActive to ContentVisible returns false. The visible rectangle is
     * taken before the relayout and used for the overlays.
     */
    private void applyState(Folio.ContentState state, boolean landscape) {
        Folio.ContentState lastState = renderingMode;
        renderingMode = state;
        // The data is told first, so asset and overlay data already hold the new mode when the
        // views are rebuilt below.
        stackData.propagateState(renderingMode, landscape);
        Rect visibleRect = getVisibleBounds();
        setupStackLayout(landscape, hasStateChanged(lastState));
        updateOverlays(visibleRect, landscape);
    }

    /**
     * Returns to zoom 1, releases every page, re-lays out without visibility updates, renders only
     * the pages in view, and then switches to ContentInvisible unless already in that mode.
     */
    public void reset(boolean landscape) {
        zoomLevel = 1.0f;
        unloadPages();
        setupStackLayout(isLandscape(), false);
        Rect visibleRect = getVisibleBounds();
        updateOverlays(visibleRect, isLandscape());
        layoutVisiblePages();
        setState(Folio.ContentState.ContentInvisible, landscape);
    }

    /**
     * Lays out the page views of the current orientation one below the other
     * and sizes the contents canvas to hold them.
     *
     * @param applyState whether the visibility of each page is updated as well
     */
    private void setupStackLayout(boolean landscape, boolean applyState) {
        if (stackData != null) {

            Rect rect = getVisibleBounds();
            stackWidth = 0;
            stackHeight = 0;

            // Pages are stacked in asset order with each top margin set to the running height;
            // e.g. two 1200x1500 pages land at tops 0 and 1500 and give a 1200x3000 canvas.
            List<ScalableView> views = collectPages(isLandscape());
            for (int i = 0; i < views.size(); i++) {
                ScalableView pageView = views.get(i);

                PageSize pageSize = placeView(pageView, stackHeight);
                if (applyState) {
                    updateVisibility(pageView, rect, zoomLevel);
                }

                stackWidth = (int) Math.max(stackWidth, pageSize.getWidth());
                stackHeight += pageSize.getHeight();
            }

            // Size the canvas to hold the whole stack
            contentsCanvas.setLayoutParams(new FrameLayout.LayoutParams(stackWidth,
                    stackHeight));
            // The viewport is sized after the pages are placed, so the first view on the assets
            // canvas can supply the page extent.
            setupScrollViews(landscape);
        }
    }

    /**
     * Order matters: stackData and the other fields must be set before setupLoadingPanel and
     * setupScale read them, and scale must be set before setupScrollViews, whose page extent falls
     * back to the stack dimensions times scale while the assets canvas is empty. The closing
     * setState then lays out the stack in ContentInvisible mode.
     */
    public void init(ContentStackData data, float scale, BitmapCache cache, PPFolioViewPager vp,
                     FolioMediaPlayer mp, RelativeLayout contPanel, boolean landscape, StackHorScrollView hsv,
                     StackVertScrollView vsv, TocFragment tocFragment, ContentSource cSrc) {

        bitmapCache = cache;
        viewPager = vp;
        mediaPlayer = mp;
        this.tocFragment = tocFragment;
        contentSource = cSrc;
        stackData = data;
        contentsPanel = contPanel;

        vertScrollView = vsv;
        horScrollView = hsv;

        initViews();
        setupLoadingPanel();

        setupScale(scale);
        setupScrollViews(landscape);
        setState(Folio.ContentState.ContentInvisible, landscape);
    }

    private void setupLoadingPanel() {
        // The panel passes touches to tocFragment; setting a click listener, even a null one,
        // marks the view clickable, so taps stop at the panel.
        contentsPanel.setOnTouchListener(tocFragment);
        contentsPanel.setOnClickListener(null);

        loadingProgress = (ProgressBar) contentsPanel.findViewById(R.id.stack_loading_panel_progress_bar);
        int basicColor = PPConfiguration.getInstance().getColor("css-basic-color", Color.WHITE);
        themeColorHelper.setProgressColor(getResources(), basicColor, loadingProgress);

        Loadable.LoadState state = stackData.getStatus();
        TextView title = (TextView) contentsPanel.findViewById(R.id.stack_loading_panel_title);
        TextView kicker = (TextView) contentsPanel.findViewById(R.id.stack_loading_panel_kicker);

        // While loading, the panel shows the first region's title and kicker when regions exist;
        // once loaded it is hidden; any other state leaves the panel as it is.
        switch (state) {
            case NEEDSLOADING:
            case LOADING:
                // Show the title and kicker of the first region
                List<PageBounds> bounds = stackData.getRegions();
                if ((bounds != null) && !bounds.isEmpty()) {
                    PageBounds pb = bounds.get(0);
                    title.setText(pb.getTitle());
                    kicker.setText(pb.getKicker());
                }
                break;
            case LOADED:
                // Hide whole contents panel
                contentsPanel.setVisibility(GONE);
                break;
        }
    }

    /**
     * If the dimensions of the stack are not the same as the folio's,
     * compute a new scale, so that the resulting asset views can be
     * sized accordingly.
     *
     * @param defaultScale scale used when the dimensions match.
     */

    private void setupScale(float defaultScale) {

        // Differing dimensions go to XmlUtils.computeScale with the current orientation and the
        // stack's own dimensions; the folio's dimensions are used only for the comparison.
        int wideDimension = stackData.getWideDimension();
        int narrowDimension = stackData.getNarrowDimension();

        Folio folio = stackData.getFolio();

        int wFolio = folio.getWideDimension();
        int hFolio = folio.getNarrowDimension();

        if (wideDimension == wFolio && narrowDimension == hFolio) {
            scale = defaultScale;
        } else {
            scale = XmlUtils.computeScale(viewPager.getContext(), isLandscape(),
                    wideDimension, narrowDimension);
        }

    }

    /**
     * Only the vertical scroll view is resized here, to the clipped viewport from
     * computeViewportSize.
     */
    private void setupScrollViews(boolean landscape) {
        // Size the viewport
        PageSize viewportSize = computeViewportSize(landscape);
        int vph = (int) viewportSize.getWidth();
        int vpv = (int) viewportSize.getHeight();

        LayoutParams params = new LayoutParams(vph, vpv);

        vertScrollView.setLayoutParams(params);
    }

    /**
     * Each side is the page extent clipped to the display: e.g. a 1500 px tall page on a 1200 px
     * tall screen gives 1200, while an 800 px wide page on a 1080 px wide screen stays 800.
     */
    private PageSize computeViewportSize(boolean landscape) {
        DisplayMetrics dm = PPApplication.getInstance().getDisplayMetrics();

        int hMax = dm.heightPixels;
        int wMax = dm.widthPixels;

        int hPage = getPageExtent(landscape);
        int wPage = getPageScaledExtent(landscape);

        int h = hPage <= hMax ? hPage : hMax;
        int w = wPage <= wMax ? wPage : wMax;

        return new PageSize(w, h);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        boolean dispatched = false;
        if (contentSource != null) {
            // A single-finger down goes to all three receivers so each sees the start of a
            // gesture; later events try the scale detector, then the children, then the gesture
            // detector, and stop at the first that handles them. Without a content source nothing
            // is consumed.
            boolean finger = ev.getActionMasked() == MotionEvent.ACTION_DOWN
                    && ev.getPointerCount() == 1;
            if (finger) {
                dispatched = dispatchAll(ev);
            } else {
                dispatched = dispatchToScaleGesture(ev);
                if (!dispatched) {
                    dispatched = dispatchToChildren(ev);
                    if (!dispatched) {
                        dispatched = dispatchToGestureDetector(ev);
                    }
                }
            }
        }
        return dispatched;
    }

    /**
     * Each result is stored before combining so that all three receivers get the event; a plain ||
     * chain would stop at the first true.
     */
    private boolean dispatchAll(MotionEvent ev) {
        boolean dc = dispatchToChildren(ev);
        boolean ds = dispatchToScaleGesture(ev);
        boolean dd = dispatchToGestureDetector(ev);
        return dc || ds || dd;
    }

    private boolean dispatchToChildren(MotionEvent ev) {
        boolean dispatched = super.dispatchTouchEvent(ev);
        if (!dispatched) {
            int n = getChildCount();
            for (int i = 0; i < n; i++) {
                dispatched = super.dispatchTouchEvent(ev);
                if (dispatched) {
                    break;
                }
            }
        }
        return dispatched;
    }

    /**
     * The event counts as handled only while a scale gesture is in progress, so other events fall
     * through to the children.
     */
    private boolean dispatchToScaleGesture(MotionEvent ev) {
        ScaleDetector det = contentSource.getScaleDetector();

        det.onTouchEvent(ev);

        return det.isInProgress();
    }

    private boolean dispatchToGestureDetector(MotionEvent ev) {
        return contentSource.getGestureDetector().onTouchEvent(ev);
    }

    /**
     * True when the mode moves to another view type, or into or out of the content states.
     */
    private boolean hasStateChanged(Folio.ContentState lastState) {
        return (viewTypeFor(lastState) != viewTypeFor(renderingMode))
                || (isContentState(lastState) != isContentState(renderingMode));
    }

    /**
     * ScrubberInvisible and None are not content states.
     */
    public static boolean isContentState(Folio.ContentState state) {
        switch (state) {
            case ContentActive:
            case ContentVisible:
            case ContentInvisible:
            case ScrubberVisible:
                return true;
            default:
                return false;
        }
    }

    /**
     * None maps to null; ContentActive, ContentVisible and any other state not listed fall to
     * CONTENT.
     */
    public static Folio.ViewType viewTypeFor(Folio.ContentState state) {
        Folio.ViewType t = null;
        switch (state) {
            case ContentInvisible:
                t = Folio.ViewType.THUMBNAIL;
                break;
            case ScrubberVisible:
            case ScrubberInvisible:
                t = Folio.ViewType.SCRUBBER;
                break;
            case None:
                t = null;
                break;
            default:
                t = Folio.ViewType.CONTENT;
                break;
        }
        return t;
    }

    /**
     * Collects the page views of the assets matching the given orientation,
     * creating the views that do not exist yet.
     */
    private List<ScalableView> collectPages(boolean landscape) {
        // Asset order is kept and only assets whose orientation matches are included, so the
        // result is empty without stack data or assets.
        List<ScalableView> views = new ArrayList<>();

        if (stackData != null && stackData.getAssets() != null) {

            List<AssetData> assets = stackData.getAssets();
            for (int i = 0; i < assets.size(); i++) {
                AssetData asset = assets.get(i);
                if (asset.isLandscape() == landscape) {
                    ScalableView pageView = findOrCreateView(asset);
                    views.add(pageView);
                }
            }
        }
        return views;
    }

    /**
     * Sizes the page view, places it at the given top offset and adds it
     * to the assets canvas if it is not there yet.
     */
    private PageSize placeView(ScalableView pageView, int top) {

        // The size is the page's scaled size times zoomLevel, e.g. 800x1000 at zoom 1.5 gives
        // 1200x1500; the returned size is what setupStackLayout adds up.
        PageSize pSize = pageView.getScaledSize();

        // Scale page width / height
        int pw = (int) (pSize.getWidth() * zoomLevel);
        int ph = (int) (pSize.getHeight() * zoomLevel);

        RelativeLayout.LayoutParams layoutParams =
                new RelativeLayout.LayoutParams(pw, ph);
        layoutParams.topMargin = top;
        pageView.setLayoutParams(layoutParams);
        // we only add it if it's not already there
        if (assetsCanvas.findViewWithTag(((View) pageView).getTag()) == null) {
            assetsCanvas.addView((View) pageView);
        }

        return new PageSize(pw, ph);
    }

    /**
     * Renders or releases each page of the current orientation against the visible rectangle at
     * the current zoom.
     */
    private void layoutVisiblePages() {
        if (stackData != null) {
            Rect rect = getVisibleBounds();
            List<ScalableView> views = collectPages(isLandscape());
            for (int i = 0; i < views.size(); i++) {
                ScalableView view = views.get(i);
                updateVisibility(view, rect, zoomLevel);
            }
        }
    }

    /**
     * A page meeting the visible rectangle is rendered with only its part in view, in the page's
     * own coordinates; a page out of view is released only when it is a PageImageView. Pages
     * without a size or layout params are skipped.
     */
    private void updateVisibility(ScalableView pageView, Rect rect,
                                  float zoomLevel) {
        Rect viewRect = ContentStackView.getViewRect(pageView, zoomLevel);
        if (viewRect != null) {
            if (Rect.intersects(rect, viewRect)) {
                Rect intersect = intersectionRelative(viewRect, rect);
                pageView.render(intersect, zoomLevel);
            } else {
                if (pageView instanceof PageImageView) {
                    pageView.release();
                }
            }
        }
    }

    /**
     * The rectangle comes from the margins placeView set plus the zoomed size; it is null when the
     * page has no scaled size or no layout params yet.
     */
    public static Rect getViewRect(ScalableView pageView, float zoomLevel) {
        PageSize ps = pageView.getScaledSize();
        Rect r = null;
        if (ps != null) {
            int w = (int) (ps.getWidth() * zoomLevel);
            int h = (int) (ps.getHeight() * zoomLevel);

            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) ((View) pageView).getLayoutParams();
            if (params != null) {
                int lm = params.leftMargin;
                int tm = params.topMargin;
                r = new Rect(lm, tm, w + lm, h + tm);
            }

        }
        return r;
    }

    /**
     * Returns the overlap of r1 and r2 relative to r1's corner: r1 (0,1000,800,2000) and r2
     * (0,1500,1080,2700) overlap at (0,1500,800,2000), giving (0,500,800,1000). Callers check
     * Rect.intersects first, so the result is never inverted.
     */
    private Rect intersectionRelative(Rect r1, Rect r2) {

        int l = Math.max(r1.left, r2.left);
        int t = Math.max(r1.top, r2.top);
        int r = Math.min(r1.right, r2.right);
        int b = Math.min(r1.bottom, r2.bottom);

        int rl = l - r1.left;
        int rt = t - r1.top;
        int rr = r - r1.left;
        int rb = b - r1.top;

        return new Rect(rl, rt, rr, rb);
    }

    /**
     * Views are found on the assets canvas by the asset's getSelf tag, so each asset keeps one
     * view; a new view is only created here, and placeView adds it to the canvas.
     */
    private ScalableView findOrCreateView(AssetData asset) {
        ScalableView pageView;

        Object tag = asset.getSelf();

        pageView = (ScalableView) assetsCanvas.findViewWithTag(tag);
        if (pageView == null) {
            pageView = createView(asset, tag);
        }
        return pageView;
    }

    private ScalableView createView(AssetData asset, Object tag) {
        ScalableView pageView;

        Context context = ContentStackView.this.getContext();
        // Web renditions get a WebPageView; everything else gets a MatrixPageView built from the
        // thumbnail and sharing the bitmap cache.
        if (isWebContent(asset)) {
            pageView = new WebPageView(context, asset, scale);
        } else {
            AssetConfig thumbnailAsset = asset.getThumbnail();
            pageView = new MatrixPageView(context,
                    thumbnailAsset, asset, scale, bitmapCache);
        }

        ((View) pageView).setTag(tag);

        return pageView;
    }

    private boolean isWebContent(AssetData data) {
        // Decided by the type of the first CONTENT rendition.
        return XmlUtils.findFirstOfKind(data.getRenditions(), Folio.ViewType.CONTENT).getType()
                == Folio.ContentType.WEB;
    }

    /**
     * Unloads every page view on the assets canvas.
     */
    public void unloadPages() {
        // Every child of the assets canvas must be a ScalableView, as the cast requires; pages are
        // released but stay on the canvas.
        for (int i = 0; i < assetsCanvas.getChildCount(); i++) {
            ScalableView pageView = (ScalableView) assetsCanvas.getChildAt(i);
            pageView.release();
        }
    }

    /**
     * Go through the stack data and display overlays appropriately.
     */
    @SuppressLint("DefaultLocale")
    private void updateOverlays(Rect visibleRect, boolean landscape) {
        // Outside ContentActive and ContentVisible all overlay and diagnostic views are removed
        // and both canvases hidden; otherwise each overlay is created or updated and both canvases
        // shown.
        DebugChecks.assertNotNull(stackData);

        if (!isContentActive()) {
            hideOverlays();
        } else {
            List<OverlayData> datas = stackData.getOverlays();
            if (datas != null) {
                for (int i = 0; i < datas.size(); i++) {
                    OverlayData data = datas.get(i);
                    updateOverlay(visibleRect, landscape, data);
                }
            }
            overlaysCanvas.setVisibility(VISIBLE);
            diagnosticsCanvas.setVisibility(VISIBLE);
        }
    }

    private void updateOverlay(Rect visibleRect, boolean landscape,
                               OverlayData data) {
        // When getOrCreateView returns null the overlay is skipped. Otherwise its bounds are
        // scaled by both scale and zoomLevel, laid out, added once by tag, and the overlay data
        // gets the resolved state.
        FolioOverlayView view = data.getOrCreateView(getContext(),
                mediaPlayer, this, overlaysCanvas, landscape, scale,
                bitmapCache, vertScrollView, viewPager);

        if (view != null) {
            Rect scaledBounds = data.getScaledBounds(this.scale,
                    this.zoomLevel, this.isLandscape());
            Folio.ContentState overlayState = resolveState(
                    visibleRect, scaledBounds);

            XmlUtils.applyLayout(scaledBounds, view, this.zoomLevel,
                    landscape, scrolling);

            // only adds the view if it is not already in the container
            overlaysCanvas.addOverlayOnce(view);

            data.propagateState(overlayState, landscape);
        }
    }

    private Folio.ContentState resolveState(Rect visibleRect, Rect scaledBounds) {
        // Any mode other than ContentActive passes through unchanged.
        Folio.ContentState overlayState = renderingMode;
        if (overlayState == Folio.ContentState.ContentActive
                && (!Rect.intersects(scaledBounds, visibleRect))) {
            // An overlay that is off screen is not active
            overlayState = Folio.ContentState.ContentVisible;
        }
        return overlayState;
    }

    /**
     * States not listed, such as ScrubberInvisible and None, leave the result false.
     */
    public boolean isContentActive() {
        boolean active = false;
        switch (renderingMode) {
            case ContentActive:
            case ContentVisible:
                active = true;
                break;
            case ContentInvisible:
            case ScrubberVisible:
                active = false;
                break;
        }
        return active;
    }

    /**
     * Views are removed, not only hidden, so the next update adds them again through
     * addOverlayOnce.
     */
    private void hideOverlays() {
        overlaysCanvas.removeAllViews();
        diagnosticsCanvas.removeAllViews();
        overlaysCanvas.setVisibility(GONE);
        diagnosticsCanvas.setVisibility(GONE);
    }

    /**
     * Ignored while a scroll is in progress; onScrollEnded renders the pages then.
     */
    public void onScrollSettled() {
        if (!scrolling) {
            layoutVisiblePages();
        }
    }

    /**
     * Maps a horizontal scroll position to a mode: computeScrollOffset converts it and
     * stateForPosition applies a threshold.
     */
    public void updateForScroll(int position) {
        ReaderHost app = PPApplication.getInstance();
        DisplayMetrics dm = app.getDisplayMetrics();
        int offset = computeScrollOffset(dm, position);
        Folio.ContentState state = stateForPosition(offset);
        setState(state, isLandscape());
    }

    /**
     * When the page is narrower than the screen, the offset is taken from the centred page's edge:
     * screen 1080, page 800 and position 40 give 140 / 2 - 40 = 100; wider pages keep the position
     * as given.
     */
    private int computeScrollOffset(DisplayMetrics dm, int originalOffset) {
        int visibleWidth = dm.widthPixels;
        int pageWidth = getPageScaledExtent(isLandscape());
        int offset = originalOffset;
        if (pageWidth < visibleWidth) {
            offset = (visibleWidth - pageWidth) / 2 - originalOffset;
        }
        return offset;
    }

    /**
     * An offset above 8 px times zoom selects ContentVisible, e.g. 100 at zoom 1 is above 8; 8 or
     * less stays ContentInvisible.
     */
    private Folio.ContentState stateForPosition(int offset) {
        Folio.ContentState state = Folio.ContentState.ContentInvisible;
        if (offset > 8 * zoomLevel) {
            state = Folio.ContentState.ContentVisible;
        }
        return state;
    }

    /**
     * Renders pages first, then refreshes overlays against the same scroll position.
     */
    public void refreshLayout() {
        layoutVisiblePages();
        Rect rect = getVisibleBounds();
        updateOverlays(rect, isLandscape());
    }

    /**
     * Pages in view are reset instead of rendered while the scroll runs; image pages out of view
     * are released.
     */
    public void onScrollStarted() {
        scrolling = true;
        updateHiddenPages();
    }

    private void updateHiddenPages() {
        if (stackData != null) {

            Rect rect = getVisibleBounds();
            List<ScalableView> views = collectPages(isLandscape());
            for (int i = 0; i < views.size(); i++) {
                ScalableView view = views.get(i);
                updateActivity(view, rect, zoomLevel);
            }
        }
    }

    /**
     * Same test as updateVisibility, but a page in view is reset rather than rendered, since
     * rendering waits for onScrollEnded.
     */
    private void updateActivity(ScalableView pageView, Rect rect,
                                float zoomLevel) {
        Rect viewRect = ContentStackView.getViewRect(pageView, zoomLevel);
        if (viewRect != null) {
            if (Rect.intersects(rect, viewRect)) {
                pageView.reset();
            } else {
                if (pageView instanceof PageImageView) {
                    pageView.release();
                }
            }
        }
    }

    /**
     * Re-lays out pages and overlays at the new zoom without re-rendering pages; that happens on
     * the next layoutVisiblePages call, such as from onScrollEnded or refreshLayout.
     */
    public void setZoomLevel(float zoomLevel) {
        this.zoomLevel = zoomLevel;
        setupStackLayout(isLandscape(), false);
        Rect rect = getVisibleBounds();
        updateOverlays(rect, isLandscape());
    }

    public void onScrollEnded() {
        scrolling = false;
        layoutVisiblePages();
    }

    public ContentStackData getStackData() {
        return stackData;
    }

    /**
     * The rectangle is in canvas coordinates: its origin is the horizontal view's scrollX and the
     * vertical view's scrollY, and its size is the page extent clipped to the display.
     */
    public Rect getVisibleBounds() {
        DisplayMetrics dm = PPApplication.getInstance().getDisplayMetrics();
        int vph = visibleWidth(dm);
        int vpv = visibleHeight(dm);
        int scrollY = vertScrollView.getScrollY();
        int scrollX = horScrollView.getScrollX();
        return new Rect(scrollX, scrollY, scrollX + vph, scrollY + vpv);
    }

    private int visibleWidth(DisplayMetrics dm) {
        return visibleSize(dm, true);
    }

    private int visibleHeight(DisplayMetrics dm) {
        return visibleSize(dm, false);
    }

    /**
     * h selects width; the result is the smaller of page extent and display size, e.g. page width
     * 800 on a 1080 px display gives 800.
     */
    private int visibleSize(DisplayMetrics dm, boolean h) {
        int dims = h ? dm.widthPixels : dm.heightPixels;
        int page = h ? getPageScaledExtent(isLandscape()) : getPageExtent(isLandscape());
        return page <= dims ? page : dims;
    }

    public float getZoomLevel() {
        return zoomLevel;
    }

    public int getStackHeight() {
        return stackHeight;
    }

    public int getStackWidth() {
        return stackWidth;
    }

    /* Page / stack support */

    public int getPageExtent(boolean landscape) {
        return computePageExtent(landscape, false);
    }

    public int getPageScaledExtent(boolean landscape) {
        return computePageExtent(landscape, true);
    }

    /**
     * The first view on the assets canvas supplies the size; with none, the stack dimensions are
     * used, wide across in landscape and narrow across in portrait, times scale. Zoom applies in
     * both cases: wide 1024, scale 1.5 and zoom 2 give 1024 * 1.5 * 2 = 3072.
     */
    private int computePageExtent(boolean landscape, boolean horizontal) {
        ScalableView firstPage = (ScalableView) assetsCanvas.getChildAt(0);
        int extent = 0;
        if (firstPage != null) {
            extent = horizontal ? firstPage.getScaledWidth() : firstPage.getScaledHeight();
        } else if (stackData != null) {
            int wide = stackData.getWideDimension();
            int narrow = stackData.getNarrowDimension();
            int dim = horizontal
                    ? (landscape ? wide : narrow)
                    : (landscape ? narrow : wide);
            extent = (int) (dim * scale);
        }

        extent = (int) (extent * zoomLevel);

        return extent;
    }

    /**
     * Divides by the page height extent and rounds up when the remainder is over half a page:
     * extent 1000 and offset 2600 give 2 with 600 left, so page 3. Without assets or with a zero
     * extent the result is 0.
     */
    public int pageIndexAt(int scrollOffsetX) {
        int page = 0;
        if (stackData != null && stackData.getAssets() != null) {
            int pageExtent = getPageExtent(isLandscape());
            if (pageExtent > 0) {
                page = scrollOffsetX / pageExtent;
                if (scrollOffsetX % pageExtent > (pageExtent / 2)) {
                    page = page + 1;
                }
            }
        }
        return page;
    }

    /**
     * Position is whole pages plus a fraction: page 2, extent 1000 and pageOffset 0.25 give 2250.
     * A page past the last view on the assets canvas maps to remainingScroll(false), and a
     * negative page to 0.
     */
    public int offsetForPage(int page, float pageOffset) {
        int position = 0;

        int pageCount = assetsCanvas.getChildCount();
        int lastPage = pageCount - 1;
        if (page >= 0) {
            if (page > lastPage) {
                position = remainingScroll(false);
            } else if (stackData != null && stackData.getAssets() != null) {
                int pageExtent = getPageExtent(isLandscape());
                position = (page * pageExtent) + (int) (pageExtent * pageOffset);
            }
        }

        return position;
    }

    /**
     * Stack size minus the visible size along that axis, e.g. stack height 5000 and visible height
     * 1200 leave 3800.
     */
    public int remainingScroll(boolean horizontal) {

        DisplayMetrics dm = PPApplication.getInstance().getDisplayMetrics();

        int position = horizontal ? visibleWidth(dm) : visibleHeight(dm);
        int available = horizontal ? stackWidth : stackHeight;

        return available - position;
    }

    public Folio.ContentState getmRenderingMode() {
        return renderingMode;
    }

    public boolean isScrolling() {
        return scrolling;
    }
}
