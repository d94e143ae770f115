/*
 * Contract for a supplier of page overlay states and a slide-show timer that loads a page by
 * source, or renders one by orientation-dependent index, at a zoom level, reporting through
 * ResultCallback.
 */
package com.ralsavia.folioreader.view;

import com.ralsavia.folioreader.action.SlideShowTimer;
import com.ralsavia.folioreader.overlay.OverlayState;
import com.ralsavia.reader.model.ResultCallback;

import java.util.List;

public interface PageSource {
	
	List<OverlayState> getPages();
	
	SlideShowTimer getPageStore();
	
	void loadPage(String pageSrc, double zoomLevel, ResultCallback<Object> result);
	
    int getPageIndex(boolean vertical, boolean portrait);
	
	void renderPage(boolean vertical, boolean portrait, float zoomLevel, ResultCallback<Object> result);
	
    
}
