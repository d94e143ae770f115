/*
 * Gives code outside this package a way to set an action's package-private executor.
 */
package com.ralsavia.folioreader.action;

import com.ralsavia.reader.executor.SafeTaskExecutor;

public final class ActionBinder {

    public static void bindHost(Action action, SafeTaskExecutor host) {
        action.host = host;
    }
}
