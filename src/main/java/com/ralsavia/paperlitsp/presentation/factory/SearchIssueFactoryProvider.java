/*
 * Dagger factory for SearchIssueFactory that holds one provider per constructor argument. get()
 * calls each provider once and passes configuration, URL resolver, status updater and billing
 * manager in that order.
 */
package com.ralsavia.paperlitsp.presentation.factory;

import com.ralsavia.billing.services.BillingManager;
import com.ralsavia.paperlitcore.configuration.AppConfiguration;
import com.ralsavia.paperlitsp.dispatch.IssueStatusUpdater;
import com.ralsavia.reader.support.UrlResolver;
import javax.inject.Provider;

/**
 * Creates a new SearchIssueFactory on each call, with every dependency taken fresh from its
 * provider through get().
 */
public final class SearchIssueFactoryProvider implements dagger.internal.Factory<SearchIssueFactory> {
  private final Provider<AppConfiguration> configurationProvider;

  private final Provider<UrlResolver> readerSettingsProvider;

  private final Provider<IssueStatusUpdater> purchaseStateProvider;

  /**
   * Supplies the BillingManager from which the factory reads transactions for each model's status.
   */
  private final Provider<BillingManager> billingServiceProvider;

  public SearchIssueFactoryProvider(Provider<AppConfiguration> configurationProvider, Provider<UrlResolver> readerSettingsProvider, Provider<IssueStatusUpdater> purchaseStateProvider, Provider<BillingManager> billingServiceProvider) {
    this.configurationProvider = configurationProvider;
    this.readerSettingsProvider = readerSettingsProvider;
    this.purchaseStateProvider = purchaseStateProvider;
    this.billingServiceProvider = billingServiceProvider;
  }


  @Override
  public SearchIssueFactory get() {
    // The four providers have distinct types, so a wrong argument order would not compile.
    return new SearchIssueFactory(configurationProvider.get(), readerSettingsProvider.get(), purchaseStateProvider.get(), billingServiceProvider.get());
  }

  /**
   * Static entry point that only wraps the constructor.
   */
  public static SearchIssueFactoryProvider create(Provider<AppConfiguration> configurationProvider, Provider<UrlResolver> readerSettingsProvider, Provider<IssueStatusUpdater> purchaseStateProvider, Provider<BillingManager> billingServiceProvider) {
      return new SearchIssueFactoryProvider(configurationProvider, readerSettingsProvider, purchaseStateProvider, billingServiceProvider);
  }
}
