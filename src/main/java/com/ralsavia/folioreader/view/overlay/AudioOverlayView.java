/*
 * Plays one audio URL through a shared FolioMediaPlayer and shows an image picked from the
 * overlay's assets according to playback progress. On attach it adds an ImageView and starts a
 * Timer whose task posts progressUpdater to a main-looper Handler every 250 ms, and updateAsset
 * then picks among the assets tagged "play" or "pause". Detaching cancels the timer and lets the
 * player release this item. Page lifecycle calls drive playback: onStateChanged starts it after
 * the auto-start delay, onLoaded pauses unless background play is allowed, onUnloaded stops it,
 * and a confirmed tap toggles it.
 */
package com.ralsavia.folioreader.view.overlay;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.MotionEvent;
import android.view.Surface;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.ralsavia.folioreader.PageBitmapLoader;
import com.ralsavia.folioreader.action.Container;
import com.ralsavia.folioreader.media.FolioMediaPlayer;
import com.ralsavia.folioreader.media.PlaybackListener;
import com.ralsavia.folioreader.overlay.AudioOverlayData;
import com.ralsavia.folioreader.overlay.OverlayImage;
import com.ralsavia.folioreader.view.LockableScrollView;
import com.ralsavia.folioreader.view.PPFolioViewPager;
import com.ralsavia.reader.PPApplication;
import com.ralsavia.reader.model.ResultCallback;
import com.ralsavia.reader.view.ReaderView;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class AudioOverlayView extends FolioOverlayView implements PlaybackListener {

    private final FolioMediaPlayer player;
    private final AudioOverlayData audioData;
    private final ImageView imageView;
    private final Handler mainHandler;
    private Uri lastAssetUri;
    private Timer progressTimer;
    private final PageBitmapLoader bitmapLoader;
    /**
     * Set on every playAudio call and completed only in onCompletion, so a caller waits for the
     * end of the track, not for its start. A tap passes null here.
     */
    private ResultCallback<Object> pendingCallback;

    public AudioOverlayView(Context context, Container container, FolioMediaPlayer mediaPlayer,
                            AudioOverlayData audioData, float density, ReaderView readerView, LockableScrollView scrollView, PPFolioViewPager parentPager, boolean landscape) {
        super(context, audioData, container, density, readerView, scrollView, parentPager, landscape);
        this.audioData = audioData;
        this.player = mediaPlayer;

        bitmapLoader = new PageBitmapLoader(readerView);
        imageView = new ImageView(getContext());
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
               LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        imageView.setLayoutParams(params);

        // The Timer thread must not touch views, so its ticks go through this handler bound to the
        // application's main looper and updateAsset runs on the UI thread.
        Looper mainLooper = PPApplication.getInstance().getApplicationContext().getMainLooper();
        mainHandler = new Handler(mainLooper);
    }

    @Override
    protected DebugColor getDebugColor() {
        return new DebugColor("DarkSalmon", 90, 250, 128, 114);
    }

    @Override
    protected void onAttachedToWindow() {
        addView(imageView);

        // Start the progress timer
        progressTimer = new Timer();
        // Runs on the Timer's own thread and only posts progressUpdater, which keeps every bitmap
        // load and ImageView change on the main thread.
        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                mainHandler.post(progressUpdater);
            }
        };
        // The first tick comes 250 ms after attach and later ticks every 250 ms, so the image
        // follows progress in quarter-second steps.
        progressTimer.schedule(task, 250L, 250L);

        super.onAttachedToWindow();
    }

    @Override
    protected void onDetachedFromWindow() {
        removeView(imageView);

        // Cancelling stops further ticks, and a new Timer is created on the next attach. This
        // assumes onAttachedToWindow ran first, since progressTimer is not null-checked.
        progressTimer.cancel();
        progressTimer = null;

        if (player != null) {
            player.releaseIfCurrent(this);
        }
        super.onDetachedFromWindow();
    }

    public boolean isPlaying() {
        return player.isPlayingItem(this);
    }

    /**
     * The analytics event is sent only when the player does not report this view as its current
     * item. The asset ID is the URL with every occurrence of the issue ID removed: with URL
     * "iss7/a/track.mp3" and issue ID "iss7", it is "/a/track.mp3".
     */
    private void playAudio(ResultCallback<Object> callback){
        pendingCallback = callback;
        String url = audioData.getAudioUrl();
        Log.d("Ralsavia", String.format("AudioOverlayView.Play - %s", url));
        if (player != null){

            if(!player.isCurrentItem(this)) {
                // Notify analytics loggers
                String assetID = url.replace(audioData.getFolio().getIssueId(), "");
                AnalyticsTracker.trackEvent(PPApplication.getInstance().getCurrentIssue(), "audio", assetID, audioData.getId());
            }

            player.play(this, url);
        }
    }

    /**
     * Unlike playAudio, the callback is completed at once instead of waiting for onCompletion.
     */
    private void pauseAudio(ResultCallback<Object> callback){
        Log.d("Ralsavia", "AudioOverlayView.Pause - " + audioData.getAudioUrl());
        if (player != null){
            player.pauseItem(this);
        }
        if (callback != null) callback.onResult(null);
    }

    private void stopAudio(ResultCallback<Object> callback){
        Log.d("Ralsavia", "AudioOverlayView.Stop - " +audioData.getAudioUrl());
        if (player != null){
            player.stopItem(this);
        }
        if (callback != null) callback.onResult(null);
    }

    private final Runnable progressUpdater = new Runnable() {
        int position = 0;
        @Override
        public void run() {
            updateAsset();
            if (player.isCurrentItem(AudioOverlayView.this)) {
                position = player.getCurrentPosition();
            }
        }
    };

    /**
     * While this item plays, the "pause" set is used, otherwise the "play" set, filtered also by
     * the interactive flag. Progress is a fraction from 0 to 1. The test !(position > 0) turns
     * both negative values and NaN into 0.
     */
    private void updateAsset() {
        String tag = player.isPlayingItem(this)? "pause" : "play";
        float position = getMediaPlayerProgress();

        if (!(position > 0)) position = 0;
        int cnt = countMatching(getOverlayData().getOverlayAssets(), tag, isInteractive());
        if (cnt > 0) {
            List<OverlayImage> assets = filterAssets(audioData.getOverlayAssets(), tag, isInteractive());
            // Maps progress onto the matching assets. With 4 assets and progress 0.6, the index is
            // (int)2.4 = 2. At progress 1.0 it is 4, which the next line clamps to 3.
            int assetIndex = (int)(((float)cnt) * position);
            assetIndex = assetIndex < assets.size() ? assetIndex : assets.size() - 1;
            OverlayImage asset = assets.get(assetIndex);
            // The bitmap is decoded only when the chosen asset changes, not on every 250 ms tick.
            // On the first tick lastAssetUri is null, so the image always loads once.
            if (!asset.getUri().equals(lastAssetUri)) {
                Log.d("Ralsavia", "AudioOverlayView.Update - playing: " + (isPlaying() ? "true" : "false") +
                        ", position: " + position + ", asset: " + tag + "/" + asset.getId());
                lastAssetUri = asset.getUri();
                imageView.setImageBitmap(bitmapLoader.loadBitmap(lastAssetUri.toString(), asset.getType(), getWidth(), getHeight(), false, false));
            }
        }
    }

    /**
     * Returns 0 unless this view's item is playing, and also when the player throws
     * IllegalStateException. With a duration of 0 the float division gives NaN or Infinity:
     * updateAsset turns NaN into 0, and for Infinity the index cast gives Integer.MAX_VALUE, which
     * is clamped to the last asset.
     */
    public float getMediaPlayerProgress(){
        float position = 0;
        try {
            if (player != null && player.isPlayingItem(this)) {
                position = (float) player.getCurrentPosition() / player.getDuration();
            }
        } catch (IllegalStateException e){
            Log.w("Ralsavia", "AudioOverlayView.getMediaPlayerProgress - exception getting progress: ", e);
        }
        return position;
    }

    private List<OverlayImage> filterAssets(List<OverlayImage> aImages, String aTag, boolean interactive) {
        List<OverlayImage> images = new ArrayList<OverlayImage>();
        for (OverlayImage image : aImages) {
            if (image.getTag().equals(aTag) &&
                    (image.isInteractive() == interactive)) {
                images.add(image);
            }
        }
        return images;
    }

    /**
     * Uses the same match rule as filterAssets but returns 0 for a null list, so updateAsset only
     * filters once the count is positive.
     */
    private int countMatching(List<OverlayImage> aImages, String aTag, boolean interactive) {
        int cnt = 0;
        if (aImages != null) {
            for (OverlayImage image : aImages) {
                if (image.getTag().equals(aTag) && (image.isInteractive() == interactive)) {
                    cnt++;
                }
            }
        }
        return cnt;
    }

    /**
     * isEntering is ignored. The view's postDelayed runs playAudio on the UI thread after
     * autoStartDelay milliseconds, truncated to a long. The callback is completed later, in
     * onCompletion.
     */
    @Override
    public void onStateChanged(final ResultCallback<Object> callback, boolean isEntering) {
        // Delay playback
        postDelayed(new Runnable() {
            @Override
            public void run() {
                playAudio(callback);
            }
        }, (long) audioData.getAutoStartDelay());
    }

    /**
     * When background play is off, pauseAudio completes the callback. Otherwise it is completed
     * here directly, so it is answered in both cases.
     */
    @Override
    public void onLoaded(ResultCallback<Object> callback) {
        super.onLoaded(callback);
        if (!audioData.isContinuePlayingInBackground()) {
            // Do not play
            pauseAudio(callback);
        } else {
            if (callback != null) callback.onResult(null);
        }
    }

    @Override
    public void onUnloaded(ResultCallback<Object> callback) {
        super.onUnloaded(callback);
        stopAudio(callback);
    }

    /**
     * Pauses through onLoaded(null), which does nothing when background play is allowed. After
     * 1000 × scale ms it calls onStateChanged, which waits autoStartDelay again. With scale 0.5
     * and a delay of 200, playback resumes about 700 ms later, while the callback is completed at
     * 500 ms. new Handler() needs a looper on the calling thread.
     */
    @Override
    public void onScale(float scale, final ResultCallback<Object> callback) {
        Handler handler = new Handler();
        onLoaded(null);
        // Restart playback after the delay
        long delay = (long)(1000 * scale);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                onStateChanged(null, false);
                if (callback != null) callback.onResult(null);
            }
        }, delay);
    }

    // Events

    @Override
    public boolean onDown(MotionEvent e) {
        return true;
    }

    @Override
    public boolean onSingleTapConfirmed(MotionEvent e) {
        // Toggles by the player's current state for this item, so a tap after the track ends
        // starts it again.
        if (isPlaying()) {
            pauseAudio(null);
        } else {
            playAudio(null);
        }
        return true;
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        return true;
    }

    // PlaybackListener
    @Override
    public void onPrepared() {
    }

    /**
     * Audio only, so there is no surface to render to.
     */
    public Surface getSurfaceTexture() {
        // No video
        return null;
    }

    @Override
    public void onCompletion() {
        if (pendingCallback != null) pendingCallback.onResult(null);
    }
}
