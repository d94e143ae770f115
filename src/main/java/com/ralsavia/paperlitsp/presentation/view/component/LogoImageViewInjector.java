/*
 * Static setter that writes the given AppConfiguration straight into a LogoImageView's public
 * configuration field.
 */
package com.ralsavia.paperlitsp.presentation.view.component;

import com.ralsavia.paperlitcore.configuration.AppConfiguration;

public final class LogoImageViewInjector {
  public static void setConfiguration(LogoImageView injectable, AppConfiguration configuration) {
    injectable.configuration = configuration;
  }
}
