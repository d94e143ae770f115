/*
 * Wraps a JSON configuration block and exposes its notifyDownloadUrl string.
 */
package com.ralsavia.paperlitcore.configuration;

import com.ralsavia.reader.support.JsonDataObject;

public class NotifyConfiguration extends JsonDataObject {

	/**
	 * Goes through parse so callers get the result typed as NotifyConfiguration.
	 */
	@Override
	public JsonDataObject setData(String data) {
		return parse(data);
	}

	public NotifyConfiguration parse(String data) {
		return (NotifyConfiguration) super.setData(data);
	}

	public String getNotifyDownloadUrl() {
		String notifyDownloadUrl = getStringValue("notifyDownloadUrl");
		return notifyDownloadUrl;
	}
}
