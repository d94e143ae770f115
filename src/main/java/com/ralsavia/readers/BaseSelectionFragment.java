/*
 * Lets the user drag a dashed rectangle over a reader page and turns that rectangle into a
 * text-extraction request on the PDF engine. The inner SelectionView records the gesture: a
 * single-finger down anchors the rectangle, a move grows it, and an up locks input and calls
 * startSelection. startSelection resolves the page under the start point and the part that holds
 * it. It then checks that the part file exists on disk and that the engine currently holds that
 * part's document. If either check fails it shows a not-available dialog and resets, and in the
 * second case it also asks the engine to load the part. Otherwise the view rectangle is scaled
 * into PDF page coordinates and handed to the subclass through onExtractionRequested, which must
 * call the callback to re-enable touch input.
 */
package com.ralsavia.readers;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.PathEffect;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.ralsavia.pdf.ExtractionCallback;
import com.ralsavia.pdf.PdfEngine;
import com.ralsavia.reader.ReaderActivity;
import com.ralsavia.reader.model.PageController;
import com.ralsavia.reader.model.PageSection;
import com.ralsavia.reader.model.issue.PPIssue;
import com.ralsavia.reader.tracking.EventTracker;
import com.ralsavia.reader.support.DialogHelper;
import com.ralsavia.reader.cache.PdfPageCache;
import com.ralsavia.reader.cache.StreamCallback;
import com.ralsavia.reader.n.drawable.BitmapDrawableLoader;
import com.ralsavia.reader.logging.Logger;

import java.io.InputStream;

/**
 * Base class for the modes allowing user selection.
 */
public abstract class BaseSelectionFragment extends Fragment {
    protected ReaderActivity readerActivity;
    protected Handler mainHandler;
    protected BitmapDrawableLoader assetLoader;
    private LinearLayout rootLayout;
    /**
     * Set in onCreateView to 25dp converted to pixels for the current display;
     * computeSelectionRect subtracts it from the page's top edge before scaling.
     */
    private float offsetPx;

    private SelectionView selectionView;
    private Paint strokePaint;
    /**
     * True only between a single-finger ACTION_DOWN and the matching ACTION_UP; a second pointer
     * clears it, so later moves and the up are ignored.
     */
    private boolean selecting = false;
    private int currentPage;
    private int pageOffset; //part format page index for engine
    /**
     * partStart and partPageCount cache the page range of currentPart, so startSelection can skip
     * the section lookup while the user stays inside the same part.
     */
    private int partStart;
    private int partPageCount;
    private PageSection currentPart;
    /**
     * Subclasses can set this to false to stop SelectionView from painting the bitmap and the
     * dashed rectangle.
     */
    protected boolean drawSelection = true;
    /**
     * Goes false when a selection is released. It stays false until abortSelection, the
     * empty-issue branch or the subclass's SelectionCallback sets it back, and new drags are
     * ignored meanwhile.
     */
    private boolean inputEnabled = true;

    /**
     * Both fields are assigned from outside through BaseSelectionFragmentBinder.
     */
    PageController issueModel;
    EventTracker pageModel;

    /**
     * Process-wide cache, used both to test whether a part file exists and to stream a part into
     * the engine.
     */
    private PdfPageCache fileDownloader = PdfPageCache.getInstance();

    /**
     * Handed to onExtractionRequested; the implementation calls onComplete when it has finished,
     * and that call re-enables touch input.
     */
    public interface SelectionCallback {
        void onComplete();
    }

