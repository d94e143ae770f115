/*
 * Static setters that assign SessionTracker's package-private configuration, settings and session
 * fields from outside the instance. Each overwrites its field without a check, so a null argument
 * leaves that field null for the tracker's lifecycle callbacks.
 */
package com.ralsavia.paperlitsp.app;

import com.ralsavia.paperlitcore.configuration.AppConfiguration;
import com.ralsavia.paperlitcore.configuration.ConfigurationManager;
import com.ralsavia.reader.receiver.UrlReceiver;

public final class SessionTrackerInjector {

  public static void setConfiguration(SessionTracker instance,
      ConfigurationManager configuration) {
    instance.configuration = configuration;
  }

  public static void setSettings(SessionTracker instance, AppConfiguration settings) {
    instance.settings = settings;
  }

  public static void setSession(SessionTracker instance, UrlReceiver session) {
    instance.session = session;
  }
}
