/*
 * Supplies an IssueActionLauncher by passing ReaderCallbacks from callbacksProvider to the
 * module's bindIssueActionLauncher. get() goes through providePresenter to the static
 * providePresenterFrom, whose checkNotNull turns a null result into a NullPointerException.
 */
package com.ralsavia.paperlitsp.di.factory;

import com.ralsavia.paperlitsp.presentation.presenters.IssueActionLauncher;
import com.ralsavia.reader.callbacks.ReaderCallbacks;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class ProvidePresenterFactory implements Factory<IssueActionLauncher> {
  private AppModule module;

  private Provider<ReaderCallbacks> callbacksProvider;

  @Override
  public IssueActionLauncher get() {
    return providePresenter();
  }

  public IssueActionLauncher providePresenter() {
    // The callbacks are looked up again on every get().
    return providePresenterFrom(module, callbacksProvider.get());
  }

  public static IssueActionLauncher providePresenterFrom(AppModule instance, ReaderCallbacks callbacks) {
    return Preconditions.checkNotNull(instance.bindIssueActionLauncher(callbacks), "Cannot return null from a non-@Nullable @Provides method");
  }
}
