/*
 * A search reports through three calls, and each carries a request id, so a listener can tell
 * which search a call belongs to.
 */
package com.ralsavia.pdf;

/**
 * Receives the progress of {@link PdfEngine#search}: each hit, each page searched, and the end.
 */
public interface SearchListener {

    void onResult(SearchHit hit, Long requestId, int pageIndex);

    void onPageSearched(Long requestId, int pageIndex);

    void onFinished(Long requestId);
}
