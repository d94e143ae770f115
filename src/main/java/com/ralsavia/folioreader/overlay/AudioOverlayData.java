/*
 * Holds an audio overlay's source URL and whether playback continues in the background, both read
 * from optional child elements of the overlay XML.
 */
package com.ralsavia.folioreader.overlay;

import com.ralsavia.folioreader.FolioItem;
import com.ralsavia.folioreader.helper.XmlUtils;
import com.ralsavia.reader.model.ResultCallback;

import org.w3c.dom.Element;

public class AudioOverlayData extends OverlayData {

	private boolean continuePlayingInBackground;
	private String audioUrl;

	public AudioOverlayData(FolioItem parent, Element element) {
		super(parent, element);
		// audio url
		audioUrl = XmlUtils.getChildText(element, "audioUrl", null, true);

		// should the play continue when the containing page is no longer visible?
		continuePlayingInBackground = XmlUtils.getBooleanChild(element, "continuePlayingInBackground", false, true);
	}

	public String getAudioUrl() {

		// The stored URL is resolved through the content stack on every call rather than once at
		// parse time.
		return getContentStack().resolveUriAt(audioUrl, false, 0).toString();
	}

	public boolean isContinuePlayingInBackground() {
		return continuePlayingInBackground;
	}

	@Override
	public boolean dispatchEvent(String event, String info, ResultCallback<Object> asyncCallback) {
		if( !super.dispatchEvent(event, info, asyncCallback) ){

			if (asyncCallback != null) {
				asyncCallback.onResult(null);
			}
		}

		// Events the base class does not handle still complete the callback with null, and true is
		// returned in both cases.
		return true;
	}
}
