/*
 * Exposes the shouldShowModalUrl, modalDismissUrl and setupUrl strings, read unchanged from a JSON
 * configuration block.
 */
package com.ralsavia.paperlitcore.configuration;

import com.ralsavia.reader.support.JsonDataObject;

public class ModalConfiguration extends JsonDataObject<ModalConfiguration> {

	public String getShouldShowModalUrl() {
		return getStringValue("shouldShowModalUrl");
	}

	public String getModalDismissUrl() {
		return getStringValue("modalDismissUrl");
	}

	public String getSetupUrl() {
		return getStringValue("setupUrl");
	}
}
