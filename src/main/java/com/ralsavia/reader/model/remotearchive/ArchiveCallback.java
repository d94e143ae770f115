/*
 * Single-method callback that receives an asynchronously loaded archive result.
 */
package com.ralsavia.reader.model.remotearchive;

public interface ArchiveCallback<IssueArchiveType> {
    void accept(IssueArchiveType archive);
}
