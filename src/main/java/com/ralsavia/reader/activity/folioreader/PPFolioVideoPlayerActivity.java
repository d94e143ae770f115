/*
 * Plays one video full screen from the URI in the launching intent, starting at the millisecond
 * offset in its "progress" extra. On each resume, it registers a close receiver and builds a
 * MediaPlayer from a local file, a page-cache copy of an http URL, or the raw path. The surface
 * callback then attaches the display and prepares asynchronously, and the prepared listener seeks,
 * starts and sizes the view. mediaPlayer is shared by all inner classes and becomes null once
 * released on surface destruction, completion or back press, so PlayerControl and the release
 * paths check it before use.
 */
package com.ralsavia.reader.activity.folioreader;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.MediaController;
import android.widget.ProgressBar;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.ralsavia.paperlitcore.R;
import com.ralsavia.reader.ApplicationState;
import com.ralsavia.reader.PPApplication;
import com.ralsavia.reader.download.cache.PageCache;
import com.ralsavia.reader.model.issue.PPIssue;
import com.ralsavia.reader.support.Dispatcher;
import com.ralsavia.reader.tracking.EventTracker;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.IOException;

import org.json.JSONException;

/**
 * Fullscreen video player activity.
 */
public class PPFolioVideoPlayerActivity extends FragmentActivity {

	/**
	 * Never assigned in this class; VideoActivityHelper.setAnalytics fills it. onResume,
	 * onBackPressed, PlayerControl and PreparedListener call it, so it must be set before the
	 * activity resumes.
	 */
	EventTracker analytics;

	private SurfaceView surfaceView;
	private SurfaceHolder surfaceHolder;
	private ProgressBar progressBar;
	private String videoPath;
	private Uri videoUri;
	private MediaPlayer mediaPlayer;
	private MediaController mediaController;
	private FileDescriptor fileDescriptor;
	private LocalBroadcastManager localBroadcastManager;
	private PPIssue issue;
	private final VideoCloseReceiver closeReceiver = new VideoCloseReceiver();
	/**
	 * Playback offset in milliseconds. It starts from the intent's "progress" extra (0 when
	 * absent), and surfaceDestroyed overwrites it with the last position, so a resumed activity
	 * seeks back to where the surface went away.
	 */
	private int startPosition;
	private String activePage;
	/**
	 * Replaced in onCreate by the "folioDirectory" extra, which may be null; getRelativePath
	 * treats null and empty alike.
	 */
	private String folioDirectory = "";

	@Override
	public void onCreate(Bundle savedInstanceState) {

		// Called before super.onCreate; onPause makes the same call with the two type arguments
		// swapped.
		PPApplication.applyActivityTransitionByType(this, 3, 2);
		super.onCreate(savedInstanceState);

		Dispatcher.dispatch(this);

		setContentView(R.layout.folio_video_player);

		localBroadcastManager = LocalBroadcastManager.getInstance(this);
		issue = PPApplication.getInstance().getCurrentIssue();
		// Read once here, because getActivePage removes the key from the shared application state
		// after reading it.
		this.activePage = getActivePage();

		final Intent intent = getIntent();
		videoUri = intent.getData();
		startPosition = intent.getIntExtra("progress", 0);
		folioDirectory = intent.getStringExtra("folioDirectory");

		// If an orientation is specified, we apply it
		if (intent.hasExtra("videoOrientation")) {
			applyOrientation(intent.getIntExtra("videoOrientation", 0));
		}

		// Setups the progress bar widget.
		progressBar = (ProgressBar) findViewById(R.id.video_progress);

		// Creates the surface to draw the video player.
		surfaceView = (SurfaceView) findViewById(R.id.video_view);

		// Creates the media controller widget for controlling the media player.
		// The controls are not attached on Kindle Fire devices.
		mediaController = new MediaController(this, false);
		// On a device whose model is exactly "Kindle Fire", no anchor, player control or touch
		// listener is attached, so the controller is never shown.
		if (!Build.MODEL.equals("Kindle Fire")) {
			mediaController.setAnchorView(surfaceView);
			mediaController.setMediaPlayer(new PlayerControl());
			surfaceView.setOnTouchListener(new ControllerTouchListener());
		}
	}

