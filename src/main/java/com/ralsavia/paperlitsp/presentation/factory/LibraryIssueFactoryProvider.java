/*
 * Dagger factory for LibraryIssueFactory that holds one provider per constructor argument. get()
 * passes their values in constructor order: configuration, URL resolver, status updater, billing
 * manager, decorator.
 */
package com.ralsavia.paperlitsp.presentation.factory;

import com.ralsavia.billing.services.BillingManager;
import com.ralsavia.paperlitcore.configuration.AppConfiguration;
import com.ralsavia.paperlitsp.dispatch.IssueStatusUpdater;
import com.ralsavia.reader.support.UrlResolver;
import javax.inject.Provider;

/**
 * Creates a new LibraryIssueFactory on each call, with every dependency taken fresh from its
 * provider through get().
 */
public final class LibraryIssueFactoryProvider implements dagger.internal.Factory<LibraryIssueFactory> {
  private final Provider<AppConfiguration> configurationProvider;

  private final Provider<UrlResolver> readerSettingsProvider;

  private final Provider<IssueStatusUpdater> purchaseStateProvider;

  /**
   * Supplies the BillingManager passed as the factory's fourth argument, from which transactions
   * are read.
   */
  private final Provider<BillingManager> billingServiceProvider;

  /**
   * Asked for a decorator on each get(), so whether the decorator is shared depends on that
   * provider.
   */
  private final Provider<IssueDecorator> decoratorProvider;

  public LibraryIssueFactoryProvider(Provider<AppConfiguration> configurationProvider, Provider<UrlResolver> readerSettingsProvider, Provider<IssueStatusUpdater> purchaseStateProvider, Provider<BillingManager> billingServiceProvider, Provider<IssueDecorator> decoratorProvider) {
    this.configurationProvider = configurationProvider;
    this.readerSettingsProvider = readerSettingsProvider;
    this.purchaseStateProvider = purchaseStateProvider;
    this.billingServiceProvider = billingServiceProvider;
    this.decoratorProvider = decoratorProvider;
  }


  @Override
  public LibraryIssueFactory get() {
    // The five providers all have different types, so a wrong argument order would not compile.
    return new LibraryIssueFactory(configurationProvider.get(), readerSettingsProvider.get(), purchaseStateProvider.get(), billingServiceProvider.get(), decoratorProvider.get());
  }

  /**
   * Static entry point that only wraps the constructor.
   */
  public static LibraryIssueFactoryProvider create(Provider<AppConfiguration> configurationProvider, Provider<UrlResolver> readerSettingsProvider, Provider<IssueStatusUpdater> purchaseStateProvider, Provider<BillingManager> billingServiceProvider, Provider<IssueDecorator> decoratorProvider) {
      return new LibraryIssueFactoryProvider(configurationProvider, readerSettingsProvider, purchaseStateProvider, billingServiceProvider, decoratorProvider);
  }
}
