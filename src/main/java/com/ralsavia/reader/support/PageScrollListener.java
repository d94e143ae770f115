package com.ralsavia.reader.support;

/**
 * <p>
 * Interface for the page scroll.
 */
public interface PageScrollListener {
    /**
     * Reports a scroll position and its end.
     */
    void onScrolled(int page, float offset, float scrollTo);
    void onFinish();
}