	private void applyOrientation(int orientation) {

		final int newOrientation;
		// Value 1 asks for landscape, 2 for portrait, and anything else, including the default 0,
		// lets the sensor decide.
		switch (orientation) {

		// landscape
		case 1:
			// From API 18 the user variants are used, which may turn between both landscape
			// directions as the user's rotation setting allows; older levels get the fixed
			// constant.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
				newOrientation = ActivityInfo.SCREEN_ORIENTATION_USER_LANDSCAPE;
			}
			else {
				newOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
			}
			break;

		// portrait
		case 2:
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
				newOrientation = ActivityInfo.SCREEN_ORIENTATION_USER_PORTRAIT;
			}
			else {
				newOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
			}
			break;

		default:
			newOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR;
			break;
		}

		setRequestedOrientation(newOrientation);
	}

	/**
	 * Fits the video surface into the window, keeping the aspect ratio of the video.
	 */
	private void updateVideoSize() {
		final int videoHeight = mediaPlayer.getVideoHeight();
		final int videoWidth = mediaPlayer.getVideoWidth();

		final int windowHeight = this.getWindowManager().getDefaultDisplay().getHeight();
		final int windowWidth = this.getWindowManager().getDefaultDisplay().getWidth();

		// Both candidates keep the video's ratio. For a 1280x720 video in a 1080-wide, 1920-high
		// window, height = 720/1280*1080 = 607 after truncation and width = 1280/720*1920 = 3413.
		final int height = (int) ((float) videoHeight / videoWidth * windowWidth);
		final int width = (int) ((float) videoWidth / videoHeight * windowHeight);

		final ViewGroup.LayoutParams layoutParams = surfaceView.getLayoutParams();
		// Tall windows, and any case where fitting the height would overflow the width, fill the
		// width: the example above becomes 1080x607. A 640x480 video in a 1920x1080 window gives
		// width 1440, which fits, so it becomes 1440x1080.
		if (windowHeight > windowWidth || width > windowWidth) {

			// Prefer width
			layoutParams.width = windowWidth;
			layoutParams.height = height;
		}
		else {


			// Prefer height
			layoutParams.height = windowHeight;
			layoutParams.width = width;
		}

		surfaceView.setLayoutParams(layoutParams);
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Close this view when a close broadcast for this video arrives
		localBroadcastManager.registerReceiver(closeReceiver, new IntentFilter("com.ralsavia.reader.folio.PPFolioVideoPlayerActivity.close"));

		// Logs the video path relative to the folio directory on every resume.
		analytics.trackIssueEventDetail(PPApplication.getInstance().getCurrentIssue(), "video", getRelativePath(), null);

		PPApplication.activityResumed(this);

		// Playback is rebuilt on every resume, since surfaceDestroyed releases the player and
		// nulls the field.
		startPlayback();
	}

	/**
	 * Prepare the player and start video playback
	 */
	private void startPlayback() {

		try {
			// Any failure while locating the file or setting the data source ends the activity
			// rather than leaving an empty player.
			final File videoFile = resolveVideoFile();
			prepareMediaPlayer(videoFile);
			setupSurface();
		}
		catch (Exception e) {
			Log.w("Ralsavia", "PPFolioVideoPlayerActivity.onCreate() - exception playing video: ", e);
			PPFolioVideoPlayerActivity.this.finish();
		}
	}

	/**
	 * Attempts to find the video file to play. Remote videos are looked up in the page cache.
	 */
	private File resolveVideoFile() {
		final File videoFile;
		videoPath = videoUri.toString();
		if (videoPath.startsWith("http://")) {
			videoFile = PageCache.getInstance().getCachedFile(videoPath);
		}
		else {
			videoFile = new File(videoPath);
		}
		return videoFile;
	}

	/**
	 * Prepares the media player with either the video file, or the source string.
	 * 
	 * @param videoFile
	 * @throws IOException
	 */
	private void prepareMediaPlayer(File videoFile) throws IOException {
		// An existing player is kept. A file that exists is opened by descriptor; otherwise
		// videoPath, the URI's string form, is passed to the player directly.
		if (mediaPlayer == null) {
			mediaPlayer = new MediaPlayer();
			if (videoFile.exists()) {
				fileDescriptor = new FileInputStream(videoFile).getFD();
				mediaPlayer.setDataSource(fileDescriptor);
			}
			else {
				mediaPlayer.setDataSource(videoPath);
			}
		}
	}

	/**
	 * Setup the SurfaceHolder. Will not set the display until we get {@link SurfaceHolder.Callback#surfaceCreated(SurfaceHolder)} callback.
	 */
	private void setupSurface() {
		surfaceHolder = surfaceView.getHolder();
		// This type is deprecated and ignored on newer API levels, where the surface type is
		// chosen automatically.
		surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		// Preparation continues in SurfaceCallback.surfaceCreated once the surface exists.
		surfaceHolder.addCallback(new SurfaceCallback());
	}

	/**
	 * 
	 * @return the path relative to the folio directory. Used when creating the analytics reports.
	 */
	private String getRelativePath() {
		String videoPath = this.videoPath;
		if (!TextUtils.isEmpty(videoPath) && !TextUtils.isEmpty(folioDirectory)) {
			// replace removes every occurrence: with folio directory "/sdcard/folio/", the path
			// "/sdcard/folio/media/a.mp4" becomes "media/a.mp4".
			videoPath = videoPath.replace(folioDirectory, "");
		}

		return videoPath;
	}

	@Override
	protected void onPause() {
		super.onPause();

		// Apply the transitions for leaving the video player
		PPApplication.applyActivityTransitionByType(this, 2, 3);

		// Stop listening for close broadcasts
		localBroadcastManager.unregisterReceiver(closeReceiver);

		PPApplication.scheduleBackgroundPause(this);
	}

	/**
	 * Reads the current active page from the application state.
	 * 
	 * @return the path to the current active page
	 */
	private String getActivePage() {
		String activePage = "";
		try {
			final ApplicationState state = ApplicationState.getInstance();
			activePage = state.buildFullState().get("androidCurrentActivePage").toString();
			// The key is removed after reading; on a JSONException, activePage stays the empty
			// string.
			state.removeKey("androidCurrentActivePage");
		}
		catch (JSONException e1) {
			ThrowableExtension.printStackTrace(e1);
		}

		return activePage;
	}

	/**
	 * @return duration of the current video in seconds
	 */
	private int getDurationSeconds() {
		return toSeconds(mediaPlayer.getDuration());
	}

	private int toSeconds(int milliseconds) {
		// Integer division truncates: 1999 ms gives 1 second.
		return milliseconds / 1000;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Detaches the controller from the surface view, then tells local listeners the fullscreen
		// video has ended.
		mediaController.setAnchorView(null);

		sendFullscreenEndBroadcast();
	}

	@Override
	public void onBackPressed() {

		// set the result to return progress in the extra
		final Intent result = new Intent();
		int currentPosition = 0;
		if (mediaPlayer != null) {
			// Position is read before the player is released below; with no player, 0 is reported.
			currentPosition = mediaPlayer.getCurrentPosition();
		}
		result.putExtra("progress", currentPosition);
		// Result code 42 carries the "progress" extra in milliseconds, the same extra name
		// onCreate reads as its start position.
		setResult(42, result);

		analytics.trackScreenValue("", videoPath, toSeconds(currentPosition));

		if (mediaPlayer != null) {
			mediaPlayer.release();
			mediaPlayer = null;
		}

		super.onBackPressed();
	}

	private void sendFullscreenEndBroadcast() {
		final Intent broadcast = new Intent("com.ralsavia.folioreader.view.overlays.FULLSCREEN_VIDEO_END");
		LocalBroadcastManager.getInstance(this).sendBroadcast(broadcast);
	}

	@Override
	public void onConfigurationChanged(Configuration configuration) {
		super.onConfigurationChanged(configuration);
		updateVideoSize();
	}

	private class ControllerTouchListener implements View.OnTouchListener {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// Returns true, consuming the touch, only when showing the controller succeeds.
			boolean result = false;
			try {
				mediaController.show();
				result = true;
			}
			catch (Exception ex) {
				Log.w("Ralsavia", "PPFolioVideoPlayerActivity.onTouuch() - exception trying to open the media controller: ", ex);
			}

			return result;
		}
	}

	/**
	 * A wrapper around the MediaPlayer to add stats logging based on how much of the video has been played.
	 */
	private class PlayerControl implements MediaController.MediaPlayerControl {

		@Override
		public void start() {
			if (mediaPlayer != null) {
				final int lastProgress = getCurrentPosition();
				// A start from a nonzero position is logged with that position in seconds; a start
				// from 0 is not logged.
				if (lastProgress > 0) {
					analytics.trackUserPropertyValue("", videoPath, toSeconds(lastProgress));
				}

				mediaPlayer.start();
			}
		}

		@Override
		public void pause() {
			if (mediaPlayer != null) {
				mediaPlayer.pause();
				// Position is read after pausing and logged in whole seconds.
				analytics.trackScreenValue("", videoPath, toSeconds(getCurrentPosition()));
			}
		}

		@Override
		public int getDuration() {
			return mediaPlayer != null ? mediaPlayer.getDuration() : 0;
		}

		@Override
		public int getCurrentPosition() {
			return mediaPlayer != null ? mediaPlayer.getCurrentPosition() : 0;
		}

		@Override
		public void seekTo(int i) {
			if (mediaPlayer != null) {
				mediaPlayer.seekTo(i);
			}
		}

		@Override
		public boolean isPlaying() {
			return mediaPlayer != null ? mediaPlayer.isPlaying() : false;
		}

		@Override
		public int getBufferPercentage() {
			// Always 0, since no buffering progress is reported.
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
	}

	private class SurfaceCallback implements SurfaceHolder.Callback {
		@Override
		public void surfaceCreated(SurfaceHolder holder) {

			// The display and both listeners are set before prepareAsync, so onPrepared and
			// onCompletion are in place when preparation ends.
			mediaPlayer.setDisplay(surfaceHolder);
			mediaPlayer.setOnPreparedListener(new PreparedListener());
			mediaPlayer.setOnCompletionListener(new CompletionListener());
			try {
				// An IllegalStateException, thrown when the player is in the wrong state to
				// prepare, is only printed. onPrepared then never runs, so playback does not start
				// and the progress bar stays visible.
				mediaPlayer.prepareAsync();
			}
			catch (IllegalStateException exception) {
				ThrowableExtension.printStackTrace(exception);
			}
		}

		@Override
		public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
			updateVideoSize();
		}

		@Override
		public void surfaceDestroyed(SurfaceHolder holder) {
			if (mediaPlayer != null) {
				final int currentPosition = mediaPlayer.getCurrentPosition();
				// Only a positive position is saved, so a player that had not advanced keeps the
				// earlier startPosition for the next resume.
				if (currentPosition > 0) {
					startPosition = currentPosition;
				}
				mediaPlayer.reset();
				mediaPlayer.release();
				// Nulling the field lets prepareMediaPlayer build a fresh player on the next
				// resume.
				mediaPlayer = null;
			}

		}
	}

	private class PreparedListener implements MediaPlayer.OnPreparedListener {

		@Override
		public void onPrepared(MediaPlayer player) {

			progressBar.setVisibility(View.GONE);

			// Seeks to startPosition in milliseconds before starting; it is 0 when no progress was
			// passed.
			mediaPlayer.seekTo(startPosition);
			mediaPlayer.start();
			updateVideoSize();

			// Reports the full duration in seconds together with the active page read in onCreate.
			analytics.trackIssueEventValue(issue, activePage, "", videoPath, getDurationSeconds());
		}
	}

	private class CompletionListener implements MediaPlayer.OnCompletionListener {

		@Override
		public void onCompletion(MediaPlayer player) {
			// Releasing and nulling here makes a later surfaceDestroyed skip its own release.
			if (mediaPlayer != null) {
				mediaPlayer.release();
				mediaPlayer = null;
			}

			PPFolioVideoPlayerActivity.this.finish();
		}

	}

	/**
	 * Private receiver used for closing the view from outside the player, when a close broadcast for the
	 * same video arrives.
	 */
	private class VideoCloseReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {

			final Uri data = intent.getData();
			// Only a broadcast whose data URI equals this activity's video URI closes it;
			// broadcasts for other videos are ignored.
			if (data.equals(videoUri)) {

				PPFolioVideoPlayerActivity.this.finish();
			}
		}
	}
}
