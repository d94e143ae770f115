/*
 * Declares reader queries for the issue content state, an active flag and the current position.
 */
package com.ralsavia.reader;

import com.ralsavia.reader.interfaces.IssueContent;

public interface BaseReader {

   IssueContent getReaderState();

   boolean isActive();

   int getCurrentPosition();
}
