/*
 * Reads the feed section's two endpoints from its JSON data: the channels URL and the channel
 * items URL.
 */
package com.ralsavia.paperlitcore.configuration;

import com.ralsavia.reader.support.JsonDataObject;

public class ChannelsConfiguration extends JsonDataObject<ChannelsConfiguration> {

    public String getChannelsUrl() {
        return getStringValue("channelsUrl");
    }

    public String getChannelItemsUrl() {
        return getStringValue("channelItemsUrl");
    }
}
