/*
 * Fetches pages of subscription publications from RalsaviaService and merges every loaded page
 * into one PublicationList, which goes to the ResultCallback on completion.
 */
package com.ralsavia.paperlitcore.paging;

import com.ralsavia.paperlitcore.api.ApiException;
import com.ralsavia.paperlitcore.api.RalsaviaService;
import com.ralsavia.paperlitcore.domain.PublicationList;

import java.io.IOException;

public class PagedSourceImpl implements PagedSource<PublicationList> {

	private final RalsaviaService api;
	private final ResultCallback listener;
	/**
	 * The first non-null page becomes this list and later pages are appended to it, so that first
	 * object is changed in place and pages join in the order they arrive.
	 */
	private PublicationList accumulated;

	public interface ResultCallback {

		void onResult(PublicationList result);

		void onError(Exception ex);
	}

	public void onPageLoaded(PublicationList result, int index, int ppp, int total) {
		accumulatePage(result, index, ppp, total);
	}

	public PublicationList fetchPage(int pageIndex) throws IOException, ApiException {
		return fetchIssue(pageIndex);
	}

	public PagedSourceImpl(ResultCallback listener, RalsaviaService api) {
		this.listener = listener;
		this.api = api;
	}

	public PublicationList fetchIssue(final int pageIndex) throws IOException, ApiException {
		return api.fetchSubscription(pageIndex);
	}

	public void accumulatePage(PublicationList result, int currentPage,
							   int totalPages, int resultsPerPage) {
		if (result != null) {
			if (accumulated == null) {
				accumulated = result;
			} else {
				accumulated.append(result);
			}
		}
	}

	@Override
	public void onComplete() {
		// Delivers null when no page was collected; with a null listener the result is dropped.
		if (listener != null) listener.onResult(accumulated);
	}

	public void onError(Exception ex) {
		if (listener != null) listener.onError(ex);
	}
}
