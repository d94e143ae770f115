package com.ralsavia.paperlitsp.presentation.presenters;

import com.ralsavia.billing.services.BillingManager;
import com.ralsavia.paperlitcore.configuration.AppConfiguration;
import com.ralsavia.paperlitcore.configuration.ConfigItemsView;
import com.ralsavia.paperlitsp.business.interactor.IssueListInteractor;
import com.ralsavia.reader.callbacks.ReaderCallbacks;

/**
 * Builds a side menu presenter, pulling a fresh value from each provider on every create call.
 */
public final class ResideMenuPresenterFactory implements b.a.b_2<ResideMenuPresenter> {
  @Override
  public Object b() {
    return create();
  }

  private final javax.a.a_2<IssueListInteractor> sessionProvider;
  private final javax.a.a_2<ReaderCallbacks> readerSettingsProvider;
  private final javax.a.a_2<AppConfiguration> configurationProvider;
  private final javax.a.a_2<ConfigItemsView> appConfigProvider;
  private final javax.a.a_2<RestoreHandler> restorerProvider;
  private final javax.a.a_2<BillingManager> billingProvider;
  private final javax.a.a_2<ContentPresenter> navigatorProvider;

  public ResideMenuPresenterFactory(javax.a.a_2<IssueListInteractor> sessionProvider, javax.a.a_2<ReaderCallbacks> readerSettingsProvider,
      javax.a.a_2<AppConfiguration> configurationProvider, javax.a.a_2<ConfigItemsView> appConfigProvider,
      javax.a.a_2<RestoreHandler> restorerProvider, javax.a.a_2<BillingManager> billingProvider, javax.a.a_2<ContentPresenter> navigatorProvider) {
    this.sessionProvider = sessionProvider;
    this.readerSettingsProvider = readerSettingsProvider;
    this.configurationProvider = configurationProvider;
    this.appConfigProvider = appConfigProvider;
    this.restorerProvider = restorerProvider;
    this.billingProvider = billingProvider;
    this.navigatorProvider = navigatorProvider;
  }

  /**
   * Provider order must match the presenter constructor: session, reader settings, configuration,
   * app config, restorer, billing, navigator.
   */
  public ResideMenuPresenter create() {
    return new ResideMenuPresenter(sessionProvider.b(), readerSettingsProvider.b(),
        configurationProvider.b(), appConfigProvider.b(), restorerProvider.b(),
        billingProvider.b(), navigatorProvider.b());
  }

  public static ResideMenuPresenterFactory newInstance(
      javax.a.a_2<IssueListInteractor> sessionProvider,
      javax.a.a_2<ReaderCallbacks> readerSettingsProvider,
      javax.a.a_2<AppConfiguration> configurationProvider,
      javax.a.a_2<ConfigItemsView> appConfigProvider,
      javax.a.a_2<RestoreHandler> restorerProvider,
      javax.a.a_2<BillingManager> billingProvider,
      javax.a.a_2<ContentPresenter> navigatorProvider) {
    return new ResideMenuPresenterFactory(sessionProvider, readerSettingsProvider,
        configurationProvider, appConfigProvider, restorerProvider, billingProvider,
        navigatorProvider);
  }
}
