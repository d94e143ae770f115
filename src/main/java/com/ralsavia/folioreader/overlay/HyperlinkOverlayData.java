/*
 * Reads a hyperlink overlay's target URL, whether navigation needs confirmation, whether the link
 * opens inside the app, and the images for its up and down states. The state image paths are
 * resolved to URIs through the content stack once, in the constructor, so the content stack must
 * already be reachable when the overlay is created. The getters only return the stored values.
 */
package com.ralsavia.folioreader.overlay;

import android.net.Uri;
import android.util.Log;

import com.ralsavia.folioreader.FolioItem;
import com.ralsavia.folioreader.helper.XmlUtils;
import com.ralsavia.reader.model.ResultCallback;

import org.w3c.dom.Element;

public class HyperlinkOverlayData extends OverlayData {

	private final String urlAttributeName = "url";
	private final String reqNavConfirmAttributeName = "reqNavConfirm";
	private final boolean reqNavConfirmDefault = false;
	private final String openInAppAttributeName = "openInApp";
	private final boolean openInAppDefault = false;
	private final String upStateUrlAttributeName = "upStateURL";
	private final String downStateUrlAttributeName = "downStateURL";
	private String url;
	private boolean requiresNavConfirm;
	private boolean openInApp;
	private Uri upStateUri;
	private Uri downStateUri;

	public HyperlinkOverlayData(FolioItem parent, Element element) {
		super(parent, element);
		
		// Each value is read from a child element of the same name; the URL defaults to null, and
		// a missing flag falls back to false.
		url = XmlUtils.getChildText(element, urlAttributeName, null, true);
		requiresNavConfirm = XmlUtils.getBooleanChild(element, reqNavConfirmAttributeName, reqNavConfirmDefault, true);
		openInApp = XmlUtils.getBooleanChild(element, openInAppAttributeName, openInAppDefault, true);
		String upStateUrlStr = XmlUtils.getChildText(element, upStateUrlAttributeName, null, true);
		// A missing up or down path is passed as null to resolveUri.
		upStateUri = getContentStack().resolveUri(upStateUrlStr, false);
		String downStateUrlStr = XmlUtils.getChildText(element, downStateUrlAttributeName, null, true);
		downStateUri = getContentStack().resolveUri(downStateUrlStr, false);
		
	}

	/* <data> */
	public String getUrl() {
		return url;
	}

	public boolean requiresNavConfirm() {
		return requiresNavConfirm;
	}

	public boolean isOpenInApp() {
		return openInApp;
	}
	/* </data> */

	/* <states> */
	public Uri getUpStateUri() {
		return upStateUri;
	}
	
	public Uri getDownStateUri() {
		return downStateUri;
	}

	@Override
	public boolean dispatchEvent(String event, String info, ResultCallback<Object> asyncCallback) {
		if( !super.dispatchEvent(event, info, asyncCallback) ){

			try {
				Object value = event;
				String castedValue = (String) value;
			}catch (ClassCastException e) {
				Log.d("HyperlinkOverlayData", "HyperlinkOverlayData.setAttributeSpecificForOverlay - Type of attribute\" " + event + "\"not compatible with type of value to be set: " + info);
			}
			// Events the base class leaves unhandled complete the callback with null, and the
			// method reports true either way.
			if (asyncCallback != null) {
				asyncCallback.onResult(null);
			}
		}

		return true;
	}
	/* </states> */
}
