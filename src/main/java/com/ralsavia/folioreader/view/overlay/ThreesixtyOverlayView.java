/*
 * Shows a 360-degree image sequence one frame at a time in an ImageSwitcher and lets the reader
 * turn it by tapping, dragging or flinging. The frame index lives in ThreeSixtyOverlayData: drags
 * and flings write it through setCurrentFrame. handleMessage reads it back, picks the matching
 * asset from those whose flag equals isInteractive(), and loads that frame's bitmap only when its
 * URI differs from the last one shown. Taps and the lifecycle callbacks (state change, load,
 * unload, error, scale) go to the data object's playback methods. currentUri and currentBitmap are
 * shared by handleMessage, loadFrame and onDetachedFromWindow, while scrollRemainder carries
 * partial frame movement between the scroll events of one gesture.
 */
package com.ralsavia.folioreader.view.overlay;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Handler;
import android.util.Log;
import android.view.MotionEvent;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageSwitcher;
import android.widget.OverScroller;
import android.widget.RelativeLayout;

import com.ralsavia.folioreader.Folio;
import com.ralsavia.folioreader.PageBitmapLoader;
import com.ralsavia.folioreader.R;
import com.ralsavia.folioreader.action.Container;
import com.ralsavia.folioreader.overlay.OverlayImage;
import com.ralsavia.folioreader.overlay.ThreeSixtyOverlayData;
import com.ralsavia.folioreader.view.LockableScrollView;
import com.ralsavia.folioreader.view.PPFolioViewPager;
import com.ralsavia.readers.ImageSwitcherFactory;
import com.ralsavia.reader.PPApplication;
import com.ralsavia.reader.logging.Logger;
import com.ralsavia.reader.model.ResultCallback;
import com.ralsavia.reader.support.ImageSize;
import com.ralsavia.reader.view.ReaderView;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class ThreesixtyOverlayView extends FolioOverlayView {


    /**
     * Set the first time a frame is loaded and never cleared, so the threesixty analytics event is
     * sent at most once per view instance.
     */
    private boolean analyticsSent;
    /**
     * Part of a frame dragged but not yet applied; after each scroll event it lies strictly
     * between -1 and 1, and onDown resets it to 0 when touch is enabled.
     */
    private double scrollRemainder = 0d;
    private final ImageSwitcher imageSwitcher;
    private final PageBitmapLoader imageLoader;

    private final ThreeSixtyOverlayData overlayData;
    private Uri currentUri;
    private Bitmap currentBitmap;

    /**
     * Moves the fling position in frame units with decelerating speed; flingTimer polls it every
     * 50 ms on a background thread and is replaced on each new fling.
     */
    private OverScroller scroller;
    private Timer flingTimer;

    public ThreesixtyOverlayView(Context context, Container action, boolean isShown, float scale, ReaderView readerView, LockableScrollView lockableScrollView, PPFolioViewPager viewPager, ThreeSixtyOverlayData overlayData) {
        super(context, overlayData, action, scale, readerView, lockableScrollView, viewPager, isShown);
        analyticsSent = false;
        imageLoader = new PageBitmapLoader(this.readerView);

        this.overlayData = overlayData;

        registerListeners();

        // With swiping enabled, any click listener already set on this view is cleared.
        if (overlayData.isSwipeEnabled()) {
            this.setOnClickListener(null);
        }

        // The switcher fills the overlay, and its factory supplies the child views it alternates
        // between.
        imageSwitcher = new ImageSwitcher(this.getContext());
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        imageSwitcher.setLayoutParams(layoutParams);
        imageSwitcher.setFactory(new ImageSwitcherFactory(context));

        Animation inAnimation = AnimationUtils.loadAnimation(context, R.anim.fade_in);
        Animation outAnimation = AnimationUtils.loadAnimation(context, R.anim.fade_out);
        // The incoming frame fades in over 100 ms while the outgoing one fades out over 200 ms, so
        // the two overlap during the switch.
        inAnimation.setDuration(100);
        inAnimation.setStartOffset(0);
        outAnimation.setDuration(200);

        imageSwitcher.setInAnimation(inAnimation);
        imageSwitcher.setOutAnimation(outAnimation);

        if (PPApplication.enabled) {
            debugColor = Color.argb(90, 255, 255, 0); // yellow
        }

        scroller = new OverScroller(getContext(), new DecelerateInterpolator());
    }

    @Override
    protected void onAttachedToWindow() {
        // The switcher is added on attach and removed on detach, so it is a child only while this
        // view is in a window.
        this.addView(imageSwitcher);
        super.onAttachedToWindow();
    }

    @Override
    protected void onDetachedFromWindow() {
        this.removeView(imageSwitcher);
        // The last loaded bitmap is recycled on detach, and the URI and switcher are reset, so the
        // next handleMessage loads the frame again instead of drawing the recycled bitmap.
        if (currentBitmap != null) {
            currentBitmap.recycle();
            currentBitmap = null;
        }
        currentUri = null;
        imageSwitcher.reset();

        super.onDetachedFromWindow();
    }

    public ThreeSixtyOverlayData getThreesixtyOverlayData() {
        return overlayData;
    }

    @Override
    protected void handleMessage(String message) {
        super.handleMessage(message);

        // Zero frames means nothing is drawn.
        int visibleCount = overlayData.getFrameCount();
        if (visibleCount > 0) {
            // This index points into the filtered list built below, not into getOverlayAssets() as
            // a whole.
            int frame = overlayData.getCurrentFrame();

            final OverlayImage overlayImage = filterFrames(overlayData.getOverlayAssets(), isInteractive()).get(frame);

            // Reloading is skipped when the current frame's URI is the one already shown; a null
            // currentUri, on the first call or after detach, always loads.
            if (currentUri == null || !overlayImage.getUri().equals(currentUri)) {
                if (!analyticsSent) {
                    tracker.trackIssueEventDetail(overlayData.getFolio().getIssue(), "threesixty", null, overlayData.getId());
                    analyticsSent = true;
                }

                currentUri = overlayImage.getUri();
                loadFrame(imageSwitcher, currentUri, overlayImage.getType());
            }
        }
    }

    private void loadFrame(final ImageSwitcher imageSwitcher, Uri uri, Folio.ContentType type) {
        // Decodes the frame at this view's current width and height, then hands it to the switcher
        // on the UI thread; getContext() must be an Activity for the cast below.
        ImageSize imageSize = new ImageSize(getWidth(), getHeight());
        currentBitmap = imageLoader.getOrLoadBitmap(uri.toString(), type, imageSize, false, false, 1);

        if (currentBitmap != null && imageSwitcher != null && !currentBitmap.isRecycled()) {
            // ensures the bitmap is set on the main thread
            Activity activity = (Activity) getContext();
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Reads the currentBitmap field when the runnable runs, not when it was
                    // posted, so a later loadFrame call in between makes this show the newer
                    // bitmap.
                    BitmapDrawable currentDrawable = new BitmapDrawable(getResources(), currentBitmap);
                    imageSwitcher.setImageDrawable(currentDrawable);
                }
            });
        }
    }

    /**
     * Returns a new list of the frames whose flag equals isInteractive, in their original order;
     * an empty input gives an empty list.
     */
    private List<OverlayImage> filterFrames(List<OverlayImage> frames, boolean isInteractive) {
        List<OverlayImage> filteredList = new ArrayList<>();
        for (OverlayImage frame : frames) {
            if (frame.getFlag() == isInteractive) {
                filteredList.add(frame);
            }
        }

        return filteredList;
    }

    @Override
    public boolean onDown(MotionEvent e) {
        // A gesture is claimed only when tapping or swiping is enabled, and then any fraction left
        // from the previous drag is dropped so it cannot add to this one.
        boolean result = initDebugColor();

        if (result) {
            scrollRemainder = 0d;
        }

        return result;
    }

    @Override
    protected boolean needsParentIntercept() {
        return overlayData.isSwipeEnabled();
    }

    /**
     * True when the overlay reacts to touch, that is when tapping or swiping is enabled; the
     * gesture handlers return it as their handled result.
     */
    private boolean initDebugColor() {
        return overlayData.isTapEnabled() || overlayData.isSwipeEnabled();
    }

    @Override
    public boolean onSingleTapConfirmed(MotionEvent e) {
        boolean initDebugColor = initDebugColor();
        if (initDebugColor) {
            // A tap starts playback when it is stopped; while it is playing the tap calls
            // scheduleAutoStart instead.
            if (!overlayData.isPlaying()) {
                overlayData.startPlayback(null, false);
            } else {
                overlayData.scheduleAutoStart(null);
            }
            Log.d("Ralsavia", String.format("ThreesixtyOverlayView.OnTapped - isPlaying: %s", getThreesixtyOverlayData().isPlaying()));

        }

        Logger.debug("folio.touch onSingleTapConfirmed handled: " + initDebugColor);
        return initDebugColor;
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        boolean handled = initDebugColor();
        Logger.debug("folio.touch onSingleTapUp handled: " + handled);

        return handled;
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        boolean handled;

        if (shouldHandleScroll(distanceX, distanceY)) {
            // get the number of available frames
            final ThreeSixtyOverlayData data = overlayData;

            final int frameCount = data.getFrameCount();

            // With zero frames or a width of 0 nothing changes, but the scroll is still reported
            // as handled.
            if (frameCount > 0 && getWidth() > 0) {
                int manipulatedFrame;
                // Pixels per frame, computed by integer division: 1080 px and 36 frames give 30.
                // Dividing by 80% of that, 24 px, makes a 24 px drag one frame. distanceX is the
                // previous x minus the current x, so negating it makes a rightward drag positive;
                // a 12 px drag to the right gives 0.5.
                double scrollPercentage = getWidth() / frameCount;
                double frameFraction = -distanceX / (scrollPercentage * 0.8);

                // Splits the movement into whole frames and a fractional part. The fraction
                // accumulates in scrollRemainder with the whole part so slow drags still add up to
                // a frame change.
                double intPart = (int) frameFraction;
                double frac = frameFraction - intPart;
                scrollRemainder += intPart + frac;

                // Once the sum reaches a whole frame in either direction, its truncated integer
                // part is added to the current frame: two 0.5 steps give 1.0 and move one frame
                // forward, and -1.3 moves one back. setCurrentFrame receives the raw sum, with no
                // wrapping done here.
                if ((int) scrollRemainder >= 1 || (int) scrollRemainder <= -1) {
                    manipulatedFrame = (int) scrollRemainder + data.getCurrentFrame();
                    Logger.debug("OnScrollAction manipulatedFrame = " + manipulatedFrame);
                    data.setCurrentFrame(manipulatedFrame);
                }

                // Keeps only the fractional part, so 1.0 becomes 0 and -1.3 becomes -0.3, and
                // sub-frame movement carries into the next event.
                scrollRemainder -= (int) scrollRemainder;
            }

            Logger.debug("folio.touch ThreesixtyOverlay - onScroll handled true");
            handled = true;
        } else {
            Logger.debug("folio.touch ThreesixtyOverlay - onScroll handled true");
            // Vertical scrolls at normal scale, and any scroll while swiping is off, go to the
            // base class.
            handled = super.onScroll(e1, e2, distanceX, distanceY);
        }

        return handled;
    }

    private boolean shouldHandleScroll(float distanceX, float distanceY) {
        // Swipes are taken when swiping is enabled and either the overlay is zoomed above 1x or
        // the movement is more horizontal than vertical; onFling passes velocities here instead of
        // distances.
        return overlayData.isSwipeEnabled() && (scale > 1f || isHorizontalScroll(distanceX, distanceY));
    }

    private boolean isHorizontalScroll(float distanceX, float distanceY) {
        return Math.abs(distanceX) > Math.abs(distanceY);
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        boolean handled = false;

        if(shouldHandleScroll(velocityX, velocityY)) {
            // get the number of available frames
            final ThreeSixtyOverlayData data = overlayData;

            final int frameCount = data.getFrameCount();

            if (frameCount > 0 && getWidth() > 0) {
                // An earlier fling is stopped and its timer cancelled before the new one starts,
                // so the old timer stops writing frames.
                scroller.forceFinished(true);
                if(flingTimer != null){
                    flingTimer.cancel();
                }
                // Converts pixel velocity to frames per second: 36 frames, a width of 1080 px and
                // 2000 px/s give 36/1080 × 0.8 × 2000 × 1.2 = 64 frames/s. The fling starts at the
                // current frame and is clamped between 0 and twice the frame count, with no
                // vertical range.
                double speedX = 1.2 * ((double) frameCount / getWidth() * 0.8 * velocityX);
                scroller.fling(data.getCurrentFrame(), 0, (int)speedX, 0, 0, frameCount * 2, 0, 0);

                flingTimer = new Timer();
                // The task runs on the Timer's own thread every 50 ms, starting at once, copying
                // the scroller's position into the current frame until the scroller finishes, then
                // cancels the timer.
                flingTimer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        if(scroller.computeScrollOffset()){
                            int frame = scroller.getCurrX();
                            data.setCurrentFrame(frame);
                        } else {
                            flingTimer.cancel();
                        }
                    }
                }, 0, 50);
                handled = true;
            }
        }

        // Flings that are not taken above, including those with no frames or a width of 0, fall
        // through to the base class, unlike scrolls.
        if(!handled) {
            handled = super.onFling(e1, e2, velocityX, velocityY);
        }

        return handled;
    }

    private void registerListeners() {
    }

    @Override
    public void onStateChanged(ResultCallback<Object> callback, boolean load) {
            // The callback and load flag are passed straight to startPlayback.
            overlayData.startPlayback(callback, load);
    }

    @Override
    public void onUnloaded(ResultCallback<Object> callback) {
        // Unloading and errors both rewind to frame 0, handing the callback to resetToFrame.
        overlayData.resetToFrame(callback, 0);
    }

    @Override
    public void onLoaded(ResultCallback<Object> callback) {
        overlayData.scheduleAutoStart(callback);
    }

    @Override
    public void onError(ResultCallback<Object> callback) {
        overlayData.resetToFrame(callback, 0);
    }

    @Override
    public void onScale(float scale, final ResultCallback<Object> callback) {
        // new Handler() binds to the calling thread's Looper, so onScale must be called on a
        // thread that has one, and the delayed start runs on that thread.
        final Handler handler = new Handler();

        // Auto start is scheduled without a callback; the callback is completed only through the
        // delayed startPlayback. A scale of 1.5 gives a 1500 ms delay.
        overlayData.scheduleAutoStart(null);
        // restart playback after the given delay in seconds
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                overlayData.startPlayback(callback, false);
            }
        }, (long) (1000 * scale));
    }
}
