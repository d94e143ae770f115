/*
 * Creates a new PushRegistrar on each get call from the analytics tracker, registration service
 * and task dispatcher providers, reading each provider only when get runs. The class implements
 * Dagger's Factory, so it can stand wherever a Provider of PushRegistrar is expected. create is a
 * static shortcut for the constructor.
 */
package com.ralsavia.paperlitsp.push;

import dagger.internal.Factory;

import com.ralsavia.paperlitcore.api.RalsaviaService;
import com.ralsavia.reader.executor.TaskDispatcher;
import com.ralsavia.reader.tracking.EventTracker;

import javax.inject.Provider;

public final class PushRegistrar_Factory implements Factory<PushRegistrar> {
  private final Provider<EventTracker> analyticsProvider;
  private final Provider<RalsaviaService> registrationServiceProvider;
  private final Provider<TaskDispatcher> executorProvider;

  public PushRegistrar_Factory(
      Provider<EventTracker> analyticsProvider,
      Provider<RalsaviaService> registrationServiceProvider,
      Provider<TaskDispatcher> executorProvider) {
    this.analyticsProvider = analyticsProvider;
    this.registrationServiceProvider = registrationServiceProvider;
    this.executorProvider = executorProvider;
  }

  @Override
  public PushRegistrar get() {
    // Argument order must match the PushRegistrar constructor: tracker, registration service, then
    // dispatcher.
    return new PushRegistrar(
        analyticsProvider.get(), registrationServiceProvider.get(), executorProvider.get());
  }

  public static PushRegistrar_Factory create(
      Provider<EventTracker> analyticsProvider,
      Provider<RalsaviaService> registrationServiceProvider,
      Provider<TaskDispatcher> executorProvider) {
    return new PushRegistrar_Factory(analyticsProvider, registrationServiceProvider, executorProvider);
  }
}
