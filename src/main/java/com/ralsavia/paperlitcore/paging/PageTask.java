/*
 * Task for a page after the first; it only passes the fetched result and its index to the caller's
 * onPageLoaded.
 */
package com.ralsavia.paperlitcore.paging;

import com.ralsavia.paperlitcore.api.PaginatedApiCaller;
import com.ralsavia.reader.support.JsonDataObject;

public class PageTask<ApiCallResultType extends JsonDataObject>
		extends ApiCallTask<ApiCallResultType> {

	PageTask(PaginatedApiCaller<ApiCallResultType> caller,
			 PagedSource<ApiCallResultType> source, int pageIndex) {
		super(caller, source, pageIndex);
	}

	@Override
	void handleResult(ApiCallResultType result) {
		caller.onPageLoaded(result, pageIndex);
	}
}
