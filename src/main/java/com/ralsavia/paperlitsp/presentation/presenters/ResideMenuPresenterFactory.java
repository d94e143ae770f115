/*
 * Dagger factory that builds a ResideMenuPresenter from seven providers, one for each constructor
 * argument. Each get() or create() call asks every provider for a value and passes the values in
 * constructor order. Whether presenters share collaborators therefore depends on the providers,
 * not on this class. newInstance is a static alternative to the constructor and stores the
 * providers unchanged.
 */
package com.ralsavia.paperlitsp.presentation.presenters;

import com.ralsavia.billing.services.BillingManager;
import com.ralsavia.paperlitcore.configuration.AppConfiguration;
import com.ralsavia.paperlitcore.configuration.ConfigItemsView;
import com.ralsavia.paperlitsp.business.interactor.IssueListInteractor;
import com.ralsavia.reader.callbacks.ReaderCallbacks;
import javax.inject.Provider;

public final class ResideMenuPresenterFactory implements dagger.internal.Factory<ResideMenuPresenter> {
  @Override
  public ResideMenuPresenter get() {
    return create();
  }

  /**
   * The providers themselves are held, not their values, so nothing is resolved until create runs.
   */
  private final Provider<IssueListInteractor> sessionProvider;
  private final Provider<ReaderCallbacks> readerSettingsProvider;
  private final Provider<AppConfiguration> configurationProvider;
  private final Provider<ConfigItemsView> appConfigProvider;
  private final Provider<RestoreHandler> restorerProvider;
  private final Provider<BillingManager> billingProvider;
  private final Provider<ContentPresenter> navigatorProvider;

  public ResideMenuPresenterFactory(Provider<IssueListInteractor> sessionProvider, Provider<ReaderCallbacks> readerSettingsProvider,
      Provider<AppConfiguration> configurationProvider, Provider<ConfigItemsView> appConfigProvider,
      Provider<RestoreHandler> restorerProvider, Provider<BillingManager> billingProvider, Provider<ContentPresenter> navigatorProvider) {
    this.sessionProvider = sessionProvider;
    this.readerSettingsProvider = readerSettingsProvider;
    this.configurationProvider = configurationProvider;
    this.appConfigProvider = appConfigProvider;
    this.restorerProvider = restorerProvider;
    this.billingProvider = billingProvider;
    this.navigatorProvider = navigatorProvider;
  }

  public ResideMenuPresenter create() {
    // Argument order follows the ResideMenuPresenter constructor: interactor, reader callbacks,
    // configuration, config items, restore handler, billing manager, content presenter. All seven
    // types differ, so a wrong order fails to compile.
    return new ResideMenuPresenter(sessionProvider.get(), readerSettingsProvider.get(),
        configurationProvider.get(), appConfigProvider.get(), restorerProvider.get(),
        billingProvider.get(), navigatorProvider.get());
  }

  public static ResideMenuPresenterFactory newInstance(
      Provider<IssueListInteractor> sessionProvider,
      Provider<ReaderCallbacks> readerSettingsProvider,
      Provider<AppConfiguration> configurationProvider,
      Provider<ConfigItemsView> appConfigProvider,
      Provider<RestoreHandler> restorerProvider,
      Provider<BillingManager> billingProvider,
      Provider<ContentPresenter> navigatorProvider) {
    return new ResideMenuPresenterFactory(sessionProvider, readerSettingsProvider,
        configurationProvider, appConfigProvider, restorerProvider, billingProvider,
        navigatorProvider);
  }
}
