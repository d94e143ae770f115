/*
 * Implemented by callers of restorePurchases and createConsumptionSync; the service calls
 * onFinished or onFailure once per result.
 */
package com.ralsavia.billing.services;

/**
 * Follows a paged purchase synchronisation: progress per page, then either its end or its failure.
 */
public interface ProgressListener {

    void onProgress(int progress, int max);

    void onFinished();

    void onFailure(String message);
}
