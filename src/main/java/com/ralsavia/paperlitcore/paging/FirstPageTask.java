/*
 * Fetches the first page and uses its totals to plan the rest. It sets the page count on the
 * caller, submits as many further pages as the pool allows and hands the rest over as pending
 * calls.
 */
package com.ralsavia.paperlitcore.paging;

import com.ralsavia.paperlitcore.api.PaginatedApiCaller;
import com.ralsavia.reader.support.JsonDataObject;

import java.util.ArrayList;

public class FirstPageTask<ApiCallResultType extends JsonDataObject>
		extends ApiCallTask<ApiCallResultType> {

	public FirstPageTask(PaginatedApiCaller<ApiCallResultType> caller,
						 PagedSource<ApiCallResultType> source) {
		super(caller, source, 0);
	}

	@Override
	public void handleResult(ApiCallResultType result) {
		int totalCount = (int) result.getObject("totalItems");
		int itemsPerPage = (int) result.getObject("itemsPerPage");
		// If the first response already holds every item, there is one page and nothing more is
		// scheduled.
		if ((int) result.getObject("itemsCount") == totalCount) {
			caller.setTotalCount(1);
			caller.onPageLoaded(result, pageIndex);
		} else {
			// Rounds up: 45 items at 10 per page gives 4 full pages plus 1 for the remainder, so
			// 5.
			int pageCount = totalCount / itemsPerPage;
			if (totalCount % itemsPerPage != 0) pageCount += 1;

			caller.setTotalCount(pageCount);
			caller.onPageLoaded(result, pageIndex);

			enqueuePages(pageCount, itemsPerPage);
		}
	}

	// Submits the first pages up to the pool size; the remaining ones are queued as pending calls.
	private void enqueuePages(int pageCount, int rows) {
		int maxPoolSize = caller.getMaxPoolSize();
		// With 5 pages and a pool of 2, pages 3 and 4 become pending and pages 1 and 2 are
		// submitted; each task gets the page number times the page size, which is an item offset.
		enqueuePagesFrom(pageCount, rows, maxPoolSize + 1);

		for (int index = 1; index < pageCount && index <= maxPoolSize; index++) {
			caller.submit(new PageTask<>(caller, source, index * rows));
		}
	}

	private void enqueuePagesFrom(int pageCount, int rows, int from) {
		int size = pageCount - from;
		if (size > 0) {
			ArrayList<ApiCallTask> list = new ArrayList<>(size);
			int index = from;
			while (index < pageCount) {
				list.add(new PageTask<>(caller, source, index * rows));
				index++;
			}
			caller.setPendingCalls(list);
		}
	}
}
