package com.ralsavia.paperlitsp.presentation.factory;

import com.ralsavia.billing.services.BillingManager;
import com.ralsavia.paperlitcore.configuration.AppConfiguration;
import com.ralsavia.paperlitsp.dispatch.IssueStatusUpdater;
import com.ralsavia.reader.support.UrlResolver;

/**
 * Creates a new LibraryIssueFactory on each call, with every dependency taken fresh from its
 * provider through b().
 */
public final class LibraryIssueFactoryProvider implements b.a.b_2<LibraryIssueFactory> {
  private final javax.a.a_2<AppConfiguration> configurationProvider;

  private final javax.a.a_2<UrlResolver> readerSettingsProvider;

  private final javax.a.a_2<IssueStatusUpdater> purchaseStateProvider;

  private final javax.a.a_2<BillingManager> billingServiceProvider;

  private final javax.a.a_2<IssueDecorator> decoratorProvider;

  /**
   * Keeps the providers rather than their values, so the values are resolved only when a factory
   * is built.
   */
  public LibraryIssueFactoryProvider(javax.a.a_2<AppConfiguration> configurationProvider, javax.a.a_2<UrlResolver> readerSettingsProvider, javax.a.a_2<IssueStatusUpdater> purchaseStateProvider, javax.a.a_2<BillingManager> billingServiceProvider, javax.a.a_2<IssueDecorator> decoratorProvider) {
    this.configurationProvider = configurationProvider;
    this.readerSettingsProvider = readerSettingsProvider;
    this.purchaseStateProvider = purchaseStateProvider;
    this.billingServiceProvider = billingServiceProvider;
    this.decoratorProvider = decoratorProvider;
  }

  @Override
  public LibraryIssueFactory b() {
    return get();
  }

  public LibraryIssueFactory get() {
    return new LibraryIssueFactory(configurationProvider.b(), readerSettingsProvider.b(), purchaseStateProvider.b(), billingServiceProvider.b(), decoratorProvider.b());
  }

  public static LibraryIssueFactoryProvider create(javax.a.a_2<AppConfiguration> configurationProvider, javax.a.a_2<UrlResolver> readerSettingsProvider, javax.a.a_2<IssueStatusUpdater> purchaseStateProvider, javax.a.a_2<BillingManager> billingServiceProvider, javax.a.a_2<IssueDecorator> decoratorProvider) {
      return new LibraryIssueFactoryProvider(configurationProvider, readerSettingsProvider, purchaseStateProvider, billingServiceProvider, decoratorProvider);
  }
}
