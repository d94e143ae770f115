/*
 * Plays one media file at a time for a single owning overlay view, and can render video into a
 * TextureView inside a given container while driving a SeekBar. Starting playback for a new owner
 * first asks the previous owner to unload. It then releases the old player, inserts a fresh
 * texture view, loads the file and prepares it asynchronously; once prepared, playback and a
 * background progress thread start. Starting playback for the current owner only resumes it. The
 * owner, the player and the texture view are shared state that releaseIfCurrent tears down
 * together.
 */
package com.ralsavia.folioreader.media;

import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.util.Log;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import com.ralsavia.folioreader.PPFolioReaderActivity;
import com.ralsavia.folioreader.view.overlay.FolioOverlayView;

import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.IOException;

public class FolioMediaPlayer {

	/**
	 * The overlay view that owns playback; every item-based call compares against it with equals,
	 * and it is null while nothing owns the player.
	 */
	private FolioOverlayView currentItem;
	/**
	 * Replaced on every owner change and set to null after a release or a failed load; only
	 * pauseItem, prepareMedia, releasePlayer and applySurface check it for null.
	 */
	private MediaPlayer mediaPlayer;
	private Thread progressThread;
	private TextureView textureView;
	
	public FolioMediaPlayer() {
		mediaPlayer = new MediaPlayer();
	}

	private void setCurrentItem(FolioOverlayView item) {
		currentItem = item;
	}
	
	public boolean isCurrentItem(FolioOverlayView item) {
		return currentItem != null && item != null && currentItem.equals(item);
	}

	/**
	 * Tears down in a fixed order: the player, then the progress-thread reference, then the
	 * texture view, and only then the owner; calls for any other item are ignored.
	 */
	public void releaseIfCurrent(FolioOverlayView item) {
		if (isCurrentItem(item)) {
			// release player
			releasePlayer();

			// stop progress thread
			clearProgressThread();

			detachTextureView();

			setCurrentItem(null);
		}
	}

	public void play(FolioOverlayView item, String localUrl) {
		startPlayback(item, localUrl, null, null, null);
	}

	public void playWithControls(FolioOverlayView item, String localUrl, SeekBar progressBar, PlaybackListener listener, FrameLayout container) {
		startPlayback(item, localUrl, progressBar, listener, container);
	}
	
	/**
	 * A different item gets a full restart, and the previous owner is unloaded before the old
	 * player is released. The same item resumes from its current position without reloading the
	 * file.
	 */
	private void startPlayback(FolioOverlayView item, String localUrl, SeekBar progressBar, PlaybackListener listener, FrameLayout container) {
		// did we change item?
		if (!isCurrentItem(item)) {
			// give up control over the previous item
			detachItem();

			// release player
			releasePlayer();

			// recreate texture view
			attachTextureView(container);

			// re-initialize media player
			prepareMedia(item, localUrl, progressBar, listener);
		} else {
			// resume playback with progress updates
			resumePlayback(item, progressBar);
		}
	}

	/**
	 * Progress updates start before start(), and they read the duration of the player that is
	 * already prepared.
	 */
	private void resumePlayback(FolioOverlayView item, SeekBar progressBar) {
		startProgressUpdates(item, progressBar);
		mediaPlayer.start();
	}

	/**
	 * The thread reads the duration once, then polls every 500 ms until the position reaches it;
	 * with a duration of -1 the loop never runs. On each pass it unloads the item if that item is
	 * playing while the reader activity is not resumed. Any exception ends the thread, including
	 * the one raised once the player has been released and set to null.
	 */
	private void startProgressUpdates(final FolioOverlayView item, final SeekBar progressBar) {
		progressThread = null;

		Runnable progressUpdater = new Runnable () {
			@Override
			public void run() {
				int total = getDuration();
				int current = 0;
				while (current < total) {
					try {
						if (isPlayingItem(item)) {
							// stop the item when the activity no longer allows playback
							PPFolioReaderActivity activity = ((PPFolioReaderActivity)item.getContext());
							if ( !activity.isReaderResumed() ) {
								item.onUnloaded(null);
							}
						}
						
						Thread.sleep(500);
						current = getCurrentPosition();
						if (progressBar != null) {
							progressBar.setProgress(current);
						}
					}catch (Exception e) {
						break;
					}
				}
			}
		};
		
		progressThread = new Thread(progressUpdater);
		progressThread.start();
	}

	public boolean isPlayingItem(FolioOverlayView item) {
		return isCurrentItem(item) && mediaPlayer.isPlaying();
	}

