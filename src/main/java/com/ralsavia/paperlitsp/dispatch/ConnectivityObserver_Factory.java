/*
 * Builds a ConnectivityObserver from the provided Context on each get call. Because the observer
 * registers a receiver in its constructor, every call adds another registration.
 */
package com.ralsavia.paperlitsp.dispatch;

import android.content.Context;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class ConnectivityObserver_Factory implements Factory<ConnectivityObserver> {
  private final Provider<Context> contextProvider;

  public ConnectivityObserver_Factory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public ConnectivityObserver get() {
    return new ConnectivityObserver(contextProvider.get());
  }

  public static ConnectivityObserver_Factory create(Provider<Context> contextProvider) {
    return new ConnectivityObserver_Factory(contextProvider);
  }
}
