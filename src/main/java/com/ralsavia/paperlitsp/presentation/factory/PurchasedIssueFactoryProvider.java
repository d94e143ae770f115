package com.ralsavia.paperlitsp.presentation.factory;

import com.ralsavia.billing.services.BillingManager;
import com.ralsavia.paperlitcore.configuration.AppConfiguration;
import com.ralsavia.paperlitsp.dispatch.IssueStatusUpdater;
import com.ralsavia.reader.support.UrlResolver;

/**
 * Creates a new PurchasedIssueFactory on each call, with every dependency taken fresh from its
 * provider through b().
 */
public final class PurchasedIssueFactoryProvider implements b.a.b_2<PurchasedIssueFactory> {
  private final javax.a.a_2<AppConfiguration> configurationProvider;

  private final javax.a.a_2<UrlResolver> readerSettingsProvider;

  private final javax.a.a_2<IssueStatusUpdater> purchaseStateProvider;

  private final javax.a.a_2<BillingManager> billingServiceProvider;

  /**
   * Keeps the providers rather than their values, so each factory resolves them when it is built.
   */
  public PurchasedIssueFactoryProvider(javax.a.a_2<AppConfiguration> configurationProvider, javax.a.a_2<UrlResolver> readerSettingsProvider, javax.a.a_2<IssueStatusUpdater> purchaseStateProvider, javax.a.a_2<BillingManager> billingServiceProvider) {
    this.configurationProvider = configurationProvider;
    this.readerSettingsProvider = readerSettingsProvider;
    this.purchaseStateProvider = purchaseStateProvider;
    this.billingServiceProvider = billingServiceProvider;
  }

  @Override
  public PurchasedIssueFactory b() {
    return get();
  }

  public PurchasedIssueFactory get() {
    return new PurchasedIssueFactory(configurationProvider.b(), readerSettingsProvider.b(), purchaseStateProvider.b(), billingServiceProvider.b());
  }

  public static PurchasedIssueFactoryProvider create(javax.a.a_2<AppConfiguration> configurationProvider, javax.a.a_2<UrlResolver> readerSettingsProvider, javax.a.a_2<IssueStatusUpdater> purchaseStateProvider, javax.a.a_2<BillingManager> billingServiceProvider) {
      return new PurchasedIssueFactoryProvider(configurationProvider, readerSettingsProvider, purchaseStateProvider, billingServiceProvider);
  }
}
