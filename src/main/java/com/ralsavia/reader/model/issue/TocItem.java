/*
 * Read-only view over one table-of-contents attachment; each getter returns the string that
 * JsonDataObject holds under its key.
 */
package com.ralsavia.reader.model.issue;

import com.ralsavia.reader.support.JsonDataObject;

public class TocItem extends JsonDataObject<TocItem> {
	
	public String getUrl() {
		return getStringValue("url");
	}

	public String getTitle() {
		return getStringValue("title");
	}

	public String getDescription() {
		return getStringValue("description");
	}
	
	public String getLink() {
		return getStringValue("link");
	}
	
	public String getCredits() {
		return getStringValue("credits");
	}

}
