/*
 * Holds the settings of a web view overlay read from XML child elements, and resolves its URL into
 * a base URI and a full URI through the content stack. When a URL is present and its resolved path
 * exists as a file, the constructor writes a gap.js file into that file's directory. Event
 * dispatch goes to the parent first, and this class completes the callback for anything the parent
 * does not handle.
 */
package com.ralsavia.folioreader.overlay;

import android.net.Uri;
import android.util.Log;

import com.ralsavia.folioreader.FolioItem;
import com.ralsavia.folioreader.helper.XmlUtils;
import com.ralsavia.reader.model.ResultCallback;
import com.ralsavia.reader.support.RalsaviaUtilities;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import org.w3c.dom.Element;

public class WebViewOverlayData extends OverlayData {
	
	private final String webViewUrlAttribute = "webViewUrl";
	
	private Uri webViewBaseUri;
	private Uri webViewUri;
	
	private final String useTransparentBackgroundAttribute = "useTransparentBackground";
	private final boolean defaultTransparentBackground = false;
	private boolean transparentBackground;
	
	private final String userInteractionAttribute = "userInteractionEnabled";
	private final boolean defaultUserInteraction = true;
	private boolean userInteractionEnabled;
	
	private final String scaleContentToFitAttribute = "scaleContentToFit";
	private final boolean defaultScaleContentToFit = false;
	private boolean scaleContentToFit;
	
	private final String hasSoftBottomAttribute = "hasSoftBottom:";
	private final boolean defaultHasSoftBottom = false;
	private boolean hasSoftBottom;
	
	private final String trustedContentAttribute = "isTrustedContent::";
	private final boolean defaultTrustedContent = false;
	private boolean trustedContent;
	
	public WebViewOverlayData(FolioItem comp, Element oe) {
		super(comp, oe);
		
		// A missing URL child yields null, which loadUrl treats as blank and skips.
		loadUrl(XmlUtils.getChildText(oe, webViewUrlAttribute, null, true));
		transparentBackground = XmlUtils.getBooleanChild(oe, useTransparentBackgroundAttribute, defaultTransparentBackground, true);
		userInteractionEnabled = XmlUtils.getBooleanChild(oe, userInteractionAttribute, defaultUserInteraction, true);
		scaleContentToFit = XmlUtils.getBooleanChild(oe, scaleContentToFitAttribute, defaultScaleContentToFit, true);
		hasSoftBottom = XmlUtils.getBooleanChild(oe, hasSoftBottomAttribute, defaultHasSoftBottom, true);
		trustedContent = XmlUtils.getBooleanChild(oe, trustedContentAttribute, defaultTrustedContent, true);

		// Runs after loadUrl because it needs webViewUri; with a blank URL that field stays null
		// and the script is not written.
		if(webViewUri != null) {
			copyGapScript();
		}

	}

	private void loadUrl(String webViewUrl) {
		if(!XmlUtils.isBlank(webViewUrl)) {
			// The two resolveUri calls differ only in their flag, and both URIs stay null for a
			// blank URL.
			webViewBaseUri = getContentStack().resolveUri(webViewUrl, true);
			webViewUri = getContentStack().resolveUri(webViewUrl, false);
		}
	}

	/**
	 * Creates gap.js in the directory of the web view content.
	 */
	private void copyGapScript() {
		// The URI text is used as a file path and the script goes into that file's parent
		// directory; if the path does not exist, nothing is written.
		File temp = new File(webViewUri.toString());
		if(temp.exists()) {
			String tempPath = temp.getParent();
			// The written content is a single space.
			InputStream source = new ByteArrayInputStream(" ".getBytes());
			try {
				RalsaviaUtilities.writeStreamToFile(source, tempPath + "/gap.js");
			} catch (IOException e) {
				// A write failure is logged and does not stop construction.
				Log.w("Ralsavia", "WebViewOverlayData.<init> - Exception copying the gap js to www directory: ", e);
			}
		}
	}

	public Uri getWebViewUri() {
		return webViewUri;
	}

	public boolean isTransparentBackground() {
		return transparentBackground;
	}

	/* ContentItem implementation */
	
	@Override
	public boolean dispatchEvent(String attribute, String value, ResultCallback<Object> callback) {
		// Always reports the event as handled; the callback is called here only when the parent
		// returns false.
		if(!super.dispatchEvent(attribute, value, callback)) {
			try {
				switch(attribute) {
					default:
						break;
				}
			} catch (ClassCastException e) {
				Log.d("WebViewOverlayData", "WebViewOverlayData.setAttributeSpecificForOverlay - Type of attribute\" " + attribute + "\"not compatible with type of value to be set: " + value);
			}
			if(callback != null) {
				callback.onResult(null);
			}
		}
		return true;
	}
}
