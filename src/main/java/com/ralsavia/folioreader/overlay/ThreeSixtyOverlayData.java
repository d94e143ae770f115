/*
 * Holds the settings and playback state of a frame-sequence overlay read from XML, and advances
 * its frames from a timer. startPlayback schedules a Timer that calls advanceFrame. advanceFrame
 * derives the frame and loop from wall-clock time since playStartMillis, and that start time is
 * shifted forward after pauses. stopPlayback cancels the timer and records the pause time;
 * resetToFrame also clears the timing and the loop. propagateState resets to frame 0 when the
 * content becomes invisible.
 */
package com.ralsavia.folioreader.overlay;

import android.text.TextUtils;

import com.ralsavia.folioreader.Folio.ContentState;
import com.ralsavia.folioreader.FolioItem;
import com.ralsavia.folioreader.helper.XmlUtils;
import com.ralsavia.reader.logging.Logger;
import com.ralsavia.reader.model.ResultCallback;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.w3c.dom.Element;

public class ThreeSixtyOverlayData extends OverlayData {
	
	private final String reverseImageOrderAttribute = "reverseImageOrder";
	private final boolean defaultReverseImageOrder = false;
	private final String clockwiseAttribute = "clockwise";
	
	private final String framesPerSecondAttribute = "framesPerSecond";

	private final int defaultStartFrame = 0;

	private final String loopCountAttribute = "loopCount";
	private final int defaultLoopCount = 0;

	private final String tapEnabledAttribute = "tapEnabled";
	private final boolean defaultTapEnabled = true;

	private final String swipeEnabledAttribute = "swipeEnabled";
	private final boolean defaultSwipeEnabled = true;

	private final String circularViewAttribute = "circularViewEnabled";
	private final boolean defaultCircularView = true;
	
	private final String autoPlayAttribute = "autoPlayStopAtLast";
	private final boolean defaultAutoPlay = false;

	private boolean reverseOrder;

	private double framesPerSecond;

	private boolean tapEnabled;

	private boolean swipeEnabled;

	private boolean circularViewEnabled;
	
	private boolean autoPlayStopAtLast;
	
	private boolean renderingEnabled;
	
	private int currentFrame = 0;

	private int currentLoop = 0;

	private int loopCount;

	private boolean playing;

	private Timer frameTimer;

	/**
	 * A value of -1 means not started since the last reset, or for pauseMillis, not paused.
	 */
	private long playStartMillis = -1;
	private long pauseMillis = -1;
	
	public ThreeSixtyOverlayData(FolioItem comp,
			Element oe) {
		super(comp, oe);

		parseData(oe);
		this.framesPerSecond = XmlUtils.getDoubleChild(oe, framesPerSecondAttribute, 0, true);
		this.loopCount = XmlUtils.getIntChild(oe, loopCountAttribute, defaultLoopCount, true);
		this.tapEnabled = XmlUtils.getBooleanChild(oe, tapEnabledAttribute, defaultTapEnabled, true);
		this.swipeEnabled = XmlUtils.getBooleanChild(oe, swipeEnabledAttribute, defaultSwipeEnabled, true);
		this.circularViewEnabled = XmlUtils.getBooleanChild(oe, circularViewAttribute, defaultCircularView, true);
		this.autoPlayStopAtLast = XmlUtils.getBooleanAttribute(oe, autoPlayAttribute, defaultAutoPlay);
	}

	private void parseData(Element oe) {
		// Requires a data descendant. reverseImageOrder takes precedence over clockwise, and when
		// neither is present the order is forward.
		Element dataEl = (Element)oe.getElementsByTagName("data").item(0);
		String reverseImageOrder = dataEl.getAttribute(reverseImageOrderAttribute).toUpperCase();
		
		if(!TextUtils.isEmpty(reverseImageOrder)) {
			setReverseFromString(reverseImageOrder, false);
		} else {
			String clockwise = dataEl.getAttribute(clockwiseAttribute).toUpperCase();
			if(!TextUtils.isEmpty(clockwise)) {
				setReverseFromString(clockwise, true);
			} else {
				reverseOrder = false;
			}
		}
		
	}

