/*
 * Receives whether a checked feature is enabled.
 */
package com.ralsavia.billing;

public interface ResultCallback {
    void onResult(boolean enabled);
}
