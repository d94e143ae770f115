/*
 * Single callback that delivers a list of path strings to its receiver.
 */
package com.ralsavia.reader.navigation;

import java.util.List;

/**
 * Receives the paths that changed in a configuration update of structure level.
 */
public interface ListResultCallback {

    void onResult(List<String> paths);
}
