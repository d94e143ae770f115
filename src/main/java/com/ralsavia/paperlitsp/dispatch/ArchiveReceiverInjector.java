/*
 * Writes the IssueArchive dependency straight into ArchiveReceiver's package-private archiveStore
 * field.
 */
package com.ralsavia.paperlitsp.dispatch;

import com.ralsavia.reader.model.remotearchive.IssueArchive;

public final class ArchiveReceiverInjector {
  public static void setArchiveStore(ArchiveReceiver injectable, IssueArchive dependency) {
    injectable.archiveStore = dependency;
  }

}
