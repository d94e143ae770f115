/*
 * Two implementations share this contract: one passes the source's answers through, and the other
 * relabels them as restored.
 */
package com.ralsavia.paperlitsp.business.interactor;

import com.ralsavia.paperlitcore.purchase.PurchaseManager;

/**
 * Loads the issues of one publication and answers through the given callback.
 */
interface IssueListLoader {

    void loadIssues(String publicationId, PurchaseManager.ProductCallback callback);
}
