package com.ralsavia.paperlitsp.presentation.presenters;

import android.support.v4.a.d_2;

import com.ralsavia.billing.services.BillingManager;

/**
 * Builds a RestoreHandler from two providers; each call to create asks both providers again, so
 * any caching is up to the providers.
 */
public final class AccountPresenterFactory implements b.a.b_2<RestoreHandler> {
    private final javax.a.a_2<d_2> broadcastManagerProvider;

    private final javax.a.a_2<BillingManager> billingServiceProvider;

    public AccountPresenterFactory(javax.a.a_2<d_2> broadcastManagerProvider, javax.a.a_2<BillingManager> billingServiceProvider) {
        this.broadcastManagerProvider = broadcastManagerProvider;
        this.billingServiceProvider = billingServiceProvider;
    }

    @Override
    public Object b() {
        // Generic entry point of the implemented interface; it just forwards to create.
        return create();
    }

    public RestoreHandler create() {
        return new RestoreHandler(
                this.broadcastManagerProvider.b(), this.billingServiceProvider.b());
    }

    public static AccountPresenterFactory newInstance(javax.a.a_2<d_2> broadcastManagerProvider, javax.a.a_2<BillingManager> billingServiceProvider) {
        return new AccountPresenterFactory(broadcastManagerProvider, billingServiceProvider);
    }
}
