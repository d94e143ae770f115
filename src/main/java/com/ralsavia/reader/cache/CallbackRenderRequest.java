/*
 * Render request with no page or view that carries a CacheCallback plus an explicit issue, page
 * index and scale. It is always high quality and uses the title as its key.
 */
package com.ralsavia.reader.cache;

import com.ralsavia.reader.download.cache.CacheCallback;
import com.ralsavia.reader.model.issue.PPIssue;

class CallbackRenderRequest extends RenderRequest {
	private final CacheCallback callback;

	CallbackRenderRequest(String title, int request, int scale, CacheCallback callback, PPIssue issue, int pageNum) {
		super(null, null, title, true, request);
		this.callback = callback;
		this.scale = scale;
		setIssue(issue);
		setPageIndex(pageNum);
	}

	public CacheCallback getCallback() {
		return callback;
	}
}