    @Override
    public void onAttach(Context activity) {
        super.onAttach(activity);
        this.readerActivity = (ReaderActivity) getActivity();
        this.assetLoader = new BitmapDrawableLoader(readerActivity.getResources(), readerActivity.getAssets());
        mainHandler = new Handler(getActivity().getMainLooper());
        // -1 means no page has been resolved yet; startSelection overwrites it on every release.
        currentPage = -1;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootLayout = (LinearLayout) inflater.inflate(R.layout.highlight_layout, container, false);
        rootLayout.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                boolean result = false;
                // Back is consumed only while the layout is visible and the page is zoomed in past
                // 1; otherwise it is left for the activity to handle.
                if (keyCode == KeyEvent.KEYCODE_BACK && rootLayout.getVisibility() == View.VISIBLE) {
                    if (readerActivity.getPageLayout().getZoom() > 1) {
                        hideHighlight();
                        result =  true;
                    }
                }
                return result;
            }
        });

        ReaderInjectors.injectBookmarkComponent(this);

        Context context = getContext();
        // 25dp becomes 25 pixels at density 1 and 50 pixels at density 2.
        this.offsetPx = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 25, context
                .getResources().getDisplayMetrics());
        selectionView = new SelectionView(context);
        selectionView.setDrawingCacheEnabled(true);

        rootLayout.addView(selectionView);
        initPaint();

        return rootLayout;
    }

    private void initPaint() {
        strokePaint = new Paint();
        strokePaint.setAntiAlias(true);
        strokePaint.setDither(true);
        strokePaint.setColor(Color.DKGRAY);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeJoin(Paint.Join.BEVEL);
        // Dash pattern of 10 pixels drawn and 5 pixels skipped, starting at phase 0.
        PathEffect pe = new DashPathEffect(new float[]{10, 5}, 0);
        strokePaint.setPathEffect(pe);
        strokePaint.setStrokeCap(Paint.Cap.SQUARE);
        strokePaint.setStrokeWidth(1);
    }

    public class SelectionView extends View {
        private Bitmap selectionBitmap;
        private Rect selectionRect;
        private Paint selectionPaint;
        private float startX;
        private float startY;
        Context context;

        public SelectionView(Context context) {
            super(context);
            this.context = context;
            this.selectionRect = new Rect();
            this.selectionPaint = new Paint(Paint.DITHER_FLAG);
            startX = 0;
            startY = 0;
        }

        @Override
        protected void onSizeChanged(int w, int h, int oldw, int oldh) {
            super.onSizeChanged(w, h, oldw, oldh);
            // Recreated on every size change, so the bitmap always matches the view's current
            // width and height.
            selectionBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            if (drawSelection) {
                // The bitmap is drawn first, so the dashed rectangle always appears on top of it.
                canvas.drawBitmap(selectionBitmap, 0, 0, selectionPaint);
                canvas.drawRect(selectionRect, strokePaint);
            }
        }

        private void setStartPoint(float x, float y) {
            startX = x;
            startY = y;
            // The rectangle starts with zero size at the touch point; extendSelection grows it
            // from there.
            selectionRect.set((int) x, (int) y, (int) x, (int) y);
        }

        /**
         * The start point stays a corner of the rectangle. On each axis only the edge on the
         * pointer's side of the start is moved, so a drag left-and-up from (100,100) to (40,60)
         * moves left to 40 and top to 60.
         */
        private void extendSelection(float x, float y) {
            if (x < startX) {
                selectionRect.left = (int) x;
            } else {
                selectionRect.right = (int) x;
            }
            if (y < startY) {
                selectionRect.top = (int) y;
            } else {
                selectionRect.bottom = (int) y;
            }
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            float x = event.getX();
            float y = event.getY();
            // A second finger cancels the drag, which keeps pinch gestures from being read as a
            // selection.
            if (event.getPointerCount() > 1) {
                selecting = false;
            } else if (inputEnabled) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_CANCEL:
                        inputEnabled = true;
                        break;
                    case MotionEvent.ACTION_DOWN:
                        selecting = true;
                        setStartPoint(x, y);
                        invalidate();
                        break;
                    case MotionEvent.ACTION_MOVE:
                        if (selecting) {
                            extendSelection(x, y);
                            invalidate();
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                        if (selecting) {
                            // Input is locked before startSelection runs, so no new drag can
                            // change selectionRect while the selection is being resolved.
                            inputEnabled = false;
                            startSelection();
                        }
                        break;
                    default:
                        break;
                }
            }
            // Always returns true, so the view consumes every touch event, including those it
            // ignores.
            return true;
        }
    }

    protected LayerDrawable createHighlightDrawable(BitmapDrawable icon, int backgroundColor) {
        GradientDrawable circle = (GradientDrawable)
                android.support.v4.content.ContextCompat.getDrawable(getContext(), R.drawable.circle_option_selector);
        // 102 out of 255, about 40% opacity, applied to the circle background only.
        circle.setAlpha(102);
        circle.setColor(backgroundColor);
        Drawable drawables[] = new Drawable[2];
        drawables[0] = circle;
        drawables[1] = icon;

        int densityPixelPadd = (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, 4, getResources().getDisplayMetrics());

        LayerDrawable layerDrawable = new LayerDrawable(drawables);
        layerDrawable.setLayerInset(0, 0, 0, 0, 0);
        // The circle fills the whole drawable, while the icon is inset by 4dp on each side so it
        // sits inside the circle.
        layerDrawable.setLayerInset(1, densityPixelPadd, densityPixelPadd,
                densityPixelPadd, densityPixelPadd);

        return layerDrawable;
    }

    public void hideHighlight() {
        if (rootLayout != null) {
            // Falls back to the whole root layout when the layout has no inner view with this id.
            View viewToHide = rootLayout.findViewById(R.id.highlight_llayout);
            if (viewToHide == null) {
                viewToHide = rootLayout;
            }
            viewToHide.setVisibility(View.GONE);
            // Asks the activity to rebuild its options menu, so the menu can reflect whether the
            // highlight panel is shown.
            readerActivity.invalidateOptionsMenu();
        }
    }

    public void showHighlight() {
        if (rootLayout != null) {
            View viewToShow = rootLayout.findViewById(R.id.highlight_llayout);
            if (viewToShow == null) {
                viewToShow = rootLayout;
            }
            viewToShow.setVisibility(View.VISIBLE);
            readerActivity.invalidateOptionsMenu();
        }
    }

    protected void startSelection() {
        PPIssue issue = readerActivity.getIssue();
        // With no sections nothing can be resolved, so input is simply re-enabled and no dialog is
        // shown.
        if (issue.getSections().size() > 0) {
            // Locate the page under the selection start, halfway down the layout
            float y = readerActivity.getPageLayout().getHeight() * 0.5f;
            //decrement the page index because it is not referring to array
            currentPage = readerActivity.getPageLayout().getPageAt(selectionView.startX, y) - 1;
            // The cached part is reused only while the page stays inside its range. For example,
            // with partStart 10 and partPageCount 4, pages 10 to 13 keep the cache, while page 14
            // triggers a new lookup.
            if (currentPart == null
                    || currentPage < partStart
                    || currentPage > partStart + partPageCount - 1) {
                // getSectionForPage takes the page one-based, as the page cache does.
                currentPart = issue.getSectionForPage(currentPage + 1);
                if (currentPart == null) {
                    abortSelection();
                    return;
                }
                partStart = currentPart.getPosition();
                // The value from getOffset is used here as the number of pages in the part.
                partPageCount = currentPart.getOffset();
            }
            // Index of the page inside its part: currentPage 12 in a part at position 10 gives
            // pageOffset 2, which is the index the engine calls use.
            pageOffset = currentPage - currentPart.getPosition();
            Logger.debug("Checking status of pdfEngine and pdf document... ");
            // Checks run in order: the file on disk first, then the document on the engine;
            // extraction starts only when both pass.
            if(! isPartDownloaded(currentPart)) {
                Logger.debug("Cannot begin selection, part not downloaded yet");
                abortSelection();
            } else if(! canBeginSelection()) {
                // The load is asynchronous and the selection is aborted right away, so the user
                // has to drag again once the engine holds the document.
                loadPdfOnEngine();
                abortSelection();
            } else {
                startExtraction();
            }
        } else {
            setInputEnabled(true);
        }
    }

    /**
     * Abort selection and resets drawing area
     */
    private void abortSelection() {
        // Shows the dialog, erases the rectangle and unlocks input, so the user can try again at
        // once.
        showNotAvailableDialog();
        clearSelectionRect();
        setInputEnabled(true);
    }

    /**
     * @return true if conditions are met to a selection to be drawn on the
     * selection callback
     */
    private boolean canBeginSelection() {
        boolean docOk = false;
        PdfEngine engine = readerActivity.getTracker();
        if(engine.isClosed()) {
            Logger.debug("Cannot begin selection, pdf doc released.");
        } else if (! engine.isDocumentSet(currentPart.getTitle())) {
            Logger.debug("Cannot begin selection, on engine is set another file");
        } else {
            docOk = true;
            Logger.debug("Selection can be started. \n");
        }
        return docOk;
    }


    private void loadPdfOnEngine() {
        PPIssue issue = getReaderActivity().getIssue();
        if(issue == null) {
            Logger.warn("BaseSelectionFragment.setPdfDocOnEngine() - " +
                    "Cannot set document, current issue null");
        } else {
            // Looks the part up again from currentPage and, when found, replaces the currentPart
            // field before loading it.
            PageSection currentPart = issue.getSectionForPage(currentPage + 1);
            if(currentPart == null || currentPart.getTitle() == null) {
                Logger.warn("BaseSelectionFragment.setPdfDocOnEngine() - " +
                        "Cannot set document, current part or remote url null");
            } else {
                this.currentPart = currentPart;
                StreamCallback callback = new StreamCallback() {
                    @Override
                    public void accept(final InputStream stream, final String partName) {
                        getReaderActivity().getTracker().setPdfDocSync(stream, partName, true);
                    }
                };
                // The stream is loaded asynchronously; when it arrives the engine is handed the
                // document under the given part name.
                fileDownloader.loadPartStreamAsync(currentPart.getTitle(), callback);
            }
        }
    }

    private void showNotAvailableDialog() {
        // Any exception while building or showing the dialog is swallowed; for example, a null
        // context after the fragment detaches leaves no dialog.
        try{
            Context context = getContext();
            DialogHelper dialog = new DialogHelper(context, null,
                    context.getString(R.string.sp_operation_still_not_available_this_page),
                    true,
                    context.getString(R.string.sp_ok), null, null);
            dialog.show();
        }catch (Exception e){
        }
    }

    public boolean isHighlightVisible() {
        // rootLayout is dereferenced without a null check, so this must be called only after
        // onCreateView has run.
        View viewToHide = rootLayout.findViewById(R.id.highlight_llayout);
        if(viewToHide == null) {
            viewToHide = rootLayout;
        }
        return viewToHide.getVisibility() == View.VISIBLE;
    }

    protected ReaderActivity getReaderActivity() {
        return readerActivity;
    }

    protected void startExtraction() {
        Thread effectiveExtractionTrigger = new Thread(new Runnable() {

            @Override
            public void run() {
                RectF pdfCoord = computeSelectionRect();
                // A null rectangle, or one whose right or bottom edge is exactly 0, is treated as
                // a failed mapping. It triggers a reload of the document and an abort.
                if (pdfCoord == null || pdfCoord.bottom == 0 || pdfCoord.right == 0) {
                    Logger.debug("Problem in extracted rect. Reset and require engine to set the pdf.");
                    loadPdfOnEngine();
                    abortSelection();
                } else {
                    Logger.debug("Extracted rect valid. Calling onExtractionRectF...");
                    // The subclass gets both the view-space rectangle and its PDF-space mapping;
                    // its callback is the only path here that re-enables input.
                    onExtractionRequested(selectionView.selectionRect, pdfCoord,
                            new SelectionCallback() {
                                @Override
                                public void onComplete() {
                                    setInputEnabled(true);
                                }
                            });
                }
            }
        });
        // run() rather than start() executes the body on the calling thread, so
        // onExtractionRequested has already been called when startExtraction returns.
        effectiveExtractionTrigger.run();
    }

    private RectF computeSelectionRect() {
        RectF selectedRect;
        try {
            PdfEngine engine = readerActivity.getTracker();
            if (engine.isClosed()) {
                selectedRect = null;
            } else {
                Logger.debug("Extracting selection rect from pdf");
                // The engine is asked for the page by its index inside the part, while the page
                // layout takes the one-based page number.
                RectF pageSize = engine.getPageBounds(pageOffset);
                RectF pageBounds = readerActivity.getPageLayout().getPageBounds(currentPage + 1);
                float offsetX = pageBounds.left;
                // The top edge is moved up by offsetPx before scaling, so selection y values are
                // measured from offsetPx above the page's top edge.
                float offsetY = pageBounds.top - offsetPx;

                // Example: a page shown at 800×1000 pixels whose engine bounds measure 400×500
                // gives scale 2 on both axes. With pageBounds.left 100, a selection left edge at
                // 300 maps to (300 − 100) / 2 = 100.
                float scaleX = pageBounds.width() / pageSize.width();
                float scaleY = pageBounds.height() / pageSize.height();

                float pdfLeft = (selectionView.selectionRect.left - offsetX) / scaleX;
                float pdfTop = (selectionView.selectionRect.top - offsetY) / scaleY;
                float pdfRight = (selectionView.selectionRect.right - offsetX) / scaleX;
                float pdfBottom = (selectionView.selectionRect.bottom - offsetY) / scaleY;

                selectedRect = new RectF(pdfLeft, pdfTop, pdfRight, pdfBottom);
            }
        } catch (Exception e) {
            // Any exception yields null, which startExtraction treats as invalid.
            selectedRect = null;
            Logger.error("Error extracting selection rect. " + e.getMessage());
        }

        Logger.debug("Extracted RectF: " + selectedRect);
        return selectedRect;
    }

    protected void clearSelectionRect() {
        // Empties the rectangle and schedules a redraw, so the dashed outline disappears.
        selectionView.selectionRect.setEmpty();
        selectionView.invalidate();
    }

    protected void applySelection(RectF extractionRect, ExtractionCallback callback) {
        // Both extraction helpers use pageOffset, which is relative to the current part and not
        // the issue-wide page number.
        readerActivity.getTracker().extractTextRects(pageOffset, extractionRect, false, callback);
    }

    protected void applySelectionAsync(RectF extractionRect, ExtractionCallback callback) {
        // Unlike applySelection, this also hands mainHandler to the engine together with the
        // callback.
        readerActivity.getTracker().extractText(pageOffset, extractionRect, false,
                mainHandler, callback);
    }

    protected int getCurrentPage() {
        return currentPage;
    }

    /**
     * Called once a selection has mapped to a usable PDF rectangle. The implementation must
     * eventually call callback.onComplete, or touch input stays locked.
     */
    abstract void onExtractionRequested(Rect selectionRect, RectF pdfCoord,
                                        SelectionCallback callback);

    protected boolean isPartDownloaded(PageSection part) {
        // A part counts as downloaded when the cache's file for its title exists on disk.
        return fileDownloader.getPartFile(part.getTitle()).exists();
    }

    public void setInputEnabled(boolean inputEnabled) {
        this.inputEnabled = inputEnabled;
    }
}
