/*
 * Two-valued choice between a remote and a local issue archive.
 */
package com.ralsavia.reader.model.remotearchive;

/**
 * Where the issue archive lives, chosen from the "archive-type" configuration key.
 */
public enum ArchiveType {
    REMOTE_ARCHIVE,
    LOCAL_ARCHIVE
}
