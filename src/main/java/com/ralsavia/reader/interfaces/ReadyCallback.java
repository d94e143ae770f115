/*
 * A single-method callback that is invoked when something signals it is ready.
 */
package com.ralsavia.reader.interfaces;

public interface ReadyCallback {

    void onReady();
}
