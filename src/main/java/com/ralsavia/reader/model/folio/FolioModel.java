/*
 * Read-only view of a folio issue's dimensions and content stacks, for the readers.
 */
package com.ralsavia.reader.model.folio;

import java.util.List;

/**
 * A folio issue as the readers see it: its target dimensions and its content stacks.
 */
public interface FolioModel {
	int getNarrowDimension();

	int getWideDimension();

	List<?> getContentStacks();
}
