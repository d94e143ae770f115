/*
 * Success and error callback for a share, each taking one string; ShareUrlTask passes "error" to
 * onError.
 */
package com.ralsavia.reader.share;

public interface ShareResultListener {

    void onSuccess(String sharingShortUrl);

    void onError(String url);
}
