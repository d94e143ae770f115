/*
 * A single action with no arguments and no result, run through execute.
 */
package com.ralsavia.reader.support;

public interface Callback {
    void execute();
}
