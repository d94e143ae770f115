/*
 * Parses an "items" array into Channel objects and keeps, in order, only those whose isEnabled is
 * true. The list persists across parse calls.
 */
package com.ralsavia.paperlitcore.domain;

import java.util.ArrayList;
import java.util.List;

import com.ralsavia.reader.support.JsonDataObject;
import com.ralsavia.reader.logging.Logger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChannelList extends JsonDataObject {

	private List<Channel> channels;

	public ChannelList() {
		this(new ArrayList<Channel>());
	}

	private ChannelList(ArrayList<Channel> channels) {
		this.channels = channels;
	}

	@Override
	public JsonDataObject setData(String data) {
		return parse(data);
	}

	public ChannelList parse(String data) {
		try {
			JSONArray items = new JSONObject(data).getJSONArray("items");
			for (int i = 0; i < items.length(); i++) {
				String channel = items.getJSONObject(i).toString();
				Channel chan = new Channel().parse(channel);
				// Disabled channels are dropped here, so getChannels never returns them.
				if (chan.isEnabled()) {
					channels.add(chan);
				}
			}

		} catch (JSONException e) {
			// Channels added before a malformed entry stay in the list.
			Logger.error("Error parsing the feed list");
		}
		return (ChannelList) super.setData(data);
	}

	public List<Channel> getChannels() {
		return channels;
	}

	@Override
	public boolean equals(Object o) {
		if (o == this) {
			return true;
		}
		if (o == null || o.getClass() != getClass()) {
			return false;
		}

		ChannelList other = (ChannelList) o;
		// The list comparison depends on order and uses Channel.equals, so the same channel ids in
		// a different order are unequal.
		return channels.equals(other.channels);
	}
}
