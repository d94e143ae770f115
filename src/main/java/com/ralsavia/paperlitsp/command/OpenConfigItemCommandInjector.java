/*
 * Static setters that store the presenter and the app configuration in an OpenConfigItemCommand.
 * The configuration supplies the web contents entries that the command searches.
 */
package com.ralsavia.paperlitsp.command;

import com.ralsavia.paperlitcore.configuration.AppConfiguration;
import com.ralsavia.reader.callbacks.ReaderCallbacks;

public final class OpenConfigItemCommandInjector {
    public static void setPresenter(OpenConfigItemCommand instance, ReaderCallbacks value) {
        instance.presenter = value;
    }

    public static void setConfiguration(OpenConfigItemCommand instance, AppConfiguration value) {
        instance.configuration = value;

    }
}