	private void setReverseFromString(String reverseValue, boolean isClockwiseValue) {
		try {
			// Boolean.valueOf gives true only for the text true, so clockwise=TRUE yields forward
			// order and any other clockwise text yields reverse.
			reverseOrder = Boolean.valueOf(reverseValue);
			if(isClockwiseValue) {
				//Reverse means counterclockwise, so clockwise is the inverse.
				reverseOrder = !reverseOrder;
			}
		} catch (Exception e) {
			reverseOrder = false;
		}
	}

	public double getFramesPerSecond() {
		return framesPerSecond;
	}
	
	public boolean isTapEnabled() {
		return tapEnabled;
	}
	
	public boolean isSwipeEnabled() {
		return swipeEnabled;
	}

	public int getFrameCount() {
		// Counts only frames whose flag matches renderingEnabled, so the count depends on the last
		// propagateState call.
		return getOverlayAssets() != null ? filterFramesByFlag(getOverlayAssets(), renderingEnabled).size() : 0;
	}

	public boolean isAutoPlayStopAtLast() {
		return autoPlayStopAtLast;
	}

	public boolean isPlaying() {
		return playing;
	}

	/**
	 * Filter frames by specified flag
	 * @param overlayImages
	 * @param equalsTo
	 * @return an overlay frames list that contains those frames whose flag are equal to the specified on
	 */
	private List<OverlayImage> filterFramesByFlag(List<OverlayImage> overlayImages, boolean equalsTo) {
		List<OverlayImage> filteredImages = new ArrayList<>();
		for(OverlayImage overlayImage : overlayImages) {
			if(overlayImage.getFlag() == equalsTo) {
				filteredImages.add(overlayImage);
			}
		}
		return filteredImages;
	}

	public int getCurrentFrame() {
		return currentFrame;
	}
	
	/**
	 * Out-of-range values wrap when circular view is on and clamp otherwise. With 10 frames, 12
	 * becomes 2 and -3 becomes 7 when wrapping, or 9 and 0 when clamping. An argument equal to the
	 * current frame does nothing.
	 */
	public void setCurrentFrame(int currentFrame) {
		if(this.currentFrame != currentFrame) {
			
			boolean reachedLastFrame;
			boolean reachedFirstFrame;
			int frameCount = getFrameCount();
			
			reachedLastFrame = currentFrame > frameCount - 1;
			reachedFirstFrame = currentFrame < 0;
			
			reachedLastFrame = reachedLastFrame || reachedFirstFrame;
			
			if(reachedLastFrame) {
				if(!circularViewEnabled) {
					this.currentFrame = reachedFirstFrame ? 0 : frameCount - 1;
				} else {
					currentFrame = currentFrame % frameCount;
					if(reachedFirstFrame) {
						currentFrame = frameCount - Math.abs(currentFrame);
					}
					this.currentFrame = currentFrame;
				}
			} else {
				this.currentFrame = currentFrame;
			}
			
			updateText(null);
			
			Logger.debug("Frame set to " + this.currentFrame);
		}
	}

	public void setCurrentLoop(int currentLoop) {
		if(this.currentLoop != currentLoop) {
			this.currentLoop = currentLoop;
			updateText(null);
			Logger.debug("Loop set to " + this.currentLoop);
		}
	}
	
	@Override
	public void propagateState(ContentState currentState, boolean isRenderizable) {
		// Repeating the same state and rendering flag only logs, so the frame reset below runs
		// once per change.
		if(getContentState() == currentState && renderingEnabled == isRenderizable ) {
			Logger.debug(String.format("ThreesixtyOverlayData.SetRenderingMode - id: %s, duplicate calls", id));
		} else {
			super.propagateState(currentState, isRenderizable);
			renderingEnabled = isRenderizable;

			if(currentState == ContentState.ContentInvisible) {
				resetToFrame(null, 0);
			}
		}
	}
	
	/* events */
	
