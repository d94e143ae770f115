/*
 * Base task for one paged API request: run fetches a page from the source, reports it to the
 * caller and leaves the handling of each page to subclasses.
 */
package com.ralsavia.paperlitcore.paging;

import com.ralsavia.paperlitcore.api.PaginatedApiCaller;
import com.ralsavia.reader.support.JsonDataObject;

public abstract class ApiCallTask<ApiCallResultType extends JsonDataObject>
		implements Runnable {

	final PaginatedApiCaller<ApiCallResultType> caller;
	final PagedSource<ApiCallResultType> source;
	final int pageIndex;

	ApiCallTask(PaginatedApiCaller<ApiCallResultType> caller,
				PagedSource<ApiCallResultType> source, int pageIndex) {
		this.caller = caller;
		this.source = source;
		this.pageIndex = pageIndex;
	}

	@Override
	public void run() {
		try {
			ApiCallResultType result = source.fetchPage(pageIndex);
			// A null page is taken as the end of the data and cancels the caller; any exception is
			// reported through caller.onError and does not escape the thread.
			if (result != null) {
				caller.incrementCompleted();
				handleResult(result);
			} else {
				handleEmptyResult();
			}
		} catch (Exception ex) {
			com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(ex);
			caller.onError(ex);
		}
	}

	private void handleEmptyResult() {
		caller.cancel();
	}

	abstract void handleResult(ApiCallResultType result);
}
