/*
 * Forwards a part's outcome to PdfPageCache.onPartsReady, true on success and false on error; the
 * path and exception are ignored.
 */
package com.ralsavia.reader.cache;

import com.ralsavia.reader.download.cache.CacheCallback;

class PartCallback extends CacheCallback {

	private final PdfPageCache storage;

	public PartCallback(PdfPageCache current) {
		this.storage = current;
	}

	@Override
	public void onSuccess(String path) {
		storage.onPartsReady(true);
	}

	@Override
	public void onError(Exception e) {
		storage.onPartsReady(false);
	}
}
