/*
 * Single-method callback that takes an app string and a package name string.
 */
package com.ralsavia.reader.share;

public interface ShareResultHandler {
    void onResult(String app, String packageName);
}
