/*
 * One entry of an item list, exposing its id, title and url keys as strings read from the parsed
 * JSON.
 */
package com.ralsavia.paperlitcore.configuration;

import com.ralsavia.reader.support.JsonDataObject;

public class ItemConfig extends JsonDataObject<ItemConfig> {

    public String getId() {return getStringValue("id"); }
    public String getTitle() {return getStringValue("title"); }
    public String getUrl() {return getStringValue("url"); }

}