	public void pauseItem(FolioOverlayView item) {
		if (isCurrentItem(item) && mediaPlayer != null) {
			mediaPlayer.pause();
		}
	}

	public void stopItem(FolioOverlayView item) {
		if (isCurrentItem(item)) {
			mediaPlayer.stop();
			setCurrentItem(null);
		}
	}

	public int getCurrentPosition() {
		return mediaPlayer.getCurrentPosition();
	}
	
	public int getDuration() {
		return mediaPlayer.getDuration();
	}

	public void seekTo(int millisec) {
		mediaPlayer.seekTo(millisec);
	}

	/**
	 * Asks the previous owner to stop itself; onUnloaded may call back into this player.
	 */
	private void detachItem() {
		if (currentItem != null) {
			currentItem.onUnloaded(null);
		}
	}
	
	
	/**
	 * Listeners are attached only after loadSource succeeded. prepareAsync returns at once; later,
	 * onPrepared sets the SeekBar maximum to the duration, notifies the listener and starts
	 * playback.
	 */
	private void prepareMedia(final FolioOverlayView item, String localUrl, final SeekBar progressBar, final PlaybackListener listener) {
		loadSource(item, localUrl);
		if (mediaPlayer == null) {
			return;
		}

		// set the prepared and completion listeners
		mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

			@Override
			public void onPrepared(MediaPlayer mp) {
				mediaPlayer = mp;

				// set progress bar max value
				if (progressBar != null) {
					progressBar.setMax(getDuration());
				}

				// callback
				if (listener != null) {
					listener.onPrepared();
				}

				// do real playback
				resumePlayback(item, progressBar);
			}
		});
		
		mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				if (listener != null) {
					listener.onCompletion();
				}
			}
		});

		// start async prepare stage
		mediaPlayer.prepareAsync();
	}
	
	/**
	 * Without a container no view is created or removed, so the play() path leaves the textureView
	 * field as it was.
	 */
	private void attachTextureView(FrameLayout container) {
		if (container != null) {
			// remove texture view, if already inserted
			removeTextureView(container);

			// register the texture view listener for media output
			TextureView.SurfaceTextureListener textureListener = new TextureView.SurfaceTextureListener() {
				
				@Override
				public void onSurfaceTextureUpdated(SurfaceTexture surface) {

				}
				
				@Override
				public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {

				}
				
				@Override
				public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
					// Returning true lets the TextureView release the SurfaceTexture itself.
					return true;
				}
				
				@Override
				public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
					Surface androidSurface = new Surface(surface);
					applySurface(androidSurface);
				}
			};

			// create new textureview
			textureView = new TextureView(container.getContext());
			// The tag lets removeTextureView find, through findViewWithTag, a view this player
			// inserted earlier.
			textureView.setTag(this);
			textureView.setSurfaceTextureListener(textureListener);
			textureView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
			// Index 0 places the video behind the container's other children.
			container.addView(textureView, 0);
		}
	}

	/**
	 * Sets the owner first; a failed load clears the owner again and leaves no player.
	 */
	private void loadSource(FolioOverlayView item, String localUrl) {
		setCurrentItem(item);

		// create new player instance
		mediaPlayer = new MediaPlayer();

		try {
			FileInputStream fis = new FileInputStream(localUrl);
			FileDescriptor fd = fis.getFD();
			mediaPlayer.setDataSource(fd);
		}catch (IOException ex) {
			Log.w("Ralsavia", String.format("FolioMediaPlayer.takeControlAndPlay - error playing %s", localUrl), ex);
			mediaPlayer.release();
			mediaPlayer = null;
			setCurrentItem(null);
		}
	}
	
	/**
	 * The player is released in any state; a playing player is stopped first.
	 */
	private void releasePlayer() {
		if (mediaPlayer != null) {
			if (mediaPlayer.isPlaying()) {
				mediaPlayer.stop();
			}
			mediaPlayer.reset();
			mediaPlayer.release();
			mediaPlayer = null;
		}
	}

	private void clearProgressThread() {
		progressThread = null;
	}

	private void removeTextureView(FrameLayout container) {
		View child = container.findViewWithTag(this);
		if (child != null) {
			container.removeView(child);
		}
	}

	private void detachTextureView() {
		if (textureView != null) {
			ViewParent parent = textureView.getParent();
			if (parent != null) {
				((ViewGroup)parent).removeView(textureView);
			}
			textureView = null;
		}
	}

	private void applySurface(Surface androidSurface) {
		// A failed load leaves no player to bind the surface to.
		if (mediaPlayer != null) {
			mediaPlayer.setSurface(androidSurface);
		}
	}
}
