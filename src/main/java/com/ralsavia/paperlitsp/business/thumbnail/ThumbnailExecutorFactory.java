/*
 * Dagger factory that holds the WorkerThread provider and builds a new ThumbnailExecutor around
 * that provider's value on each get call.
 */
package com.ralsavia.paperlitsp.business.thumbnail;

import com.ralsavia.reader.executor.WorkerThread;

import dagger.internal.Factory;
import javax.inject.Provider;

public final class ThumbnailExecutorFactory implements Factory<ThumbnailExecutor> {
  private final Provider<WorkerThread> executorProvider;

  public ThumbnailExecutorFactory(Provider<WorkerThread> executorProvider) {
    this.executorProvider = executorProvider;
  }

  @Override
  public ThumbnailExecutor get() {
    return new ThumbnailExecutor(executorProvider.get());
  }

  public static ThumbnailExecutorFactory create(Provider<WorkerThread> executorProvider) {
    return new ThumbnailExecutorFactory(executorProvider);
  }
}
