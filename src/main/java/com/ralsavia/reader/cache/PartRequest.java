/*
 * Pairs a part url with the callback told when that part is saved; deliver reports the url through
 * onSuccess.
 */
package com.ralsavia.reader.cache;

import com.ralsavia.reader.download.cache.CacheCallback;

class PartRequest {
	private final String url;
	private final CacheCallback callback;

	PartRequest(String url, CacheCallback callback) {
		this.url = url;
		this.callback = callback;
	}

	public String getUrl() {
		return url;
	}

	public CacheCallback getCallback() {
		return callback;
	}

	public void deliver() {
		callback.onSuccess(url);
	}

	/**
	 * Equality uses the url alone, so a freshly built request matches a queued one for the same
	 * part.
	 */
	@Override
	public boolean equals(Object o) {
		return ((PartRequest) o).url.equals(url);
	}
}
