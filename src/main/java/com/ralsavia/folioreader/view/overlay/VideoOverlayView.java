/*
 * Plays a video overlay on a folio page, either inline through the shared FolioMediaPlayer with a
 * custom controls bar or fullscreen in PPFolioVideoPlayerActivity, chosen by isPlayInContext. The
 * constructor draws a poster image from the single asset whose flag matches isShown. Taps,
 * onStateChanged and the play button all go through scheduleVideoStart, which does nothing while
 * this overlay is already the playing item. The player reports back through onCompletion and the
 * fullscreen activity through a local broadcast and onOrientationChanged. The callback given to
 * onStateChanged waits in pendingCallback until one of those completes it, while the controls hide
 * themselves two seconds after being shown or touched.
 */
package com.ralsavia.folioreader.view.overlay;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import com.ralsavia.folioreader.Folio;
import com.ralsavia.folioreader.PageBitmapLoader;
import com.ralsavia.folioreader.R;
import com.ralsavia.folioreader.action.Container;
import com.ralsavia.folioreader.media.FolioMediaPlayer;
import com.ralsavia.folioreader.media.PlaybackListener;
import com.ralsavia.folioreader.overlay.OverlayImage;
import com.ralsavia.folioreader.overlay.VideoOverlayData;
import com.ralsavia.folioreader.view.LockableScrollView;
import com.ralsavia.folioreader.view.PPFolioViewPager;
import com.ralsavia.reader.PPApplication;
import com.ralsavia.reader.activity.folioreader.FolioReaderListener;
import com.ralsavia.reader.activity.folioreader.PPFolioVideoPlayerActivity;
import com.ralsavia.reader.model.ResultCallback;
import com.ralsavia.reader.view.ReaderView;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class VideoOverlayView extends FolioOverlayView implements PlaybackListener, FolioReaderListener {
    /**
     * Shared player that tracks which overlay is its current item and whether that item is
     * playing; many methods check isCurrentItem or isPlayingItem for this view before acting.
     */
    private final FolioMediaPlayer playbackManager;

    private final VideoOverlayData overlayData;
    /**
     * Created by createPlayer on the first inline play and null until then, so attachVideo and
     * detachVideo do nothing before that.
     */
    private FrameLayout controlsContainer;
    /**
     * A cancelled Timer cannot schedule again, so scheduleHide replaces it each time.
     */
    private Timer hideTimer = new Timer();
    private View controlsView;
    private SeekBar progressBar;
    /**
     * Written by onOrientationChanged with the fullscreen player's position.
     */
    private int playbackProgress = -1;
    private ImageButton playPauseButton;
    private Context context;
    private ResultCallback pendingCallback;
    private Surface surface;
    private TextureView textureView;

    public VideoOverlayView(Context context, Container action, FolioMediaPlayer playbackManager, boolean isShown, float scale, ReaderView readerView, LockableScrollView lockableScrollView, PPFolioViewPager viewPager, VideoOverlayData overlayData) {
        super(context, overlayData, action, scale, readerView, lockableScrollView, viewPager, isShown);
        this.context = context;
        this.overlayData = overlayData;
        this.playbackManager = playbackManager;

        setupBackground(isShown, readerView, overlayData);
    }

    private void registerReceiver(BroadcastReceiver receiver, String action) {
        // Registration goes through LocalBroadcastManager, so only broadcasts sent within this
        // app's process reach the receiver.
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(receiver, new IntentFilter(action));
    }

    private void unregisterReceiver(BroadcastReceiver receiver) {
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(receiver);
    }

    /**
     * Completes the callback saved by onStateChanged, at most once.
     */
    private void completePendingCallback() {
        if (pendingCallback != null) {
            pendingCallback.onResult(null);
            pendingCallback = null;
        }
    }

    private void setupBackground(boolean isShown, ReaderView readerView, VideoOverlayData overlayData) {
        List<OverlayImage> overlayImageList = overlayData.getOverlayAssets();
        if (overlayImageList != null) {
            // At most one asset may match isShown; the assertion is given false when more match,
            // and the first match becomes the poster.
            overlayData.assertCondition(countFrames(overlayImageList, isShown) <= 1, "VideoOverlayView - more than 1 asset associated with image");

            OverlayImage overlayImage = findFirstFrame(overlayImageList, isShown);

            // With no matching asset the background is left unchanged.
            if (overlayImage != null) {
                String imageUrl = overlayImage.getUri().toString();

                PageBitmapLoader imageLoader = new PageBitmapLoader(readerView);
                Bitmap bitmap = imageLoader.loadBitmap(imageUrl, overlayImage.getType(),
                        getWidth(),
                        getHeight(), false, false);
                BitmapDrawable drawable = new BitmapDrawable(bitmap);
                setBackground(drawable);
            }
        }
    }

    @Override
    protected DebugColor getDebugColor() {
        return new DebugColor("Blue", 90, 0, 0, 255);
    }

    /**
     * Returns the first asset whose flag equals isShown, or null if none does.
     */
    private OverlayImage findFirstFrame(List<OverlayImage> overlayImageList, boolean isShown) {
        OverlayImage result = null;

        for (OverlayImage frame : overlayImageList) {
            if (frame.getFlag() == isShown) {
                result = frame;
                break;
            }
        }

        return result;
    }

    /**
     * Counts the assets whose flag equals isShown; it is used only for the single-asset assertion.
     */
    private int countFrames(List<OverlayImage> overlayImageList, boolean isShown) {
        int result = 0;

        for (OverlayImage frame : overlayImageList) {
            result += frame.getFlag() == isShown ? 1 : 0;
        }
        return result;
    }

    @Override
    protected void setVisibilityWithFade(int visibility, double delay, ResultCallback callback) {
        // After the base fade, GONE detaches and pauses the video, while VISIBLE and INVISIBLE
        // both re-attach the controls.
        super.setVisibilityWithFade(visibility, delay, callback);

        if (visibility == View.GONE) {
            detachVideo();
        } else {
            attachVideo();
        }
    }

    private void detachVideo() {
        // Acts only when the controls exist and this overlay is the playing item; the removal is
        // posted to the UI thread, while the pause runs on the calling thread.
        if (controlsContainer != null && playbackManager != null) {
            boolean currentItem = playbackManager.isPlayingItem(this);
            if (currentItem) {
                Activity activity = (Activity) getContext();
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        removeView(controlsContainer);
                    }
                });
                pauseVideo();
            }
        }
    }

    private void attachVideo() {
        // Re-adds the controls only if they were created and are not already a child of this view.
        if (controlsContainer != null && controlsContainer.getParent() != this) {
            Activity activity = (Activity) getContext();
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    addView(controlsContainer);
                }
            });
        }
    }

    private void startVideoImmediately() {
        scheduleVideoStart(0);
    }

    private void scheduleVideoStart(double delay) {
        // Does nothing while this overlay is already the playing item, so repeated taps or state
        // changes do not restart it.
        if (overlayData != null && playbackManager != null) {
            boolean currentItem = playbackManager.isPlayingItem(this);
            if (!currentItem) {
                // The delay is in seconds, so 0.5 gives a 500 ms post, and postDelayed on this
                // view runs the start on the UI thread.
                postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Overlays not set to play in context open fullscreen from position 0.
                        if (!overlayData.isPlayInContext()) {
                            launchFullscreen(0);
                        } else {
                            playVideo();
                        }
                    }
                }, (long) (1000 * delay));
            }
        }
    }

    private void pauseVideo() {
        if (playbackManager != null) {
            playbackManager.pauseItem(this);
            // Pausing and stopping both clear autoStarted and switch the button icon back to play.
            overlayData.setAutoStarted(false);
            setIconToPlay(android.R.drawable.ic_media_play);
        }
    }

    private void releaseVideo() {
        if (playbackManager != null) {
            playbackManager.stopItem(this);
            overlayData.setAutoStarted(false);
            setIconToPlay(android.R.drawable.ic_media_play);
        }
    }

    private void setIconToPlay(final int playIconId) {
        // Posted to the main looper so the icon can be set from any thread; before the controls
        // are inflated playPauseButton is null and nothing changes.
        Handler mainHandler = new Handler(context.getMainLooper());

        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                if (playPauseButton != null) {
                    playPauseButton.setImageResource(playIconId);
                }
            }
        };
        mainHandler.post(runnable);
    }

    private void playVideo() {
        // The controls are built once, on the first inline play.
        if (controlsContainer == null) {
            createPlayer();
        }
        // The start is tracked only when this overlay is not already the player's current item, so
        // resuming a paused video is not counted again.
        if (!playbackManager.isCurrentItem(this)) {
            trackVideoStart();
        }
        playbackManager.playWithControls(this, getVideoPath(), progressBar, this, controlsContainer);
    }

    private String getVideoPath() {
        return overlayData.getVideoUri().getPath();
    }

    private void trackVideoStart() {
        if (!playbackManager.isPlayingItem(this)) {
            // Every occurrence of the issue id is removed from the local path, giving an
            // issue-relative resource path for the event.
            String resourcePath = getVideoPath().replace(overlayData.getFolio().getIssueId(), "");
            tracker.trackIssueEventDetail(PPApplication.getInstance().getCurrentIssue(), "video", resourcePath, overlayData.getId());
        }
    }

    private void createPlayer() {
        Log.d("Ralsavia", String.format("VideoOverlayView.OnOverlayDataVisibilityChanged - play in context, url: %s", overlayData.getVideoUri()));

        controlsContainer = new FrameLayout(getContext());
        // Full-size container that holds the inflated controls and is handed to the player.
        RelativeLayout.LayoutParams controlsLayoutParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        controlsContainer.setLayoutParams(controlsLayoutParams);
        initControls();
    }

    private void initControls() {
        // The controls view follows the container, being added when the container attaches to a
        // window and removed when it detaches; it is inflated below before addContainer attaches
        // the container.
        controlsContainer.addOnAttachStateChangeListener(new OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View view) {
                controlsContainer.addView(controlsView);
            }

            @Override
            public void onViewDetachedFromWindow(View view) {
                controlsContainer.removeView(controlsView);
            }
        });

        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Without an inflater the controls stay uninflated and the container is never added.
        if (inflater != null) {
            // Inflated with no parent, so the layout root's layout params take effect only once it
            // is added to the container.
            controlsView = inflater.inflate(R.layout.custom_video_controls, null);
            bindPlayButton();
            bindSeekBar();
            bindFullscreenButton();
            addContainer();

            // Showing the controls by default also starts the same two-second hide timer as any
            // other show.
            if (overlayData.isShowControlsByDefault()) {
                showControls();
            }
        }
    }

    private void addContainer() {
        if (controlsContainer.getParent() != this) {
            addView(controlsContainer);
        }
    }

    private void bindPlayButton() {
        playPauseButton = (ImageButton) controlsView.findViewById(R.id.video_overlay_view_btn_play_pause);
        playPauseButton.setOnClickListener(new PlayPauseClickListener());
    }

    private void bindSeekBar() {
        progressBar = (SeekBar) controlsView.findViewById(R.id.video_overlay_view_progress_bar);
        progressBar.setOnSeekBarChangeListener(new ProgressChangeListener());
    }

    private void bindFullscreenButton() {
        ImageButton fullscreenButton = (ImageButton) controlsView.findViewById(R.id.video_overlay_view_btn_fullscreen);
        fullscreenButton.setOnClickListener(new FullscreenButtonListener());
    }

    private class PlayPauseClickListener implements OnClickListener {

        @Override
        public void onClick(View view) {
            // Every press restarts the hide timer, but the press acts only when this overlay is
            // the player's current item, so a video that was never started is not started from
            // here.
            resetHideTimer();
            if (playbackManager != null) {
                if (playbackManager.isCurrentItem(VideoOverlayView.this)) {
                    if (playbackManager.isPlayingItem(VideoOverlayView.this)) {
                        pauseVideo();
                    } else {
                        startVideoImmediately();
                    }
                }
            }
        }
    }

    private class ProgressChangeListener implements SeekBar.OnSeekBarChangeListener {

        @Override
        public void onProgressChanged(SeekBar seekBar, int i, boolean fromUser) {
            // Only user drags seek, and only while this overlay is playing; programmatic progress
            // updates are ignored.
            if (fromUser && playbackManager != null && playbackManager.isPlayingItem(VideoOverlayView.this)) {
                playbackManager.seekTo(i);
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            // The controls stay up while the thumb is dragged and get a fresh two-second hide once
            // the drag ends.
            hideTimer.cancel();
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            scheduleHide();
        }
    }

    private class FullscreenButtonListener implements OnClickListener {

        @Override
        public void onClick(View v) {
            pauseVideo();
            // Makes this view the application's folio listener before leaving for fullscreen.
            PPApplication.getInstance().setFolioListener(VideoOverlayView.this);
            // Passes the current position so fullscreen resumes where inline playback stopped.
            // A load that failed leaves no player, so there is no position to pass on.
            launchFullscreen(playbackManager.isCurrentItem(VideoOverlayView.this) ? playbackManager.getCurrentPosition() : 0);
        }
    }

    private void launchFullscreen(int progressTime) {
        Intent intent = new Intent(getContext(), PPFolioVideoPlayerActivity.class);
        // The activity receives the video URI, the start position, the issue id as folioDirectory
        // and, unless the folio's orientation is ALWAYS, 1 for LANDSCAPE or 2 for any other
        // orientation.
        intent.setData(overlayData.getVideoUri());
        intent.putExtra("progress", progressTime);
        intent.putExtra("folioDirectory", overlayData.getFolio().getIssueId());

        Folio.Orientation orientation = overlayData.getFolio().getOrientation();
        if (orientation != Folio.Orientation.ALWAYS) {
            intent.putExtra("videoOrientation",
                    orientation == Folio.Orientation.LANDSCAPE ? 1 : 2);
        }

        Activity activity = (Activity) getContext();
        // getContext() must be an Activity to start the player.
        activity.startActivityForResult(intent, 42);

        // complete the pending callback once the player is returned from fullscreen.
        registerReceiver(fullscreenEndReceiver, "com.ralsavia.folioreader.view.overlays.FULLSCREEN_VIDEO_END");
    }

    @Override
    public void onPrepared() {

    }

    @Override
    public void onCompletion() {
        // True when the video plays in context and the player position is not 0; then the controls
        // are removed and the close broadcast is sent, otherwise only the button returns to play.
        // In both cases the pending callback is completed.
        boolean isVisibleAndPaused = overlayData.isPlayInContext() && playbackManager.getCurrentPosition() != 0;
        if (isVisibleAndPaused) {
            removeView(controlsContainer);
            sendCloseBroadcast();
        } else {
            setIconToPlay(android.R.drawable.ic_media_play);
        }

        completePendingCallback();
    }


    public Surface getSurfaceTexture() {
        return surface;
    }

    private void sendCloseBroadcast() {
        // The close broadcast carries the video URI and goes out 500 ms later, while autoStarted
        // is cleared at once.
        postDelayed(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent();
                intent.setAction("com.ralsavia.reader.folio.PPFolioVideoPlayerActivity.close");
                intent.setData(overlayData.getVideoUri());
                LocalBroadcastManager.getInstance(getContext()).sendBroadcast(intent);
            }
        }, 500);

        overlayData.setAutoStarted(false);
    }

    @Override
    protected void onDetachedFromWindow() {
        // Releases the player only if this overlay is its current item, then sends the close
        // broadcast.
        if (playbackManager != null && playbackManager.isCurrentItem(this)) {
            playbackManager.releaseIfCurrent(this);

            sendCloseBroadcast();
        }

        super.onDetachedFromWindow();
    }

    // The fullscreen player's position comes back through the host's one-shot orientation hook.
    @Override
    public void onOrientationChanged(int progressTime) {
        playbackProgress = progressTime;
    }

    private void toggleControls() {
        // Switches between shown and hidden, and needs the controls to have been inflated.
        if (controlsView.getVisibility() == VISIBLE) {
            hideControls();
        } else {
            showControls();
        }
    }

    private void showControls() {
        controlsView.setVisibility(VISIBLE);
        // Each show restarts the two-second hide timer.
        resetHideTimer();
    }

    private void hideControls() {
        // Cancels any pending hide before hiding now.
        hideTimer.cancel();
        controlsView.setVisibility(GONE);
    }

    private void resetHideTimer() {
        hideTimer.cancel();
        scheduleHide();
    }

    private void scheduleHide() {
        hideTimer = new Timer();
        // The task runs on the Timer thread after 2000 ms, so the visibility change is posted to
        // the UI thread.
        hideTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                Activity activity = (Activity) getContext();
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        controlsView.setVisibility(GONE);
                    }
                });
            }
        }, 2000);
    }

    @Override
    public boolean onDown(MotionEvent e) {
        // Always consumes the gesture, whatever the playback state.
        return true;
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        return true;
    }

    @Override
    public boolean onSingleTapConfirmed(MotionEvent e) {
        if (playbackManager != null) {
            boolean currentItem = playbackManager.isCurrentItem(this);
            boolean isPlayingItem = playbackManager.isPlayingItem(this);
            // A tap starts the video when this overlay is neither the player's current nor its
            // playing item; otherwise it toggles the controls, and only if pausing is allowed.
            if (!currentItem && !isPlayingItem) {
                startVideoImmediately();
            } else {
                if (overlayData != null && overlayData.isAllowPause()) {
                    toggleControls();
                }
            }
        }

        return true;
    }

    @Override
    public void onStateChanged(ResultCallback<Object> callback, boolean isImmersive) {
        // The callback is held until the fullscreen player returns or onCompletion runs.
        this.pendingCallback = callback;
        // The auto-start delay is in seconds, as scheduleVideoStart multiplies it by 1000; setting
        // pendingCallback above replaces any callback still held.
        scheduleVideoStart(overlayData.getAutoStartDelay());
    }

    @Override
    public void onLoaded(ResultCallback<Object> callback) {
        // Being loaded pauses this overlay's video, and unlike onStateChanged the callback is
        // completed at once.
        pauseVideo();
        if (callback != null) {
            callback.onResult(null);
        }
    }

    @Override
    public void onUnloaded(ResultCallback<Object> callback) {
        // Being unloaded stops this overlay's video through stopItem, then completes the callback
        // at once.
        releaseVideo();
        if (callback != null) {
            callback.onResult(null);
        }
    }

    @Override
    public void onScale(float scale, ResultCallback<Object> callback) {
        // Scaling changes nothing for video beyond completing the callback.
        if (callback != null) {
            callback.onResult(null);
        }
    }

    /**
     * launchFullscreen registers this on each fullscreen launch; on the end broadcast it
     * unregisters itself, so it fires once per registration, then completes the pending callback.
     */
    private BroadcastReceiver fullscreenEndReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // unregister this receiver and complete the pending callback
            unregisterReceiver(fullscreenEndReceiver);

            completePendingCallback();
        }
    };
}
