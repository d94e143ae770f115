/*
 * Dagger factory that builds IssueDataLoader instances from five injected providers. Each get()
 * asks every provider for a value and constructs a new loader, so whether loaders share
 * collaborators depends on how the providers are scoped. newInstance is a static shortcut for the
 * constructor, with the same arguments in the same order.
 */
package com.ralsavia.reader.model.issue;

import com.ralsavia.paperlitcore.api.RalsaviaService;
import com.ralsavia.paperlitcore.purchase.PurchaseManager;
import com.ralsavia.reader.executor.TaskDispatcher;
import com.ralsavia.reader.executor.TaskRunner;
import com.ralsavia.reader.download.cache.PageCache;

import dagger.internal.Factory;
import javax.inject.Provider;

/**
 * A creation factory for {@link IssueDataLoader}.
 */
public final class IssueDataLoaderFactory implements Factory<IssueDataLoader> {

  /**
   * Providers are stored unresolved; none of them is called until get().
   */
  private final Provider<RalsaviaService> storeProvider;

  private final Provider<PageCache> contentManagerProvider;

  private final Provider<TaskDispatcher> backgroundExecutorProvider;

  private final Provider<TaskRunner> uiExecutorProvider;

  private final Provider<PurchaseManager> configProvider;

  public IssueDataLoaderFactory(
      Provider<RalsaviaService> storeProvider,
      Provider<PageCache> contentManagerProvider,
      Provider<TaskDispatcher> backgroundExecutorProvider,
      Provider<TaskRunner> uiExecutorProvider,
      Provider<PurchaseManager> configProvider) {
    this.storeProvider = storeProvider;
    this.contentManagerProvider = contentManagerProvider;
    this.backgroundExecutorProvider = backgroundExecutorProvider;
    this.uiExecutorProvider = uiExecutorProvider;
    this.configProvider = configProvider;
  }

  @Override
  public IssueDataLoader get() {
    // A new loader on every call; no instance is kept here. Arguments follow the loader's
    // constructor order: service, cache, background dispatcher, UI runner, then purchase manager.
    return new IssueDataLoader(
        storeProvider.get(),
        contentManagerProvider.get(),
        backgroundExecutorProvider.get(),
        uiExecutorProvider.get(),
        configProvider.get());
  }

  public static IssueDataLoaderFactory newInstance(
      Provider<RalsaviaService> storeProvider,
      Provider<PageCache> contentManagerProvider,
      Provider<TaskDispatcher> backgroundExecutorProvider,
      Provider<TaskRunner> uiExecutorProvider,
      Provider<PurchaseManager> configProvider) {
    return new IssueDataLoaderFactory(
        storeProvider,
        contentManagerProvider,
        backgroundExecutorProvider,
        uiExecutorProvider,
        configProvider);
  }
}
