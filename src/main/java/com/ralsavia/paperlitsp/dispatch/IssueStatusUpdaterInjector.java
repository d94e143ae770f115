/*
 * Sets the three package-private collaborators of IssueStatusUpdater: configuration, purchase-data
 * provider and archive receiver. Each setter writes its dependency straight into the field,
 * without checks.
 */
package com.ralsavia.paperlitsp.dispatch;

import com.ralsavia.paperlitcore.configuration.AppConfiguration;

public final class IssueStatusUpdaterInjector {
  public static void setConfiguration(IssueStatusUpdater injectable, AppConfiguration dependency) {
    injectable.configuration = dependency;
  }

  public static void setDownloadStateProvider(IssueStatusUpdater injectable,
      BillingUpdateReceiver dependency) {
    injectable.downloadStateProvider = dependency;
  }

  public static void setArchiveReceiver(IssueStatusUpdater injectable, ArchiveReceiver dependency) {
    injectable.archiveReceiver = dependency;
  }

}
