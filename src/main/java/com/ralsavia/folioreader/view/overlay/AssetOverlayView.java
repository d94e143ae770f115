/*
 * Shows one asset image for an overlay, picking the asset whose landscape flag equals the
 * interactive flag and placing it in a PlainPageView child. The constructor builds the child,
 * sizes it from the asset's page size times density and scale, and sets gravity from the data's
 * justification. Rendering starts only when the view becomes visible; the render callback clears
 * the placeholder background. Detaching recycles the child's bitmaps. When no asset matches,
 * imageView stays null and the visibility and detach handlers do nothing.
 */
package com.ralsavia.folioreader.view.overlay;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.view.Gravity;
import android.view.View;
import android.widget.RelativeLayout;

import com.ralsavia.folioreader.Folio;
import com.ralsavia.folioreader.PageSize;
import com.ralsavia.folioreader.action.Container;
import com.ralsavia.folioreader.content.AssetConfig;
import com.ralsavia.folioreader.overlay.ImageOverlayData;
import com.ralsavia.folioreader.overlay.OverlayImage;
import com.ralsavia.folioreader.view.LockableScrollView;
import com.ralsavia.folioreader.view.PPFolioViewPager;
import com.ralsavia.folioreader.view.PlainPageView;
import com.ralsavia.reader.PPApplication;
import com.ralsavia.reader.support.Callback;
import com.ralsavia.reader.support.CompatUtils;
import com.ralsavia.reader.view.ReaderView;

import java.util.ArrayList;
import java.util.List;

/**
 * Implementation of a {@link FolioOverlayView} to show assets.
 * It uses a {@link PlainPageView} to show the image of an asset.
 */
public class AssetOverlayView extends FolioOverlayView {

    /**
     * Typed copy of the constructor data, read for assets, PDF thumbnails, justification and
     * background colors.
     */
    private final ImageOverlayData imageOverlayData;
    /**
     * Stays null when no asset matches the orientation, so every use outside createAssetView
     * checks it first.
     */
    private PlainPageView imageView;

    /**
     * Sets up this view using the provided parameters. It calls {@link AssetOverlayView#createAssetView(boolean)} to create the internal {@link PlainPageView}
     * It also overrides the {@link FolioOverlayView#debugColor} with specific Asset color
     *
     * @param pContext           the {@link Context} of the view.
     * @param pContainer         the {@link Container} of this view.
     * @param pInteractiveMode   true if the current orientation is horizontal, false if is vertical.
     * @param pDensity           the screen density.
     * @param pReaderView        the {@link ReaderView} for this view.
     * @param pMultiScrollView   the {@link LockableScrollView} for scrolling the {@link PPFolioViewPager}.
     * @param pData              the data needed to create the asset image view.
     */
    public AssetOverlayView(Context pContext, Container pContainer, boolean pInteractiveMode, float pDensity, ReaderView pReaderView, LockableScrollView pMultiScrollView, PPFolioViewPager pPPFolioViewPager, ImageOverlayData pData) {
        super(pContext, pData, pContainer, pDensity, pReaderView, pMultiScrollView, pPPFolioViewPager, pInteractiveMode);
        imageOverlayData = pData;
        // debugColor is reassigned only after this call, so the child's background set in
        // createAssetView uses the value inherited from the superclass.
        createAssetView(pInteractiveMode);
        initGravity();
        if(PPApplication.enabled) {
            debugColor = Color.argb(30, 255, 255, 0);
        }

    }

    // Intitialization

    private void createAssetView(boolean pInteractiveMode) {
        // Returns null when the data has no assets or none with the requested orientation, in
        // which case no child is added.
        OverlayImage overlayImage = findAssetData(pInteractiveMode);
        if(overlayImage != null) {
            // May be null when there are no PDF thumbnails or none match the orientation.
            AssetConfig viewConfig = createViewConfig(pInteractiveMode);
            imageView = new PlainPageView(getContext(), viewConfig, overlayImage, density, readerView);
            // Layout params must be set here, before addView, so the child enters the hierarchy at
            // its scaled size.
            measureAsset(overlayImage);
            // Pdf assets get a background color until they are rendered
            if(overlayImage.getType() == Folio.ContentType.PDF) {
                setBackgroundColor(imageOverlayData.getBackgroundColor());
            }
            this.addView(imageView);
            imageView.setBackgroundColor(debugColor);
        }
    }

    /**
     * Replaces a null asset list with an empty one, so findMatchingData loops zero times and
     * returns null instead of failing.
     */
    private List<OverlayImage> getAssetDataList() {
        List<OverlayImage> assets = imageOverlayData.getOverlayAssets();
        if(assets == null) {
            assets = new ArrayList<OverlayImage>(0);
        }
        return assets;
    }

    // Factory methods
    private AssetConfig createViewConfig(boolean pInteractiveMode) {
        // Uses the first thumbnail with the same orientation as the asset; its URI string and page
        // size form the config.
        AssetConfig result = null;
        List<OverlayImage> aThumbnails = imageOverlayData.getPdfThumbnails();
        if(aThumbnails != null) {
            OverlayImage overlayImage = findMatchingData(aThumbnails, pInteractiveMode);
            if(overlayImage != null) {
                String aFullPath = overlayImage.getUri().toString();
                PageSize aPageSize = overlayImage.getSize();
                result = new AssetConfig(aFullPath, aPageSize);
            }
        }
        return result;
    }

