/*
 * Holds one request and defines its identity: equals and hashCode use only key and url, so the
 * issue and the callback play no part in whether two tasks match.
 */
package com.ralsavia.reader.download.cache;

import com.ralsavia.reader.model.issue.PPIssue;

/**
 * A page image request queued in PageCache: the server URL to fetch (the key), the page key it is
 * cached under (the url), the issue it belongs to and the callback told about the result. Two
 * requests for the same server URL and page key are equal, so a request is queued once.
 */
class DownloadTask {

    private final String key;
    private final String url;
    private final PPIssue issue;
    private final CacheCallback callback;

    DownloadTask(String key, String url, PPIssue issue, CacheCallback callback) {
        this.key = key;
        this.url = url;
        this.issue = issue;
        this.callback = callback;
    }

    String getKey() {
        return key;
    }

    String getUrl() {
        return url;
    }

    PPIssue getIssue() {
        return issue;
    }

    CacheCallback getCallback() {
        return callback;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof DownloadTask)) {
            return false;
        }
        DownloadTask other = (DownloadTask) o;
        // key and url must be non-null, because a null key throws here and in hashCode. Two tasks
        // with different callbacks but the same key and url count as equal.
        return key.equals(other.key) && url.equals(other.url);
    }

    @Override
    public int hashCode() {
        return key.hashCode() * 31 + url.hashCode();
    }
}
