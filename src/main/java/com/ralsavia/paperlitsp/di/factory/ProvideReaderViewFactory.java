/*
 * Returns the IssueUpdateChecker taken from the provider as a ReaderCallbacks by passing it
 * through AppModule.bindReaderView. The result is null-checked with Preconditions.checkNotNull,
 * and a fresh provider lookup happens on every get.
 */
package com.ralsavia.paperlitsp.di.factory;

import com.ralsavia.paperlitsp.util.IssueUpdateChecker;
import com.ralsavia.reader.support.ReaderCallbacks;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class ProvideReaderViewFactory implements Factory<ReaderCallbacks> {

    private Provider<IssueUpdateChecker> readerViewProvider;
    private AppModule module;

    @Override
    public ReaderCallbacks get() {
        return provideReaderView(module, readerViewProvider.get());
    }

    public static ReaderCallbacks provideReaderView(AppModule instance, IssueUpdateChecker readerView) {
        return Preconditions
                .checkNotNull(instance.bindReaderView(readerView),
                        "Cannot return null from a non-@Nullable @Provides method");
    }
}
