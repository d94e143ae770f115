/*
 * Contract between the paging tasks and a data provider: fetchPage loads one page, onPageLoaded
 * receives a loaded page, and onComplete or onError ends the run.
 */
package com.ralsavia.paperlitcore.paging;

import com.ralsavia.paperlitcore.api.ApiException;
import com.ralsavia.reader.support.JsonDataObject;

import java.io.IOException;

public interface PagedSource<ApiCallResultType extends JsonDataObject> {

	void onPageLoaded(ApiCallResultType result, int pageIndex, int resultsPerPage, int totalItems);

	ApiCallResultType fetchPage(int pageIndex) throws IOException, ApiException;

	void onComplete();

	void onError(Exception ex);
}
