/*
 * Plays one audio URL through a MediaPlayer and mirrors its state into an AudioDialog.
 * Construction sets the data source, prepares asynchronously and records the audio on the current
 * issue; onPrepared then calls start, which shows the duration, starts a once-per-second Handler
 * loop that pushes elapsed seconds and percent progress, and begins playback. pause and completion
 * stop that loop and show the paused state. release cancels the loop, frees the player and drops
 * the dialog reference, after which the player methods would hit a null player.
 */
package com.ralsavia.reader.media;

import android.app.Activity;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.widget.MediaController;

import com.ralsavia.reader.PPApplication;
import com.ralsavia.reader.ReaderHost;
import com.ralsavia.reader.fragment.dialogs.AudioDialog;

import java.io.IOException;

public class AudioPlayer implements MediaController.MediaPlayerControl, MediaPlayer.OnBufferingUpdateListener,
        MediaPlayer.OnCompletionListener, MediaPlayer.OnPreparedListener {

    private MediaPlayer mediaPlayer;

    private Handler handler = new Handler();

    private Runnable progressRunnable;

    private AudioDialog callback;

    public AudioPlayer(AudioDialog callback, Activity activity, String url) {
        this.callback = callback;
        prepare(activity, url);
        trackPlayback(url);
    }

    private void prepare(Activity activity, String url){
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        try {
            // A failed data source is logged and preparation is not attempted.
            mediaPlayer.setDataSource(activity, Uri.parse(url));
        } catch (IOException e) {
            e.printStackTrace();
            return;
        }
        mediaPlayer.setOnBufferingUpdateListener(this);
        mediaPlayer.setOnCompletionListener(this);
        mediaPlayer.setOnPreparedListener(this);
        // Preparation finishes later on the listener, and onPrepared starts playback at once, so
        // the dialog begins playing without a user tap.
        mediaPlayer.prepareAsync();
    }

    private void trackPlayback(String url) {
        ReaderHost host = PPApplication.getInstance();
        host.updateIssueInfo(host.getCurrentIssue(), "audio", url, null);
    }

    @Override
    public void onPrepared(MediaPlayer mediaPlayer) {
        start();
    }

    @Override
    public void start() {
        // MediaPlayer reports milliseconds, so a 125000 ms track is shown as 125 seconds.
        int duration = getDuration();
        callback.showPlaying(duration / 1000);
        scheduleProgress(duration);

        mediaPlayer.start();
    }

    private void scheduleProgress(final int duration) {
        progressRunnable = new Runnable() {
            @Override
            public void run() {
                int currentPosition = getCurrentPosition();
                callback.setElapsedText(currentPosition / 1000);
                // With 30000 ms played of 120000, 30000 * 100 / 120000 gives 25 percent; the zero
                // check keeps an unknown duration from dividing by zero.
                if (duration != 0) callback.setProgress(currentPosition * 100 / duration);
                // Reposts itself each second, so updates continue until cancelProgress removes the
                // runnable.
                handler.postDelayed(this, 1000);
            }
        };
        handler.postDelayed(progressRunnable, 1000);
    }

    @Override
    public void pause() {
        mediaPlayer.pause();
        callback.showPaused();
        cancelProgress();
    }

    private void cancelProgress() {
        if (progressRunnable != null) {
            // Removing the pending post stops the loop, and clearing the field lets a second call
            // do nothing.
            handler.removeCallbacks(progressRunnable);
            progressRunnable = null;
        }
    }

    @Override
    public int getDuration() {
        return mediaPlayer.getDuration();
    }

    @Override
    public int getCurrentPosition() {
        return mediaPlayer.getCurrentPosition();
    }

    @Override
    public void seekTo(int pos) {
        mediaPlayer.seekTo(pos);
    }

    @Override
    public boolean isPlaying() {
        return mediaPlayer.isPlaying();
    }

    @Override
    public int getBufferPercentage() {
        // Buffering progress is sent to the dialog through onBufferingUpdate instead, so this
        // always reports 0.
        return 0;
    }

    @Override
    public boolean canPause() {
        return true;
    }

    @Override
    public boolean canSeekBackward() {
        return true;
    }

    @Override
    public boolean canSeekForward() {
        return true;
    }

    @Override
    public int getAudioSessionId() {
        return 0;
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        // At the end of the track the dialog shows paused and the progress loop stops, leaving the
        // player ready to be started again.
        pause();
    }

    public void togglePlayback() {
        if (mediaPlayer.isPlaying()) pause();
        else start();
    }

    public void seekToPercent(int percent) {
        // Integer division runs first: 125000 / 100 is 1250, times 40 gives 50000 ms for 40
        // percent.
        seekTo(getDuration() / 100 * percent);
    }

    public void release() {
        // The loop is cancelled before the player is nulled, so no queued tick reads a released
        // player.
        cancelProgress();
        if (mediaPlayer != null) {
            mediaPlayer.reset();
            mediaPlayer.release();
            mediaPlayer = null;
        }
        callback = null;
    }

    @Override
    public void onBufferingUpdate(MediaPlayer mediaPlayer, int i) {
        callback.setBufferProgress(i);
    }
}
