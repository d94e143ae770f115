package com.ralsavia.paperlitsp.presentation.presenters;

import android.content.Context;

import com.ralsavia.billing.services.BillingManager;
import com.ralsavia.paperlitcore.configuration.AppConfiguration;
import com.ralsavia.paperlitcore.api.RalsaviaService;
import com.ralsavia.paperlitsp.presentation.factory.PurchasedIssueFactory;
import com.ralsavia.paperlitsp.presentation.view.component.MessageNotifier;
import com.ralsavia.reader.callbacks.ReaderCallbacks;
import com.ralsavia.reader.executor.TaskDispatcher;
import com.ralsavia.reader.executor.TaskRunner;
import com.ralsavia.reader.tracking.EventTracker;

/**
 * Builds an SsoLoginPresenter from ten providers, getting a fresh value from each on every create
 * call.
 */
public final class SsoLoginPresenterFactory implements b.a.b_2<SsoLoginPresenter> {
    private final javax.a.a_2<Context> contextProvider;

    private final javax.a.a_2<RalsaviaService> loginManagerProvider;

    private final javax.a.a_2<TaskDispatcher> backgroundExecutorProvider;

    private final javax.a.a_2<TaskRunner> mainExecutorProvider;

    private final javax.a.a_2<AppConfiguration> configurationProvider;

    private final javax.a.a_2<ReaderCallbacks> downloadManagerProvider;

    private final javax.a.a_2<PurchasedIssueFactory> issueModelFactoryProvider;

    /**
     * The value from this provider is passed as the presenter's transactionSource.
     */
    private final javax.a.a_2<BillingManager> billingConnectorProvider;

    /**
     * The value from this provider becomes the presenter's readerSettings, used to switch tracking
     * on and off.
     */
    private final javax.a.a_2<EventTracker> readerSettingsProvider;

    private final javax.a.a_2<MessageNotifier> notifierProvider;

    public SsoLoginPresenterFactory(javax.a.a_2<Context> contextProvider, javax.a.a_2<RalsaviaService> loginManagerProvider, javax.a.a_2<TaskDispatcher> backgroundExecutorProvider, javax.a.a_2<TaskRunner> mainExecutorProvider, javax.a.a_2<AppConfiguration> configurationProvider, javax.a.a_2<ReaderCallbacks> downloadManagerProvider, javax.a.a_2<PurchasedIssueFactory> issueModelFactoryProvider, javax.a.a_2<BillingManager> billingConnectorProvider, javax.a.a_2<EventTracker> readerSettingsProvider, javax.a.a_2<MessageNotifier> notifierProvider) {
        this.contextProvider = contextProvider;
        this.loginManagerProvider = loginManagerProvider;
        this.backgroundExecutorProvider = backgroundExecutorProvider;
        this.mainExecutorProvider = mainExecutorProvider;
        this.configurationProvider = configurationProvider;
        this.downloadManagerProvider = downloadManagerProvider;
        this.issueModelFactoryProvider = issueModelFactoryProvider;
        this.billingConnectorProvider = billingConnectorProvider;
        this.readerSettingsProvider = readerSettingsProvider;
        this.notifierProvider = notifierProvider;
    }

    @Override
    public Object b() {
        // Generic entry point of the implemented interface; forwards to create.
        return create();
    }

    public SsoLoginPresenter create() {
        // The argument order must match the SsoLoginPresenter constructor exactly; several are
        // interfaces, so a swap between same-typed values would not always fail to compile.
        return new SsoLoginPresenter(
                this.contextProvider.b(), this.loginManagerProvider.b(), this.backgroundExecutorProvider.b(), this.mainExecutorProvider.b(), this.configurationProvider.b(), this.downloadManagerProvider.b(), this.issueModelFactoryProvider.b(), this.billingConnectorProvider.b(), this.readerSettingsProvider.b(), this.notifierProvider.b());
    }

    /**
     * Static helper equal to calling the constructor with the same ten providers in the same
     * order.
     */
    public static SsoLoginPresenterFactory newInstance(javax.a.a_2<Context> contextProvider, javax.a.a_2<RalsaviaService> loginManagerProvider, javax.a.a_2<TaskDispatcher> backgroundExecutorProvider, javax.a.a_2<TaskRunner> mainExecutorProvider, javax.a.a_2<AppConfiguration> configurationProvider, javax.a.a_2<ReaderCallbacks> downloadManagerProvider, javax.a.a_2<PurchasedIssueFactory> issueModelFactoryProvider, javax.a.a_2<BillingManager> billingConnectorProvider, javax.a.a_2<EventTracker> readerSettingsProvider, javax.a.a_2<MessageNotifier> notifierProvider) {
        return new SsoLoginPresenterFactory(contextProvider, loginManagerProvider, backgroundExecutorProvider, mainExecutorProvider, configurationProvider, downloadManagerProvider, issueModelFactoryProvider, billingConnectorProvider, readerSettingsProvider, notifierProvider);
    }
}
