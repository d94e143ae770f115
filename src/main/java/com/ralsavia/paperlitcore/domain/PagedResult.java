package com.ralsavia.paperlitcore.domain;

import com.ralsavia.reader.support.JsonDataObject;

/**
 * Representation of a paged result from an API, contains the next page url and api call timestamp metadata.
 */
public class PagedResult<T extends JsonDataObject> extends JsonDataObject<T> {
	/**
	 * @return the next page link set in json data
	 */
	public String getNextPage() {
		// Pagination links and timestamp are read from the top-level response JSON.
		return getStringValue("nextPage");
	}

	/**
	 * @return the timestamp of the request response
	 */
	public String getTimestamp() {
		return getStringValue("timestamp");
	}
}
