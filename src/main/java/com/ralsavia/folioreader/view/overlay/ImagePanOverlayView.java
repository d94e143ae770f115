package com.ralsavia.folioreader.view.overlay;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.util.Log;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.ralsavia.folioreader.action.Container;
import com.ralsavia.folioreader.overlay.OverlayImage;
import com.ralsavia.folioreader.overlay.PanOverlayData;
import com.ralsavia.folioreader.view.LockableScrollView;
import com.ralsavia.folioreader.view.PPFolioViewPager;
import com.ralsavia.reader.model.ResultCallback;
import com.ralsavia.reader.view.FullscreenWebView;
import com.ralsavia.reader.view.ReaderView;
import com.ralsavia.reader.view.TapListener;

import java.util.List;

/**
 * Implementation of a {@link FolioOverlayView} to show images that can be panned.
 * It uses a {@link FullscreenWebView} to pan and zoom on an image asset.
 */
public class ImagePanOverlayView extends FolioOverlayView implements TapListener {

    private final PanOverlayData panOverlayData;
    private FullscreenWebView panView;

    /**
     * Sets up this view using the provided parameters.
     * It also overrides the {@link FolioOverlayView#debugColor} with specific Image Pan color
     *
     * @param pContext           the {@link Context} of the view.
     * @param pContainer         the {@link Container} of this view.
     * @param pInteractiveMode   true if the current orientation is horizontal, false if is vertical.
     * @param pDensity           the screen density.
     * @param pReaderView        the {@link ReaderView} for this view.
     * @param pMultiScrollView   the {@link LockableScrollView} for scrolling the {@link PPFolioViewPager}.
     * @param pData              the data needed to create the asset image view.
     */
    public ImagePanOverlayView(Context pContext, Container pContainer, boolean pInteractiveMode, float pDensity, ReaderView pReaderView, LockableScrollView pMultiScrollView, PPFolioViewPager pPPFolioViewPager, PanOverlayData pData) {
        super(pContext, pData, pContainer, pDensity, pReaderView, pMultiScrollView, pPPFolioViewPager, pInteractiveMode);
        panOverlayData = pData;
        debugColor = Color.argb(90, 135, 206, 250);
    }

    @Override
    public void onStateChanged(ResultCallback<Object> pCallback, boolean pFlag) {
        // The web view is built lazily on the first state change. After initDebugColor nulls it,
        // the next change builds it again.
        if(null == panView) {
            registerListeners();
        }
        // The callback always gets null, even when no asset matched and no view was created.
        if(null != pCallback) {
            pCallback.onResult(null);
        }
    }

    private void registerListeners() {
        PanOverlayData overlayData = panOverlayData;

        // Data must refer to some assets
        List<OverlayImage> images = overlayData.getOverlayAssets();
        if(null != images) {
            // Data must have an asset for the current orientation
            OverlayImage image = findMatchingData(images, isInteractive());
            if(null != image) {
                // given the image, create a web view and configure it for using as image panner
                panView = new FullscreenWebView(getContext());
                // Listeners, layout, content and zoom are all configured before the web view is
                // added, so it never shows without them.
                configureTapListener();
                configureLayout();
                loadImageHtml(image);
                configureZoom();
                logStartInfo(overlayData);

                addView(panView);
            }
        }
    }

    private void configureTapListener() {
        // Double-tap is disabled on the web view so it does not zoom on that gesture, leaving taps
        // to this view's TapListener callbacks.
        panView.setDoubleTapEnabled(false);
        panView.setTapListener(this);
    }

    private void configureLayout() {
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        panView.setLayoutParams(params);
        // The background is nearly transparent black (alpha 1), so the page below shows through
        // while the view still paints a background.
        panView.setBackgroundColor(Color.argb(1, 0, 0, 0));
    }

    private void configureZoom() {
        panView.getSettings().setSupportZoom(true);
        panView.getSettings().setLoadWithOverviewMode(true);
        panView.getSettings().setUseWideViewPort(true);
        panView.getSettings().setBuiltInZoomControls(true);
        panView.getSettings().setDisplayZoomControls(false);
    }

    private void loadImageHtml(OverlayImage pImage) {
        String htmlFormat = "<html><head><meta name=\"viewport\" content=\"maximum-scale=1\" /></head><body><img src=\"file://%s\"></body></html>";
        String html = String.format(htmlFormat , pImage.getUri().toString() );
        panView.loadDataWithBaseURL("", html, "text/html", "utf-8", "");
    }

    private OverlayImage findMatchingData(List<OverlayImage> pAssets, boolean pInteractiveMode) {
        for(OverlayImage anAsset : pAssets) {
            if(anAsset.isLandscape() == pInteractiveMode) {
                return anAsset;
            }
        }
        return null;
    }

    @Override
    public void onTap() {
        // Drops the web view. A later tap or state change rebuilds it, because panView is then
        // null.
        removeView(panView);
        panView = null;
    }

    // TapListener

    @Override
    public boolean onDown(MotionEvent motionEvent) {
        return true;
    }

    @Override
    public boolean onSingleTapUp(MotionEvent motionEvent) {
        return true;
    }

    @Override
    public boolean onDoubleTapEvent(MotionEvent e) {
        onOverlayTapped();
        return true;
    }

    @Override
    public boolean onSingleTapConfirmed(MotionEvent e) {
        onOverlayTapped();
        return true;
    }

    private void onOverlayTapped() {
        AnalyticsTracker.trackOverlayTap(panOverlayData.getFolio().getIssue(), "imagepan", null, panOverlayData.getId());
        // A tap on an overlay whose view was dropped rebuilds it. A tap on a view that is built
        // but detached adds it back.
        if(null == panView) {
            onStateChanged(null, false);
        }
        else if(null == panView.getParent()) {
            addView(panView);
        }
    }

    // Debugging

    private void logStartInfo(PanOverlayData pOverlayData) {
        // 0.2 is the default used when there are no bounds for the current orientation.
        float zoom = 0.2f;
        Rect srcRect = null;
        if(interactive) {
            srcRect = pOverlayData.getLandscapeBounds();
        } else {
            srcRect = pOverlayData.getPortraitBounds();
        }
        if(srcRect != null) {
            Rect overlayRect = getOverlayBounds();
            // Density cancels out, so this is overlay width / source width. For example, 300/600
            // gives 0.5. A source with zero width or height gives infinity or NaN.
            float widthRatio = (overlayRect.width() * density) / (srcRect.width() * density);
            float heightRatio = (overlayRect.height() * density) / (srcRect.height() * density);
            zoom = Math.min(widthRatio, heightRatio);
        }
        // This is only logged. The computed zoom is never applied to the web view.
        Log.d("Readerkit", String.format("ImagePanOverlayView.Start - image size: %dx%d, zoom: %s-1.00", panView.getWidth(), panView.getHeight(), zoom));
    }

}
