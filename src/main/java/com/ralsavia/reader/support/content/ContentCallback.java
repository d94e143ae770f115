/*
 * Single-method callback that ContentTag.notifyField calls with one field name at a time.
 */
package com.ralsavia.reader.support.content;

/**
 * Told the name of each field set on a content item that a web view registered for.
 */
public interface ContentCallback {

    void onResult(String parameterName);
}
