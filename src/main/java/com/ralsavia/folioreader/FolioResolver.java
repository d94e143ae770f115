/*
 * Two stateless lookups against the issue passed in; neither one changes the issue.
 */
package com.ralsavia.folioreader;

import com.ralsavia.reader.model.folio.FolioAsset;
import com.ralsavia.reader.model.folio.PPIssueFolio;

import org.w3c.dom.Element;

/**
 * Maps the names in a folio XML to the issue's assets: the shared HTML resources are the issue's
 * "html" asset (its notes), and a stack's subfolio is looked up in the issue's page index of
 * "stack" assets.
 */
public class FolioResolver {

	public FolioAsset resolveHtmlResources(PPIssueFolio issue, Element folioElement) {
		// folioElement is not read, so every folio of the issue gets the same notes asset.
		return issue.getNotes();
	}

	/**
	 * Gives the URL of the named subfolio, or the name itself when the index does not list it.
	 */
	public String resolveSubfolioPath(PPIssueFolio issue, String subfolio) {
		// Example: an index that maps s1 to u returns u for s1 and returns s2 for s2; a missing
		// index also returns the name.
		String url = issue.getPageIndex() != null ? issue.getPageIndex().get(subfolio) : null;
		return url != null ? url : subfolio;
	}
}
