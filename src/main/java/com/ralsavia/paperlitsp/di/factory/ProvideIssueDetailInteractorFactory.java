/*
 * Binds IssueDetailInteractor to whatever the module's bindPaywall returns for an
 * IssueDetailInteractorImpl. Each get() pulls a value from interactorProvider and passes it, with
 * the module, to the static provideIssueDetailInteractorFrom, which throws instead of returning
 * null. create() builds the factory from the same two inputs.
 */
package com.ralsavia.paperlitsp.di.factory;

import com.ralsavia.paperlitsp.business.interactor.IssueDetailInteractor;
import com.ralsavia.paperlitsp.business.interactor.IssueDetailInteractorImpl;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class ProvideIssueDetailInteractorFactory implements Factory<IssueDetailInteractor> {
  private final AppModule module;

  private final Provider<IssueDetailInteractorImpl> interactorProvider;

  public ProvideIssueDetailInteractorFactory(AppModule module, Provider<IssueDetailInteractorImpl> interactorProvider) {
    this.module = module;
    this.interactorProvider = interactorProvider;
  }

  @Override
  public IssueDetailInteractor get() {
    return provideIssueDetailInteractor();
  }

  public IssueDetailInteractor provideIssueDetailInteractor() {
    // The provider is asked on every call, so whether callers share one implementation depends on
    // how that provider is scoped, not on this factory.
    return provideIssueDetailInteractorFrom(module, interactorProvider.get());
  }

  public static ProvideIssueDetailInteractorFactory create(AppModule module, Provider<IssueDetailInteractorImpl> interactorProvider) {
    return new ProvideIssueDetailInteractorFactory(module, interactorProvider);
  }

  public static IssueDetailInteractor provideIssueDetailInteractorFrom(AppModule instance, IssueDetailInteractorImpl interactor) {
    // A null result from bindPaywall becomes a NullPointerException carrying the message, not a
    // null binding.
    return Preconditions.checkNotNull(instance.bindPaywall(interactor), "Cannot return null from a non-@Nullable @Provides method");
  }
}
