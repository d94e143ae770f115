/*
 * Parses one XML file synchronously and wraps its root element in a Folio with a fresh
 * FolioResolver. Parse errors or a missing file propagate to the caller.
 */
package com.ralsavia.folioreader;

import com.ralsavia.reader.model.folio.PPIssueFolio;

import java.io.File;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;

/**
 * Builds the folio tree from the Folio.xml that the issue loader stored in the issue's folder.
 */
public class FolioFactory {

	public Folio createFolio(PPIssueFolio issue) throws Exception {
		File file = new File(String.format("%s/Folio.xml", issue.serialize()));
		Document document = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(file);
		return new Folio(issue, document.getDocumentElement(), new FolioResolver());
	}
}
