/*
 * Declares the one callback through which a reader fragment receives a named message together with
 * its arguments.
 */
package com.ralsavia.reader.fragment.web;

/**
 * A fragment of a reader that takes the messages sent to the reader's gap plugin
 * (BaseReaderActivity.invoke passes each one to every such fragment).
 */
public interface WebMessageFragment {

    void onMessage(String functionName, Object args);
}
