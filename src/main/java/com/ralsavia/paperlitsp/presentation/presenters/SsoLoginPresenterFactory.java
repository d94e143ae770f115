/*
 * Supplies SsoLoginPresenter instances for dependency injection. It holds one provider per
 * constructor argument, and on every get or create it asks all ten providers in turn and passes
 * the results positionally to the presenter constructor. newInstance only stores the providers, so
 * nothing is resolved until get or create runs.
 */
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
import javax.inject.Provider;

public final class SsoLoginPresenterFactory implements dagger.internal.Factory<SsoLoginPresenter> {
    private final Provider<Context> contextProvider;

    private final Provider<RalsaviaService> loginManagerProvider;

    private final Provider<TaskDispatcher> backgroundExecutorProvider;

    private final Provider<TaskRunner> mainExecutorProvider;

    private final Provider<AppConfiguration> configurationProvider;

    private final Provider<ReaderCallbacks> downloadManagerProvider;

    private final Provider<PurchasedIssueFactory> issueModelFactoryProvider;

    /**
     * Feeds the presenter's BillingManager parameter, which the presenter keeps as the transaction
     * source for issue access checks.
     */
    private final Provider<BillingManager> billingConnectorProvider;

    /**
     * Feeds the EventTracker parameter, which the presenter uses to turn tracking on after login
     * and off after an account reset.
     */
    private final Provider<EventTracker> readerSettingsProvider;

    /**
     * Supplies the notifier used for the welcome message after a successful login.
     */
    private final Provider<MessageNotifier> notifierProvider;

    public SsoLoginPresenterFactory(Provider<Context> contextProvider, Provider<RalsaviaService> loginManagerProvider, Provider<TaskDispatcher> backgroundExecutorProvider, Provider<TaskRunner> mainExecutorProvider, Provider<AppConfiguration> configurationProvider, Provider<ReaderCallbacks> downloadManagerProvider, Provider<PurchasedIssueFactory> issueModelFactoryProvider, Provider<BillingManager> billingConnectorProvider, Provider<EventTracker> readerSettingsProvider, Provider<MessageNotifier> notifierProvider) {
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
    public SsoLoginPresenter get() {
        // get satisfies the Provider contract and builds a new presenter through create.
        return create();
    }

    public SsoLoginPresenter create() {
        // Argument order must match the presenter constructor exactly: context, login service,
        // background dispatcher, main runner, configuration, reader callbacks, issue factory,
        // billing manager, event tracker, notifier. Adding a dependency means changing the
        // presenter constructor, this call, the fields, the constructor and newInstance together.
        return new SsoLoginPresenter(
                this.contextProvider.get(), this.loginManagerProvider.get(), this.backgroundExecutorProvider.get(), this.mainExecutorProvider.get(), this.configurationProvider.get(), this.downloadManagerProvider.get(), this.issueModelFactoryProvider.get(), this.billingConnectorProvider.get(), this.readerSettingsProvider.get(), this.notifierProvider.get());
    }

    /**
     * Equivalent to calling the constructor with the same ten providers.
     */
    public static SsoLoginPresenterFactory newInstance(Provider<Context> contextProvider, Provider<RalsaviaService> loginManagerProvider, Provider<TaskDispatcher> backgroundExecutorProvider, Provider<TaskRunner> mainExecutorProvider, Provider<AppConfiguration> configurationProvider, Provider<ReaderCallbacks> downloadManagerProvider, Provider<PurchasedIssueFactory> issueModelFactoryProvider, Provider<BillingManager> billingConnectorProvider, Provider<EventTracker> readerSettingsProvider, Provider<MessageNotifier> notifierProvider) {
        return new SsoLoginPresenterFactory(contextProvider, loginManagerProvider, backgroundExecutorProvider, mainExecutorProvider, configurationProvider, downloadManagerProvider, issueModelFactoryProvider, billingConnectorProvider, readerSettingsProvider, notifierProvider);
    }
}
