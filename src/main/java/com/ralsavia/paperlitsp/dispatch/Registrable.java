/*
 * Start/stop contract, which ConnectivityReceiverRegistrar implements to register and unregister
 * its receivers.
 */
package com.ralsavia.paperlitsp.dispatch;

public interface Registrable {

    void start();

    void stop();

}
