/*
 * Pushes one visibility and time offset to every view in a list and calls the callback once all of
 * the views have reported back through countDown.
 */
package com.ralsavia.folioreader.helper;

import com.ralsavia.folioreader.view.overlay.OverlayStateListener;
import com.ralsavia.reader.logging.DebugChecks;
import com.ralsavia.reader.model.ResultCallback;

import java.util.List;

public class ViewListRenderer extends CountdownCallback<Object> {
	
	private final List<OverlayStateListener> views;

	private final int visibility;

	private final double timeOffset;
	
	public ViewListRenderer(List<OverlayStateListener> views, int visibility, double timeOffset, ResultCallback<Object> callback) {
		super(views.size(),callback);
		this.visibility = visibility;
		this.views = views;
		this.timeOffset = timeOffset;
	}
	
	public void renderViews() {
		DebugChecks.assertNotNull(views);
		if(!views.isEmpty()) {
			for(int i = 0; i < views.size(); i++) {
				OverlayStateListener view = views.get(i);
				view.onStateChanged(visibility, timeOffset, new ResultCallback<Object>() {

					@Override
					public void onResult(Object result) {
						countDown();
					}
				});
			}
		} else {
			// An empty list leaves nothing to count down, so the callback is called here directly.
			callback.onResult(null);
		}
	}

}
