/*
 * Assigns the ConnectivityObserver dependency to ConnectivityReceiverRegistrar's package-private
 * monitor field.
 */
package com.ralsavia.paperlitsp.dispatch;

public final class ConnectivityReceiverInjector {
  public static void setMonitor(ConnectivityReceiverRegistrar injectable, ConnectivityObserver dependency) {
    injectable.monitor = dependency;
  }

}
