/*
 * Renders every overlay of a container group for the group's selected state, then lets the group
 * apply its own state once the children report back. renderOverlays starts one asynchronous render
 * per overlay, and each render ends in countDown. The inherited counter starts at the group's
 * child count. Reaching zero calls notifyCallback, which hands the original callback to the
 * group's applyStateAndUpdate.
 */
package com.ralsavia.folioreader.helper;

import android.view.View;

import com.ralsavia.folioreader.overlay.ContainerOverlayData;
import com.ralsavia.folioreader.overlay.OverlayData;
import com.ralsavia.reader.logging.DebugChecks;
import com.ralsavia.reader.model.ResultCallback;

import java.util.List;

public class OverlayGroupRenderer extends CountdownCallback<Object> {
	
	private final List<OverlayData> overlays;
	
	private final ContainerOverlayData group;

	private final int fallbackVisibility;

	private final double timeOffset;
	
	public OverlayGroupRenderer(ContainerOverlayData group, int fallbackVisibility, double timeOffset, ResultCallback<Object> callback) {
		super(group.getChildren().size(),callback);
		this.group = group;
		this.overlays = group.getOverlays();
		this.fallbackVisibility = fallbackVisibility;
		this.timeOffset = timeOffset;
	}
	
	public void renderOverlays() {
		DebugChecks.assertNotNull(overlays);
		// An empty group would never count down, so applyStateAndUpdate would never run.
		DebugChecks.assertTrue(!overlays.isEmpty());
		
		String state = group.getSelectedState();
		
		// A null item list means the state names no items, so every overlay falls back to
		// fallbackVisibility.
		List<String> stateItems = group.getStateItems(state);
		
		for(OverlayData o : overlays) {
			
			renderOverlay(o, fallbackVisibility, stateItems, timeOffset, new ResultCallback<Object>() {

				@Override
				public void onResult(Object result) {
					countDown();
				}
			});
			
		}
	}
	
	private void renderOverlay(OverlayData o, int fallbackVisibility, List<String> stateItems, double timeOffset, ResultCallback<Object> callback) {

		// Null entries still report completion, so the countdown can still reach zero.
		if(o == null) {
			callback.onResult(null);
			return;
		}
		
		int visibility = resolveVisibility(o, fallbackVisibility, stateItems);
		// Nested containers are reset to their default state only while this group is in its
		// default state; otherwise they just get the visibility change.
		if(o instanceof ContainerOverlayData && group.isAtDefaultState()) {
			renderGroupOverlay((ContainerOverlayData)o, timeOffset, visibility, callback);
		} else {
			o.onStateChanged(visibility, timeOffset, callback);
		}
	}

	private int resolveVisibility(OverlayData o, int fallbackVisibility, List<String> stateItems) {
		int visibility;
		
		// Membership decides: an overlay whose id is listed is VISIBLE, and any other overlay is
		// GONE.
		if(stateItems != null) {
			if(stateItems.contains(o.getId())) {
				visibility = View.VISIBLE; 
			} else {
				visibility = View.GONE;
			}
		} else {
			visibility = fallbackVisibility;
		}
		return visibility;
	}

	private void renderGroupOverlay(final ContainerOverlayData o, final double timeOffset, final int visibility, final ResultCallback<Object> callback) {
		if(!o.isAtDefaultState()) {
			o.loadPage(o.getDefaultState(), timeOffset, new ResultCallback<Object>() {
				
				@Override
				public void onResult(Object result) {
					o.setStateAndUpdate(visibility, timeOffset, callback);
				}
			});
		} else {
			o.setStateAndUpdate(visibility, timeOffset, callback);
		}
	}
	
	@Override
	protected void notifyCallback() {
		group.applyStateAndUpdate(fallbackVisibility, timeOffset, callback);
	}
}