    private void initGravity() {
        // Both axes start at CENTER, so any justification value not handled below keeps the image
        // centred on that axis.
        int localPositionGravity = Gravity.CENTER;
        int globalPositionGravity = Gravity.CENTER;

        switch (imageOverlayData.getVerticalJustification()) {
            case PP_IMAGE_OVERLAY_CENTERVERTICAL:
                globalPositionGravity = Gravity.CENTER_VERTICAL;
                break;
            case PP_IMAGE_OVERLAY_TOP:
                globalPositionGravity = Gravity.TOP;
                break;
            case PP_IMAGE_OVERLAY_BOTTOM:
                globalPositionGravity = Gravity.BOTTOM;
                break;
        }

        switch (imageOverlayData.getHorizontalJustification()) {
            case PP_IMAGE_OVERLAY_CENTERHORIZONTAL:
                localPositionGravity = Gravity.CENTER_HORIZONTAL;
                break;
            case PP_IMAGE_OVERLAY_RIGHT:
                localPositionGravity  = Gravity.RIGHT;
                break;
            case PP_IMAGE_OVERLAY_LEFT:
                localPositionGravity  = Gravity.LEFT;
                break;
        }

        // Example: TOP vertical and RIGHT horizontal justification combine to Gravity.TOP |
        // Gravity.RIGHT.
        setGravity(globalPositionGravity | localPositionGravity);
    }

    /**
     * Returns the first entry whose isLandscape equals the flag; later entries with the same
     * orientation are ignored.
     */
    private OverlayImage findMatchingData(List<OverlayImage> pAssets, boolean pInteractiveMode) {
        for(OverlayImage anAsset : pAssets) {
            if(anAsset.isLandscape() == pInteractiveMode) {
                return anAsset;
            }
        }
        return null;
    }

    // Start rendering the content once the view becomes visible
    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        if(null != imageView) {
            if (visibility == View.VISIBLE) {
                // Re-measures the child at the current scale, resetting its layout params, so the
                // render rectangle matches its size.
                Rect rect = getOverlayRect(isInteractive(), false);
                // Clears the child's state before renderIfChanged compares the new rectangle and
                // scale.
                imageView.reset();
                Callback callback = new Callback() {
                    @Override
                    public void execute() {
                        // Runs after rendering: drops the placeholder background set for PDFs in
                        // createAssetView, then applies the separate PDF background color.
                        CompatUtils.setBackground(AssetOverlayView.this, null);
                        if(imageView.getmType() == Folio.ContentType.PDF) {
                            setBackgroundColor(imageOverlayData.getPdfBackgroundColor());
                        }
                    }
                };
                imageView.renderIfChanged(rect, scale, callback);
            }
        }
    }
    
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if(imageView != null) {
            // Bitmaps are recycled first, then the child is reset so a later VISIBLE event starts
            // a fresh render.
            imageView.recycleBitmaps();
            imageView.reset();
        }
    }

    @Override
    public void updateLayout(RelativeLayout.LayoutParams params, float scale, boolean forceAssetsSynch, boolean doNotRecreate) {
        super.updateLayout(params, scale, forceAssetsSynch, doNotRecreate);
        //TODO use return value?
        getOverlayRect(isInteractive(), doNotRecreate);
    }

    private Rect getOverlayRect(boolean pInteractiveMode, boolean doNotRecreate){
        // An empty rectangle is returned when no asset matches the orientation.
        Rect res = new Rect();
        OverlayImage assetData = findAssetData(pInteractiveMode);
        if(null != assetData) {
            res = measureAsset(assetData);
        }
        return res;
    }

    // Internal methods

    private OverlayImage findAssetData(boolean pInteractiveMode) {
        List<OverlayImage> assets = getAssetDataList();
        OverlayImage assetData = findMatchingData(assets, pInteractiveMode);
        return assetData;
    }

    private Rect measureAsset(OverlayImage assetData) {
        Rect rect = new Rect();
        if(assetData != null) {
            PageSize requiredSize = assetData.getSize();
            // Page size is scaled by density and the overlay scale, then truncated; e.g. width
            // 300, density 2.0, scale 1.5 gives 900 px.
            int width = (int)((float)requiredSize.getWidth() * density * scale);
            int height = (int)((float)requiredSize.getHeight() * density * scale);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width, height);
            imageView.setLayoutParams(params);
            // Copies the child's current matrix and post-multiplies it by the overlay scale on
            // both axes.
            Matrix matrix = new Matrix(imageView.getMatrix());
            matrix.postScale(scale, scale);
            imageView.setImageMatrix(matrix);
            imageView.invalidate();
            // The rectangle starts at the origin, so it gives only the scaled size, not a
            // position.
            rect = new Rect(0, 0, width, height);
        }
        return rect;
    }

}
