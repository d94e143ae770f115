/*
 * Callback used to report that the user opened a link.
 */
package com.ralsavia.readers;

public interface LinkOpenListener {

	public void onLinkOpened(String url, boolean isTargetPage, boolean isDownloaded);

}
