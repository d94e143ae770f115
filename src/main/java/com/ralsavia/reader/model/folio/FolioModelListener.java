/*
 * Single-method callback that receives each folio model change as one event string.
 */
package com.ralsavia.reader.model.folio;

/**
 * Told of a change in the folio model: "Status", "DownloadProgress", "AlreadyDownloaded", or an
 * overlay's text.
 */
public interface FolioModelListener {
	void onChanged(String event);
}
