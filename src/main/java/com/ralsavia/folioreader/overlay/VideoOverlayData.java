/*
 * Holds the settings of a video overlay: a video URI resolved through the item's content stack,
 * and playback flags. One constructor reads these from child elements of the XML. The other takes
 * them as arguments and also sets the type to video and the auto-start values itself.
 */
package com.ralsavia.folioreader.overlay;

import android.net.Uri;

import com.ralsavia.folioreader.FolioItem;
import com.ralsavia.folioreader.helper.XmlUtils;
import com.ralsavia.reader.model.ResultCallback;

import org.w3c.dom.Element;

public class VideoOverlayData extends OverlayData {

	private Uri videoUri;
	
	private boolean playInContext;
	
	private boolean showControlsByDefault;
	
	private boolean hideWhenFinishedPlaying;
	
	private boolean allowPause;

	public VideoOverlayData(FolioItem comp, Element oe) {
		super(comp, oe);
		
		String videoUrl = XmlUtils.getChildText(oe, "videoUrl", null, true);
		// The URL is resolved with false as the flag, as for the web view's full URI; a missing
		// videoUrl child passes null.
		videoUri = comp.getContentStack().resolveUri(videoUrl, false);
		// When a child is missing, play in context, hide when finished and allow pause default to
		// on, and showing controls by default defaults to off.
		playInContext = XmlUtils.getBooleanChild(oe, "playInContext", true, true);
		showControlsByDefault = XmlUtils.getBooleanChild(oe, "showControlsByDefault", false, true);
		hideWhenFinishedPlaying = XmlUtils.getBooleanChild(oe, "hideWhenFinishedPlaying", true, true);
		allowPause = XmlUtils.getBooleanChild(oe, "allowPause", true, true);
	}

	public VideoOverlayData(FolioItem comp, Element oe, Uri videoUri, boolean playInContext, boolean showControlsByDefault, boolean hideWhenFinishedPlaying, boolean allowPause, boolean autoStart, float autoStartDelay) {
		super(comp, oe);
		
		this.type = "video";
		
		this.videoUri = videoUri;
		this.playInContext = playInContext;
		this.showControlsByDefault = showControlsByDefault;
		this.hideWhenFinishedPlaying = hideWhenFinishedPlaying;
		this.allowPause = allowPause;
		
		this.autoStart = autoStart;
		this.autoStartDelay = autoStartDelay;
	}
	
	public Uri getVideoUri() {
		return videoUri;
	}

	public boolean isPlayInContext() {
		return playInContext;
	}

	public boolean isShowControlsByDefault() {
		return showControlsByDefault;
	}

	public boolean isHideWhenFinishedPlaying() {
		return hideWhenFinishedPlaying;
	}

	public boolean isAllowPause() {
		return allowPause;
	}
	
	/* ContentItem implementation */

	@Override
	public boolean dispatchEvent(String attribute, String value,
			ResultCallback<Object> callback) {
		// Reports the event as handled whatever the parent returns.
		super.dispatchEvent(attribute, value, callback);
		return true;
	}

	
}
