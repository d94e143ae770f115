/*
 * Wraps one channel record, exposing its id, title and enabled flag, and treats two channels as
 * equal when their channelId matches.
 */
package com.ralsavia.paperlitcore.domain;

import com.ralsavia.reader.support.JsonDataObject;

public class Channel extends JsonDataObject {

	@Override
	public JsonDataObject setData(String data) {
		return parse(data);
	}

	public Channel parse(String data) {
		return (Channel) super.setData(data);
	}

	public Integer getChannelId() {
		return (Integer) getObject("channelId");
	}

	public String getTitle() {
		return getStringValue("title");
	}

	@Override
	public boolean isEnabled() {
		// Unboxing throws NullPointerException if getObject returns null, so ChannelList's filter
		// needs every item to carry isEnabled.
		return (Boolean) getObject("isEnabled");
	}

	@Override
	public boolean equals(Object o) {
		if (o == this) {
			return true;
		}
		if (o == null || o.getClass() != getClass()) {
			return false;
		}

		Channel other = (Channel) o;
		return getChannelId().equals(other.getChannelId());
	}
}
