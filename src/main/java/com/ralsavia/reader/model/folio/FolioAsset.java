/*
 * Holds an immutable byte size and URL string for one folio asset; the URL is parsed into a Uri
 * afresh on every getResources call.
 */
package com.ralsavia.reader.model.folio;

import android.net.Uri;

/**
 * A downloadable part of a folio issue (its shared HTML resources): its size in bytes and URL.
 */
public class FolioAsset {

	private final int size;
	private final String url;

	public FolioAsset(int size, String url) {
		this.size = size;
		this.url = url;
	}

	public int getSize() {
		return size;
	}

	public Uri getResources() {
		return Uri.parse(url);
	}
}
