/*
 * Exposes the PDF search URL and a folioZoomForced flag that is true only when its string reads
 * "true", in any case.
 */
package com.ralsavia.paperlitcore.configuration;

import com.ralsavia.reader.support.JsonDataObject;

public class ViewerConfiguration extends JsonDataObject<ViewerConfiguration> {

	public String getPdfSearchUrl() {
		return getStringValue("pdfSearchUrl");
	}

	public boolean isFolioZoomForced() {
		return Boolean.parseBoolean(getStringValue("folioZoomForced"));
	}
}