	public void startPlayback(ResultCallback callback, boolean plays) {
		// When playback is already auto-started, no second timer is made and the callback fires at
		// once; otherwise the callback goes to advanceFrame and fires only when playback ends.
		playing = plays;
		if(!isAutoStarted()) {
			if(playStartMillis == -1) {
				playStartMillis = System.currentTimeMillis();
			} else if(pauseMillis != -1) {
				playStartMillis += System.currentTimeMillis() - pauseMillis;
				pauseMillis = -1;
			}
			// A rate of 25 frames per second gives a 40 ms period, and the first run is immediate.
			long period = (long) (1000.0 / getFramesPerSecond());
			frameTimer = new Timer();
			frameTimer.schedule(new TimerTask() {
				
				@Override
				public void run() {
					if(isAutoStarted()) {
						advanceFrame(callback);
					}
				}
			}, 0, period);
			setAutoStarted(true);
		} else if(callback != null) {
			callback.onResult(null);
		}
	}
	
	public void stopPlayback(ResultCallback callback) {
		if(frameTimer != null) {
			frameTimer.cancel();
			frameTimer = null;
		}
		pauseMillis = System.currentTimeMillis();
		setAutoStarted(false);
		if(callback != null) {
			callback.onResult(null);
		}
	}
	
	public void resetToFrame(ResultCallback callback, int targetFrame) {
		stopPlayback(null);
		// Clearing both times makes the next startPlayback begin from elapsed time zero.
		playStartMillis = -1;
		pauseMillis = -1;
		currentLoop = 0;
		setCurrentFrame(targetFrame);
		if(callback != null) {
			callback.onResult(null);
		}
	}
	
	private void advanceFrame(ResultCallback callback) {
		if (isAutoStarted() && getContentState() == ContentState.ContentActive) {
			boolean ends;
			if (playStartMillis == -1) {
				playStartMillis = System.currentTimeMillis();
			}
			// Counts frames elapsed since the start: 2.5 s at 10 fps gives 25, which with 10
			// frames is loop 2, frame 5.
			int elapsedTime = (int) ((System.currentTimeMillis() - playStartMillis) / 1000f * (float) getFramesPerSecond());
			int loop = elapsedTime / getFrameCount();
			int frame = elapsedTime % getFrameCount();
			
			// A negative loopCount never ends. Otherwise playback ends once the loop index reaches
			// loopCount, so with the default 0 the first tick already ends it.
			ends = loop >= loopCount;
			ends = !(loopCount < 0) && ends;
			
			if (ends) {
				loop = 0;
				// At the end the frame goes to the start of the sequence, or to its last frame
				// when stopping at last or playing; reverse order swaps those ends.
				frame = reverseOrder ? getFrameCount() - 1 : 0;
				int lastFrame = reverseOrder ? 0 : getFrameCount() - 1;
				// Stop on the last frame when auto-play stops at last or playback is flagged as playing
				frame = isAutoPlayStopAtLast() || isPlaying() ? lastFrame : frame;
				resetToFrame(callback, frame);
			} else {
				if (reverseOrder) {
					// Reversed frames count down from frameCount, so frame 0 maps to frameCount,
					// which setCurrentFrame then wraps or clamps.
					frame = getFrameCount() - frame;
				}
			}
			setCurrentFrame(frame);
			setCurrentLoop(loop);
		} else {
			// A tick while not active clears the start time, so timing restarts from zero once the
			// overlay is active again.
			playStartMillis = -1;
		}
	}


	/* ContentItem implementation */
	
	@Override
	public boolean dispatchEvent(String attribute, String value, ResultCallback<Object> callback) {
		// Returns true whether or not the parent handled the event; the callback is called here
		// only when the parent did not handle it.
		if(!super.dispatchEvent(attribute, value, callback)) {
			try {
				switch(attribute) {
					default:
						break;
				}
			} catch (ClassCastException e) {
				Logger.debug("Type of attribute\" " + attribute + "\"not compatible with type of value to be set: " + value);
			}
			if(callback != null) {
				callback.onResult(null);
			}
		}
		return true;
	}

}
