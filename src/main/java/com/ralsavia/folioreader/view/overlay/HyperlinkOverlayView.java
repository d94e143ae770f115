package com.ralsavia.folioreader.view.overlay;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;

import com.ralsavia.folioreader.PPFolioReaderActivity;
import com.ralsavia.folioreader.action.Container;
import com.ralsavia.folioreader.overlay.HyperlinkOverlayData;
import com.ralsavia.folioreader.view.LockableScrollView;
import com.ralsavia.folioreader.view.PPFolioViewPager;
import com.ralsavia.reader.logging.DebugChecks;
import com.ralsavia.reader.logging.Logger;
import com.ralsavia.reader.support.CompatUtils;
import com.ralsavia.reader.view.ReaderView;

/**
 * Implementation of a {@link FolioOverlayView} to show hyperlinks.
 * It handles the up/down backgrounds of the view.
 */
public class HyperlinkOverlayView extends FolioOverlayView {

    private Drawable normalDrawable;
    private Drawable pressedDrawable;

    /**
     * Sets up this view using the provided parameters.
     * It also overrides the {@link FolioOverlayView#debugColor} with specific Hyperlink color
     *
     * @param pContext           the {@link Context} of the view.
     * @param pContainer         the {@link Container} of this view.
     * @param pOverlayData       the data needed to create the hyperlink view.
     * @param pDensity           the screen density.
     * @param pReaderView        the {@link ReaderView} for this view.
     * @param pMultiScrollView   the {@link LockableScrollView} for scrolling the {@link PPFolioViewPager}.
     * @param pInteractiveMode   true if the current orientation is horizontal, false if is vertical.
     */
    public HyperlinkOverlayView(Context pContext, Container pContainer, HyperlinkOverlayData pOverlayData, float pDensity, ReaderView pReaderView, LockableScrollView pMultiScrollView, PPFolioViewPager pPPFolioViewPager, boolean pInteractiveMode) {
        super(pContext, pOverlayData, pContainer, pDensity, pReaderView, pMultiScrollView, pPPFolioViewPager, pInteractiveMode);

        // The image from the down-state URI is kept as the normal drawable, and it is shown while
        // a finger is on the view.
        if(null != pOverlayData.getDownStateUri()) {
            normalDrawable = BitmapDrawable.createFromPath(pOverlayData.getDownStateUri().toString());
        }

        // The image from the up-state URI is kept as the pressed drawable and is set as the
        // background right away, so it is what shows when nothing touches the view.
        if(null != pOverlayData.getUpStateUri()) {
            pressedDrawable = BitmapDrawable.createFromPath(pOverlayData.getUpStateUri().toString());
            CompatUtils.setBackground(HyperlinkOverlayView.this, pressedDrawable);
        }

        // Green at about 35% alpha (90/255) marks hyperlink overlays when debug colours are drawn.
        debugColor = Color.argb(90, 0, 255,0 );
    }

    @Override
    public boolean onDown(MotionEvent pEvent) {
        updateBackground(pEvent);
        // Returning true claims the gesture; without it the later tap callbacks would not arrive.
        return true;
    }

    /**
     * Picks the background for a touch. DOWN shows the normal drawable, UP shows the pressed
     * drawable, and MOVE shows the pressed drawable once the touch leaves the view. Any other
     * action, such as CANCEL, also falls back to the pressed drawable. The result may be null if
     * its image was never loaded.
     */
    private Drawable selectDrawable(MotionEvent pEvent) {
        Drawable result = pressedDrawable;
        switch (pEvent.getAction()) {
            case MotionEvent.ACTION_DOWN:
                result = normalDrawable;
                break;
            case MotionEvent.ACTION_UP:
                result = pressedDrawable;
                break;
            case MotionEvent.ACTION_MOVE:
                result = isOutside(pEvent) ? pressedDrawable : normalDrawable;
                break;
        }
        return result;
    }

    @Override
    public boolean onSingleTapConfirmed(MotionEvent pEvent) {
        // Perform enter action on data
        PPFolioReaderActivity readerActivity = (PPFolioReaderActivity) getContext();
        DebugChecks.assertTrue(readerActivity != null);
        HyperlinkOverlayData data = (HyperlinkOverlayData)overlayData;
        DebugChecks.assertTrue(data != null);
        // The debug assertions may do nothing in some builds, so the null checks are repeated
        // before the cast objects are used.
        if(readerActivity != null && data != null) {
            // The same URL is sent to analytics, logged as the url, and
            // passed to openHyperlink, so all three always agree.
            AnalyticsTracker.trackOverlayTap(data.getFolio().getIssue(), "hyperlink", data.getUrl(), data.getId());
            Logger.debug(String.format("HyperlinkOverlayView.OnTapped - id: %s, url: %s, requestConfirmation: %s", data.getId(), data.getUrl(), data.requiresNavConfirm()));
            readerActivity.onLinkOpened(data.getUrl(), data.requiresNavConfirm(), data.isOpenInApp());
        }
        return true;
    }

    private void updateBackground(MotionEvent pEvent) {
        CompatUtils.setBackground(HyperlinkOverlayView.this, selectDrawable(pEvent));
    }

    @Override
    public boolean onSingleTapUp(MotionEvent pEvent) {
        // Restores the background after a completed tap, since ACTION_UP selects the pressed
        // drawable.
        updateBackground(pEvent);
        return true;
    }

}
