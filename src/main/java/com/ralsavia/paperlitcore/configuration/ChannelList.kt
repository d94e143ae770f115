/*
 * Wraps a JSON object whose "channels" array is turned, element by element, into
 * IssueConfiguration objects parsed from each element's JSON text.
 */
package com.ralsavia.paperlitcore.configuration

import com.ralsavia.reader.support.JsonDataObject
import org.json.JSONArray

class ChannelList : JsonDataObject<ChannelList>()  {

    fun hasChannels(): Boolean {
        return hasKey("channels") && getChannels().isNotEmpty()
    }

    fun getChannels(): ArrayList<IssueConfiguration> {
        val channels = ArrayList<IssueConfiguration>()
        // hasChannels checks for the key before this cast; each call builds a new list.
        val jsonArray = getObject("channels") as JSONArray
        for (i in 0 until jsonArray.length()) {
            val channel = IssueConfiguration()
            channel.setData(jsonArray.get(i).toString())
            channels.add(channel)
        }
        return channels
    }
}
