/*
 * Declares the paged, zoomable layout for an issue's pages. It covers issue binding, page lookup
 * by index, offset or point, scrolling, zoom control and layout recalculation.
 */
package com.ralsavia.reader;

import android.graphics.PointF;
import android.graphics.RectF;

import com.ralsavia.reader.model.issue.PPIssue;

public interface PagedView {

    void setIssue(PPIssue pPIssue, int i);

    void invalidatePages();

    PageView getPageView(int i);

    void resetZoom();

    void setSnapToPageOnLayoutChanged(int i);

    int getPageNumber();

    void recalculateLayout();

    void requestLayout();

    void zoomIn();

    void zoomOut();

    RectF getPageBounds(int i);

    void fitToWidth();

    float computeZoom(float toZoom, boolean animate, int quickPassDuration);

    /**
     * getWidth, getHeight and requestLayout share android.view.View signatures, so a View subclass
     * satisfies them by inheritance.
     */
    int getWidth();

    int getHeight();

    int getPageAt(float yOffset, float yScroll);

    int getPageAtPoint(PointF pointF);

    void scrollToPage(int position, boolean animated);

    float getZoom();

    void setBottomBannerHeight(int height);

    boolean isZooming();

    boolean isScrolling();
}
