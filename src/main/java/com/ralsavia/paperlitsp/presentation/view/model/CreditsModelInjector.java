/*
 * Static setters filling CreditsModel's three injected fields from the same package; its
 * constructor reads all three right after Injector.inject, so each must be set by then.
 */
package com.ralsavia.paperlitsp.presentation.view.model;

import android.content.Context;
import android.support.annotation.NonNull;

import com.ralsavia.paperlitcore.configuration.AppConfiguration;
import com.ralsavia.reader.n.drawable.BitmapDrawableLoader;

public final class CreditsModelInjector {
    public static void setContext(@NonNull CreditsModel instance, @NonNull Context object) {
        instance.context = object;
    }
    public static void setReaderConfiguration(@NonNull CreditsModel instance, @NonNull BitmapDrawableLoader object) {
        // The BitmapDrawableLoader is stored as readerConfiguration.
        instance.readerConfiguration = object;
    }

    public static void setConfiguration(@NonNull CreditsModel instance, @NonNull AppConfiguration object) {
        instance.configuration = object;
    }
}
