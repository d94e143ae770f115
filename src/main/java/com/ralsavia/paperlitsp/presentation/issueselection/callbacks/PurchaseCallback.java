/*
 * Relays billing progress events to the SSO login presenter. Progress updates go to showProgress,
 * completion opens the issue, and failure shows the message with the flag set to true. Each event
 * is ignored when the callback was built without a presenter.
 */
package com.ralsavia.paperlitsp.presentation.issueselection.callbacks;

import com.ralsavia.billing.services.ProgressListener;
import com.ralsavia.paperlitsp.presentation.presenters.SsoLoginPresenter;

public class PurchaseCallback implements ProgressListener {
    private final SsoLoginPresenter presenter;

    public PurchaseCallback(SsoLoginPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void onProgress(int progress, int max) {
        if (presenter != null) presenter.showProgress(progress, max);
    }

    @Override
    public void onFinished() {
        if (presenter != null) presenter.openIssue();
    }

    @Override
    public void onFailure(String message) {
        if (presenter != null) presenter.showMessage(message, true);
    }
}
