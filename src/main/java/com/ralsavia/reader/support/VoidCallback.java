/*
 * A single notification with no arguments, delivered through onUpdate.
 */
package com.ralsavia.reader.support;

public interface VoidCallback {
    void onUpdate();
}
