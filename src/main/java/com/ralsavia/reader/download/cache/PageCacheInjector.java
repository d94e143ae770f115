/*
 * Static setters that reach the package-private issueLoader and storageHelper of PageCache; each
 * call overwrites whatever was set before.
 */
package com.ralsavia.reader.download.cache;

import com.ralsavia.paperlitcore.manager.StorageManager;
import com.ralsavia.reader.model.issue.IssueBuilder;

/**
 * Sets the package-private fields of PageCache from the app component.
 */
public final class PageCacheInjector {

    public static void setIssueLoader(PageCache target, IssueBuilder issueLoader) {
        target.issueLoader = issueLoader;
    }

    public static void setStorageHelper(PageCache target, StorageManager storageHelper) {
        target.storageHelper = storageHelper;
    }
}
