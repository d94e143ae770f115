/*
 * Supplies RestoreHandler instances for dependency injection. Each instance is built from a
 * LocalBroadcastManager and a BillingManager, taken from their providers when the instance is
 * created.
 */
package com.ralsavia.paperlitsp.presentation.presenters;

import android.support.v4.content.LocalBroadcastManager;

import com.ralsavia.billing.services.BillingManager;
import javax.inject.Provider;

public final class AccountPresenterFactory implements dagger.internal.Factory<RestoreHandler> {
    private final Provider<LocalBroadcastManager> broadcastManagerProvider;

    private final Provider<BillingManager> billingServiceProvider;

    public AccountPresenterFactory(Provider<LocalBroadcastManager> broadcastManagerProvider, Provider<BillingManager> billingServiceProvider) {
        this.broadcastManagerProvider = broadcastManagerProvider;
        this.billingServiceProvider = billingServiceProvider;
    }

    @Override
    public RestoreHandler get() {
        // get is the Provider entry point and delegates to create, so both paths build the object
        // the same way.
        return create();
    }

    public RestoreHandler create() {
        // Both providers are asked on every call, in constructor order, so whether the two
        // dependencies are shared or fresh depends on how the providers are bound.
        return new RestoreHandler(
                this.broadcastManagerProvider.get(), this.billingServiceProvider.get());
    }

    public static AccountPresenterFactory newInstance(Provider<LocalBroadcastManager> broadcastManagerProvider, Provider<BillingManager> billingServiceProvider) {
        return new AccountPresenterFactory(broadcastManagerProvider, billingServiceProvider);
    }
}
