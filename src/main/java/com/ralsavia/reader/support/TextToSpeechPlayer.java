package com.ralsavia.reader.support;

import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import java.io.File;
import java.util.HashMap;

/**
 * <p>
 * Wrapper class to handle a text to speech on the given Context.
 */
public class TextToSpeechPlayer implements TextToSpeech.OnInitListener {

    /**
     * Status of the playback: start runs at synthesis, end once the first chunk is ready or when
     * reset.
     */
    public interface TtsCallback {
	void onPlaybackStart();

	void onPlaybackEnd();
    }

    /** The Activity hooking up this player, to show its menu options. */
    private final android.support.v7.app.AppCompatActivity host;
    private String cacheDir;
    private TextToSpeech tts;
    private MediaPlayer player;
    /**
     * Index of the chunk file now playing. Chunk files are named tts_0 to tts_(totalChunks-1).
     */
    private int currentChunk;
    private int totalChunks;
    private TtsCallback callback;
    private boolean needsSynthesis = true;
    /** Status of tts initialization. */
    private int initStatus = -1;

    /**
     * @param host
     *            The Activity the player is hooking up to.
     * @param callback
     *            The callback to be invoked whenever there's a status change in
     *            the text to speech.
     */
    public TextToSpeechPlayer(android.support.v7.app.AppCompatActivity host, TtsCallback callback) {
	this.host = host;
	this.callback = callback;
	// Chunk wav files go here. mkdirs also creates any missing parent folders.
	this.cacheDir = host.getFilesDir() + "/cache/tts/";
	File dir = new File(cacheDir);
	if (!dir.exists())
	    dir.mkdirs();
	initTts();
    }

    public void stop() {
	if (player != null) {
	    player.stop();
	    player.release();
	    // After release the player cannot be used again, so this instance cannot play after
	    // stop().
	    deleteChunks();
	}
    }

    private void deleteChunks() {
	// delete any chunk files if still there
	for (int i = 0; i < totalChunks; i++) {
	    File file = new File(cacheDir + "tts_" + i + ".wav");
	    if (file.exists())
		file.delete();
	}
    }

    /**
     * Returns whether or not there's a playback in progress.
     */
    public boolean isPlaying() {
	return player != null && player.isPlaying();
    }

    // Implements TextToSpeech.OnInitListener.
    @Override
    public void onInit(int status) {
	initStatus = status;
	// status can be either TextToSpeech.SUCCESS or TextToSpeech.ERROR.
	// We'll just assume that it succeeded and invalidate the menu to
	// allow accessing the TTS.
	if (host != null)
	    host.invalidateOptionsMenu();
    }

    /** Resets state. */
    public void reset() {
	// make sure at next speak() we'll start from clean
	needsSynthesis = true;
	if (player != null) {
	    player.stop();
	    player.reset();
	}
	if (callback != null)
	    callback.onPlaybackEnd();
	if (tts.isSpeaking())
	    tts.stop();
	// delete cached data when closing
	deleteChunks();
    }

    /**
     * Speaks the given text using the Android text to speech engine.
     * 
     * @param text
     *            The text to speak.
     */
    @SuppressWarnings("deprecation")
    public boolean speak(String text) {
	boolean handled = false;
	if (initStatus == TextToSpeech.SUCCESS) {
	    if (needsSynthesis) {
		callback.onPlaybackStart();
		// split per dot (max is 255)
		String[] chunks = text.split("\\.", 255);
		// reset chunks count
		totalChunks = 0;
		currentChunk = 0;
		// flag as "not to synthesize, just play" on next interaction
		needsSynthesis = false;
		HashMap<String, String> params = new HashMap<String, String>();
		for (String chunk : chunks) {
		    String filename = "tts_" + totalChunks++;
		    String path = cacheDir + filename + ".wav";
		    params.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID,
			    filename);
		    // Each chunk gets its own utterance id, tts_N. This matches the file name, so onDone
		    // can find the file.
		    tts.synthesizeToFile(chunk, params, path);
		}
	    } else {
		// already synthesized on a previous interaction
		player.start();
	    }
	    handled = true;
	}
	return handled;
    }

    /** Pauses the playback. */
    public void pause() {
	if (player != null)
	    player.pause();
    }

    private void playChunk(Uri uri) {
	player.reset();
	player.setAudioStreamType(AudioManager.STREAM_MUSIC);
	try {
	    player.setDataSource(host, uri);
	    player.prepare();
	} catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
	}
    }

    private void startPlayback() {
	player.start();
	host.invalidateOptionsMenu();
    }

    private void initTts() {
	player = new MediaPlayer();
	tts = new TextToSpeech(host, this);
	tts.setOnUtteranceProgressListener(new UtteranceProgressListener() {
	    @Override
	    public void onStart(String uid) {
		/* do nothing */
	    }

	    @Override
	    public void onError(String uid) {

            }

            @Override
	    public void onDone(String uid) {
		// let's play the file
		if (uid.equals("tts_0")) {
		    // just finished the first chunk, so finish spinner and play
		    callback.onPlaybackEnd();
		    Uri uri = Uri.parse("file://" + cacheDir + uid + ".wav");
		    playChunk(uri);
		    startPlayback();
		}
	    }
	});
	// and finally the listeners from the player
	player.setOnCompletionListener(completionListener);
    }

    MediaPlayer.OnCompletionListener completionListener = new MediaPlayer.OnCompletionListener() {
	@Override
	public void onCompletion(MediaPlayer mp) {
	    // when finished a chunk, try to play the next one
	    if (currentChunk + 1 < totalChunks) {
		// still more files to play
		Uri uri = Uri.parse("file://" + cacheDir + "tts_"
			+ ++currentChunk + ".wav");
		playChunk(uri);
		startPlayback();
	    } else {
		// reset current chunk when done
		currentChunk = 0;
		Uri uri = Uri.parse("file://" + cacheDir + "tts_" + currentChunk
			+ ".wav");
		playChunk(uri);
		host.invalidateOptionsMenu();
	    }
	}
    };
}
