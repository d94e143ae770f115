/*
 * Static setters that write the presenter, configuration and api into the public fields of an
 * SsoCommandBase. The presenter must be set during injection, because the constructor attaches to
 * it immediately afterwards.
 */
package com.ralsavia.paperlitsp.command;

import com.ralsavia.paperlitcore.api.RalsaviaService;
import com.ralsavia.paperlitcore.configuration.AppConfiguration;
import com.ralsavia.paperlitsp.presentation.presenters.SsoLoginPresenter;

public final class SsoCommandBaseInjector {
    public static void setSsoLoginPresenter(SsoCommandBase instance, SsoLoginPresenter value) {
        instance.ssoLoginPresenter = value;
    }

    public static void setConfiguration(SsoCommandBase instance, AppConfiguration value) {
        instance.configuration = value;
    }

    public static void setApi(SsoCommandBase instance, RalsaviaService value) {
        instance.api = value;
    }
}
