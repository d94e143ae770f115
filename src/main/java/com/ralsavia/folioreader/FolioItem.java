/*
 * Base node of the folio tree: each item keeps its parent, id and tracker binding. Helpers walk up
 * parent links to reach the root Folio or the enclosing ContentStackData, and walk down through
 * FolioContainer children to find an item by id or to propagate state. The two-argument
 * constructor registers the item with FolioRegistry first, so the delegate can set binding before
 * subclass constructors use it; element is stored only when PPApplication.enabled is true.
 */
package com.ralsavia.folioreader;

import com.ralsavia.reader.PPApplication;
import com.ralsavia.reader.logging.DebugChecks;
import com.ralsavia.reader.tracking.EventTracker;

import org.w3c.dom.Element;

public abstract class FolioItem {
	public FolioItem(FolioItem parent, Element element) {
		FolioRegistry.attachItem(this);

		this.parent = parent;

		if (PPApplication.enabled) {
			this.element = element;
		}
	}

	EventTracker binding;

	private final FolioItem parent;

	public String id;

	public String getId() {
		return id;
	}

	public FolioItem getParent() {
		return parent;
	}

	/**
	 * Skips FolioRegistry.attachItem, so binding stays null unless set through FolioItemBinder,
	 * and element stays null.
	 */
	public FolioItem(FolioItem parent) {
		this.parent = parent;
	}

	// Helper function to get the root folio.
	public Folio getFolio() {
		FolioItem folio = this;

		while (folio.parent != null) {
			folio = folio.parent;
		}

		DebugChecks.assertTrue(folio instanceof Folio);

		return (Folio) folio;
	}

	public ContentStackData getContentStack() {
		FolioItem item = this;

		while (item.parent != null) {
			if (item instanceof ContentStackData) {
				return (ContentStackData) item;
			}

			item = item.parent;
		}

		DebugChecks.assertTrueWithMessage(false, "FolioItem.GetContentStack - can't find parent content stack");

		return null;
	}

	/**
	 * Depth-first search: an exact, case-sensitive id match returns this; otherwise the first
	 * match among children, in list order, is returned. A non-container item hits the caught cast
	 * failure and yields null.
	 */
	public FolioItem findById(String someId) {
		FolioItem result = this;
		if (!id.equals(someId)) {
			FolioContainer container = null;
			try {
				container = (FolioContainer) this;
			} catch (ClassCastException e) {
			}

			result = null;

			if (container != null && container.getChildren() != null) {
				for (FolioItem item : container.getChildren()) {
					result = item.findById(someId);
					if (result != null) {
						break;
					}
				}
			}
		}

		return result;
	}

	/**
	 * The base version does nothing for this item itself, whatever skipThis says; it only passes
	 * the call to each child.
	 */
	public void propagateState(Folio.ContentState state, boolean skipThis) {
		FolioContainer container = null;
		if (this instanceof FolioContainer) {
			container = (FolioContainer) this;
		}

		if (container != null && container.getChildren() != null) {
			for (FolioItem item : container.getChildren()) {
				item.propagateState(state, skipThis);
			}
		}
	}

	public void assertCondition(boolean condition, String string) {
		if (!condition) {
			if (string != null) {
				DebugChecks.assertTrueWithMessage(false, String.format("%s.Assert - assert failed %s", getClass().toString(), string));
			} else {
				DebugChecks.assertTrueWithMessage(false, String.format("%s.Assert - assert failed", getClass().toString()));
			}
		}
	}

	public void assertTrue(boolean condition) {
		assertCondition(condition, "");
	}

	private Element element;
}
