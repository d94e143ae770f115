/*
 * Records a container state's id and item ids, and precomputes two flags from the container's
 * children: visible when any listed item has landscape bounds, active when any has portrait
 * bounds. Ids with no matching child are ignored, so a state with no matches has both flags false.
 */
package com.ralsavia.folioreader.overlay;

import java.util.List;

public class OverlayState {

	private String stateId;
	private List<String> itemIds;
	private boolean visible = false;
	private boolean active = false;

	/**
	 * The container's children must already be parsed, since getOverlays() is iterated for every
	 * id.
	 */
	OverlayState(ContainerOverlayData containerData, String id, List<String> itemIds) {
		this.stateId = id;
		this.itemIds = itemIds;
		
		// precalculate visibility
		for (String itemId : itemIds) {
			OverlayData template = findItem(containerData.getOverlays(), itemId);
			if (template != null) {
				visible |= template.getLandscapeBounds() != null;
				active |= template.getPortraitBounds() != null;
			}
		}
	}

	private OverlayData findItem(List<OverlayData> candidates, String itemId) {
		OverlayData result = null;

		for (OverlayData item : candidates) {
			// The whole list is scanned, so if several children share an id, the last one wins.
			result = item.id.equals(itemId) ? item : result;
		}

		return result;
	}

	public String getStateId() {
		return stateId;
	}

	public List<String> getItemIds() {
		return itemIds;
	}

	public boolean isVisible() {
		return visible;
	}

	public boolean isActive() {
		return active;
	}
}
