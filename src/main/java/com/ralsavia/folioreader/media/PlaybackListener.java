/*
 * A callback pair for a media player's prepared and end-of-clip events.
 */
package com.ralsavia.folioreader.media;

/**
 * Told when FolioMediaPlayer has prepared a clip and when it has played to the end.
 */
public interface PlaybackListener {
	void onPrepared();

	void onCompletion();
}
